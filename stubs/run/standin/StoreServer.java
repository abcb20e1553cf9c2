/*
 * Stand-in for the store's three SOAP 1.1 web services (loyalty, points and support), which can't
 * be had here. It serves them over HTTPS on port 167 with its own certificate (made by the build,
 * path in -Dstub.keystore) and keeps customers and transactions in memory. Every call must carry
 * the UserCredential header; answers are written as ASP.NET writes them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class StoreServer {
    public static final int PORT = 167;
    /** Points earned per unit of a receipt's amount. */
    public static final BigDecimal POINTS_RATE = new BigDecimal("0.1");
    static final Map<String, String> COMPANY_URLS = Map.of("0007", "https://api.loyalty-host.example:167/ASPLoyalty/ASPLoyaltyWs.asmx");
    static final Map<String, List<String>> SERVICES = Map.of(
            "/ASPLoyalty/ASPLoyaltyWs.asmx", List.of("CheckInsertLoyalCustomer", "InsertLoyaltyTrn", "GetLoyalCustTrnListing"),
            "/LoyaltyPointsAPI/LoyaltyPointsAPI.asmx", List.of("SmartGetLoyalCustPointsBal"),
            "/SupportWS/SupportWS.asmx", List.of("GetAPKVersion", "GetLoyaltyCustCompanyUrls"));

    private static StoreServer running;
    private final Map<String, String[]> customers = new HashMap<>();
    /** Each: loyalty code, type, date in ms, amount. */
    private final List<String[]> transactions = new ArrayList<>();
    private final Set<String> usedReferences = new HashSet<>();

    public static synchronized StoreServer start() throws Exception {
        if (running == null) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            // The JVM's first TLS provider: under Robolectric that is Conscrypt, which the JDK's
            // own TLS classes can't work beside.
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            StoreServer store = new StoreServer();
            for (String path : SERVICES.keySet()) {
                server.createContext(path, store::handle);
            }
            server.start();
            running = store;
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        if (!exchange.getRequestMethod().equals("POST")) {
            body = "<html><body>" + exchange.getRequestURI().getPath() + "</body></html>";
        } else {
            try {
                body = answer(exchange.getHttpContext().getPath(), exchange.getRequestBody());
            } catch (Exception e) {
                status = 500;
                body = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                        + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, InputStream request) throws Exception {
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(request, "UTF-8");
        boolean credential = false, inBody = false;
        String method = null;
        Map<String, String> params = new HashMap<>();
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getDepth() == 2) {
                inBody = parser.getName().equals("Body");
            } else if (parser.getDepth() == 3 && !inBody) {
                credential |= parser.getName().equals("UserCredential");
            } else if (parser.getDepth() == 3) {
                method = parser.getName();
            } else if (parser.getDepth() == 4 && inBody) {
                params.put(parser.getName(), parser.nextText());
            }
        }
        if (!credential) {
            throw new IllegalArgumentException("The UserCredential header is missing");
        }
        if (method == null || !SERVICES.get(path).contains(method)) {
            throw new IllegalArgumentException("Unknown method " + method);
        }
        String result;
        synchronized (this) {
            result = call(method, params);
        }
        return envelope("<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                + escape(result) + "</" + method + "Result></" + method + "Response>");
    }

    private String call(String method, Map<String, String> params) throws Exception {
        switch (method) {
            case "CheckInsertLoyalCustomer":
                return register(params.get("CustDetails").split("!", -1));
            case "InsertLoyaltyTrn":
                return transaction(params.get("CustDetails").split("!", -1));
            case "GetLoyalCustTrnListing":
                return listing(params.get("LoyaltyCode"), day(params.get("FromDate")), day(params.get("ToDate")) + 86400000L);
            case "SmartGetLoyalCustPointsBal":
                return balance(params.get("LoyalCustCode")).negate().stripTrailingZeros().toPlainString();
            case "GetAPKVersion":
                // The version check's settings, read at each call.
                return "[{\"APKVersion\":\"" + System.getProperty("store.apkVersion", "1")
                        + "\",\"APKRequired\":\"" + System.getProperty("store.apkRequired", "false") + "\"}]";
            default:
                return COMPANY_URLS.getOrDefault(params.get("CompanyCode"), "");
        }
    }

    /** REG!company!loyaltyCode!card!name!deviceId!deviceName */
    private String register(String[] f) {
        if (f.length < 7 || Arrays.asList(f).subList(2, 5).contains("")) {
            return "02!Registration details are missing";
        }
        boolean known = customers.containsKey(f[2]);
        customers.put(f[2], f);
        return known ? "05!Your registration details have been updated" : "01!Registered for Online Loyalty";
    }

    /** POS|RED!company!store!till!receipt or coupon!dd/MM/yyyy!amount!loyaltyCode!card */
    private String transaction(String[] f) throws Exception {
        String[] customer = customers.get(f[7]);
        if (customer == null || !customer[3].equals(f[8])) {
            return "05!You are not registered for Online Loyalty";
        }
        boolean redemption = f[0].equals("RED");
        String reference = f[0] + "!" + f[1] + "!" + f[2] + "!" + f[4];
        if (usedReferences.contains(reference)) {
            return "02!" + (redemption ? "This coupon" : "This receipt") + " has been used already";
        }
        if (redemption && new BigDecimal(f[6]).compareTo(balance(f[7])) > 0) {
            return "03!The redemption is above your points balance";
        }
        usedReferences.add(reference);
        transactions.add(new String[]{f[7], f[0], String.valueOf(day(f[5])), f[6]});
        return "01!Transaction saved";
    }

    private String listing(String loyaltyCode, long from, long to) {
        StringBuilder json = new StringBuilder("[");
        for (String[] t : transactions) {
            long date = Long.parseLong(t[2]);
            if (t[0].equals(loyaltyCode) && date >= from && date < to) {
                json.append(json.length() > 1 ? "," : "").append("{\"TrnDate\":\"/Date(").append(date)
                        .append(")/\",\"TrnType\":\"").append(t[1]).append("\",\"RctTotal\":\"").append(t[3]).append("\"}");
            }
        }
        return json.append("]").toString();
    }

    private BigDecimal balance(String loyaltyCode) {
        BigDecimal balance = BigDecimal.ZERO;
        for (String[] t : transactions) {
            if (t[0].equals(loyaltyCode)) {
                BigDecimal amount = new BigDecimal(t[3]);
                balance = t[1].equals("POS") ? balance.add(amount.multiply(POINTS_RATE)) : balance.subtract(amount);
            }
        }
        return balance;
    }

    private static long day(String date) throws Exception {
        return new SimpleDateFormat("dd/MM/yyyy").parse(date).getTime();
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
