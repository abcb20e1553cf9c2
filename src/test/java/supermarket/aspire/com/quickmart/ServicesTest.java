/*
 * Exercises the service-backed flows end to end by scanning QR codes built by Till.qr from
 * '!'-style fields. These flows are registration, earning and redeeming points, the mini statement
 * with its date filter, the points tab and the version and URL lookups. Registration persists in
 * the registrationPref preferences between launches, so most tests first call registered() and
 * then scan receipts or coupons. Several tests change process-wide state:
 * UrlActivity.apkVersionCheck, the default HTTPS socket factory and system properties. Each is
 * restored in a finally block so later tests start unchanged.
 */
package supermarket.aspire.com.quickmart;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Launcher.dialog;
import static standin.Launcher.launch;
import static standin.Launcher.press;
import static standin.Launcher.scan;
import static standin.Launcher.settle;
import static standin.Launcher.showTab;
import static standin.Launcher.texts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Launcher;
import standin.Till;
import supermarket.aspire.com.quickmart.Fragments.MiniStatementFragment;
import supermarket.aspire.com.quickmart.Fragments.MyPointsFragment;
import supermarket.aspire.com.quickmart.utilities.CommonAPI;
import supermarket.aspire.com.quickmart.utilities.UrlActivity;

/** The jobs that talk to the store's services, against their stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Assigned to UrlActivity.apkVersionCheck so that launches reach the support service instead
     * of the not-configured message.
     */
    private static final String SUPPORT = "https://www.service-host.example:167/SupportWS/SupportWS.asmx";

    /**
     * Gives today's date shifted back by daysAgo in the given pattern. For example, daysAgo 10
     * with "dd/MM/yyyy" yields the date ten days back, and the same call with "dd MMM yyyy" yields
     * the form the screens display.
     */
    private static String date(int daysAgo, String pattern) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(day.getTime());
    }

    /**
     * Text of the currently showing dialog as texts() joins it, with views separated by " | ".
     */
    private static String shownDialog() {
        return texts(dialog().getWindow().getDecorView());
    }

    private static String screen(HomeActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Scans, then presses the result dialog's positive button so the next scan starts with no
     * dialog in the way.
     */
    private static void scanAndClose(HomeActivity activity, String... fields) throws Exception {
        scan(activity, Till.qr(fields));
        press(dialog(), BUTTON_POSITIVE);
    }

    /**
     * Registers a fresh customer with company code "0007", the code these tests accept
     * (scanErrorsExplainThemselves shows "0099" rejected), and card "CARD-" plus the loyalty code.
     */
    private static HomeActivity registered(String code, String name) throws Exception {
        HomeActivity activity = (HomeActivity) launch();
        scanAndClose(activity, "REG", "0007", code, "CARD-" + code, name);
        return activity;
    }

    /**
     * Sets the active network on the shadow ConnectivityManager; passing null makes NetworkUtil
     * report offline.
     */
    private static void network(NetworkInfo active) {
        shadowOf((ConnectivityManager) HomeActivity.tabLayout.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(active);
    }

    /** Makes each HTTPS call fail its handshake, as a broken network would; gives back the working factory. */
    private static SSLSocketFactory breakNetwork() throws Exception {
        // An empty trust store means the trust manager accepts no certificate, so every handshake
        // fails.
        KeyStore nothing = KeyStore.getInstance(KeyStore.getDefaultType());
        nothing.load(null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(nothing);
        SSLContext broken = SSLContext.getInstance("TLS");
        broken.init(null, trust.getTrustManagers(), null);
        // The previous default is kept and returned, because the default factory is static and
        // would otherwise stay broken for every later test.
        SSLSocketFactory working = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(broken.getSocketFactory());
        return working;
    }

    /** Leaves the app while the tab's page loads: its dialog must close, and the late answer crash nothing. */
    private static void leaveWhileLoading(int tab) throws Exception {
        HomeActivity.tabLayout.getTabAt(tab).select();
        Dialog loading = dialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        Launcher.controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        settle();
    }

    /**
     * Registration fields run type, company code, loyalty code, card number, name. The stored
     * string starts with them joined by '!', and closing the dialog selects tab 3, the Me tab,
     * which lists them.
     */
    @Test
    public void registrationStoresTheCustomerAndShowsThemOnTheMeTab() throws Exception {
        HomeActivity activity = (HomeActivity) launch();
        scan(activity, Till.qr("REG", "0007", "LC2001", "CARD1", "Ann Lee"));
        assertEquals("Registration | Congratulations! Ann Lee, You are registered for Online Loyalty. | OK | ", shownDialog());
        assertTrue(activity.getSharedPreferences("registrationPref", 0).getString("registerDetails", "")
                .startsWith("REG!0007!LC2001!CARD1!Ann Lee!"));
        press(dialog(), BUTTON_POSITIVE);
        assertEquals(3, HomeActivity.tabLayout.getSelectedTabPosition());
        showTab(3);
        assertTrue(screen(activity).contains("Name : Ann Lee Loyalty Code : LC2001 Card Number : CARD1"));
    }

    /**
     * Rescanning the same loyalty code reports an update. A different person's code asks for
     * confirmation first, and confirming replaces the stored registration with the new code.
     */
    @Test
    public void rescanningUpdatesAndAnotherPersonsCodeAsksFirst() throws Exception {
        HomeActivity activity = registered("LC2002", "Bob Ray");
        scan(activity, Till.qr("REG", "0007", "LC2002", "CARD-LC2002", "Bob Ray"));
        assertTrue(shownDialog().contains("Bob Ray, your registration data has been updated successfully!."));
        press(dialog(), BUTTON_POSITIVE);
        scan(activity, Till.qr("REG", "0007", "LC2003", "CARD3", "Cy Fox"));
        assertTrue(shownDialog().contains("Bob Ray. You are attempting to override your current registration details with another (Cy Fox). Proceed ?"));
        press(dialog(), BUTTON_POSITIVE);
        assertTrue(shownDialog().contains("Congratulations! Cy Fox, You are registered for Online Loyalty."));
        assertTrue(activity.getSharedPreferences("registrationPref", 0).getString("registerDetails", "").startsWith("REG!0007!LC2003!"));
    }

    /**
     * Receipt fields run type, company code, ST1, T1, receipt number, date and amount. The amount
     * 2500 is displayed as "2,500", and the same receipt scanned again is refused.
     */
    @Test
    public void aReceiptEarnsPointsOnce() throws Exception {
        HomeActivity activity = registered("LC2004", "Dee");
        String receipt = Till.qr("POS", "0007", "ST1", "T1", "R2004", date(0, "dd/MM/yyyy"), "2500");
        scan(activity, receipt);
        assertEquals("Confirmation | Congratulations Dee! Your Loyalty points have been successful earned from the purchase"
                + " of your receipt valued at Ksh. 2,500. | OK | ", shownDialog());
        press(dialog(), BUTTON_POSITIVE);
        scan(activity, receipt);
        assertTrue(shownDialog().contains("This receipt has been used already !"));
    }

    /**
     * A 2500 receipt earns 250 points (see myPointsShowsTheBalanceAndRefreshes), so a 300 coupon
     * exceeds the balance while 100 fits.
     */
    @Test
    public void aCouponRedeemsUpToTheBalance() throws Exception {
        HomeActivity activity = registered("LC2005", "Eve");
        scanAndClose(activity, "POS", "0007", "ST1", "T1", "R2005", date(0, "dd/MM/yyyy"), "2500");
        scan(activity, Till.qr("RED", "0007", "ST1", "T1", "C2005", date(0, "dd/MM/yyyy"), "300"));
        assertTrue(shownDialog().contains("The redemption is above your points balance !"));
        press(dialog(), BUTTON_POSITIVE);
        scan(activity, Till.qr("RED", "0007", "ST1", "T1", "C2005", date(0, "dd/MM/yyyy"), "100"));
        assertTrue(shownDialog().contains("Redemption Coupon has been updated. Ask Cashier to proceed."));
    }

    @Test
    public void scanErrorsExplainThemselves() throws Exception {
        HomeActivity activity = (HomeActivity) launch();
        // Text that does not decode to a known QR format is reported as unsupported.
        scan(activity, "hello");
        assertTrue(shownDialog().contains("The QR code is not supporting."));
        press(dialog(), BUTTON_POSITIVE);
        scan(activity, Till.qr("REG", "0099", "LC9", "CARD9", "Zed"));
        assertTrue(shownDialog().contains("The company code is not matching with your QR code."));
        press(dialog(), BUTTON_POSITIVE);
        // A receipt before any registration asks the user to register first.
        scan(activity, Till.qr("POS", "0007", "ST1", "T1", "R9", date(0, "dd/MM/yyyy"), "10"));
        assertTrue(shownDialog().contains("You first need to Register your Mobile for Loyalty Registration at the nearest Store."));
        press(dialog(), BUTTON_POSITIVE);
        // Offline, a registration scan shows the connection message and stores nothing.
        network(null);
        scan(activity, Till.qr("REG", "0007", "LC2006", "CARD6", "Gus"));
        assertTrue(screen(activity).contains("Please check your internet connection"));
        assertNull(activity.getSharedPreferences("registrationPref", 0).getString("registerDetails", null));
    }

    /**
     * Unregistered, the statement tab shows me_msg. After a 2500 receipt and a 100 redemption, it
     * lists both from one year ago to today, the receipt titled in colorPrimary and the redemption
     * in red. With the network broken it toasts "System Error!!!", and leaving mid-load must be
     * handled.
     */
    @Test
    public void miniStatementListsTheLastYear() throws Exception {
        HomeActivity activity = (HomeActivity) launch();
        showTab(1);
        assertTrue(screen(activity).contains(activity.getString(R.string.me_msg)));

        activity = registered("LC2007", "Hal");
        scanAndClose(activity, "POS", "0007", "ST1", "T1", "R2007", date(0, "dd/MM/yyyy"), "2500");
        scanAndClose(activity, "RED", "0007", "ST1", "T1", "C2007", date(0, "dd/MM/yyyy"), "100");
        showTab(1);
        String today = date(0, "dd MMM yyyy");
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        String from = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(yearAgo.getTime());
        assertTrue(screen(activity).contains("Transactions from " + from + " - " + today
                + " | Receipt | " + today + " | 2,500 | Redemption | " + today + " | 100 | "));
        RecyclerView list = activity.findViewById(R.id.miniStmtRV);
        assertEquals(activity.getColor(R.color.colorPrimary), ((TextView) list.getChildAt(0).findViewById(R.id.titleTV)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.red), ((TextView) list.getChildAt(1).findViewById(R.id.titleTV)).getCurrentTextColor());

        // Tab 0 is shown between visits so that each showTab(1) is a fresh selection that reloads
        // the statement.
        showTab(0);
        SSLSocketFactory working = breakNetwork();
        try {
            showTab(1);
            assertEquals("System Error!!!", ShadowToast.getTextOfLatestToast());
            showTab(0);
            leaveWhileLoading(1);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(working);
        }
    }

    /**
     * The filter first requires registration. After receipts from ten days ago (500) and today
     * (700), both date fields are set to ten days ago through the "Date Picker" fragment, and
     * sending shows only that one-day range.
     */
    @Test
    public void statementFilterFetchesThePickedRange() throws Exception {
        HomeActivity activity = (HomeActivity) launch();
        showTab(1);
        activity.findViewById(R.id.filterFB).performClick();
        assertEquals("You need an Online Loyalty account to continue. Kindly please register.", ShadowToast.getTextOfLatestToast());

        activity = registered("LC2008", "Ivy");
        scanAndClose(activity, "POS", "0007", "ST1", "T1", "R2008A", date(10, "dd/MM/yyyy"), "500");
        scanAndClose(activity, "POS", "0007", "ST1", "T1", "R2008B", date(0, "dd/MM/yyyy"), "700");
        showTab(1);
        activity.findViewById(R.id.filterFB).performClick();
        settle();
        Dialog filter = dialog();
        // The to-date field starts at today's date in dd/MM/yyyy.
        assertEquals(date(0, "dd/MM/yyyy"), MiniStatementFragment.toDateET.getText().toString());
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.DAY_OF_MONTH, -10);
        for (TextView field : new TextView[]{MiniStatementFragment.fromDateET, MiniStatementFragment.toDateET}) {
            field.performClick();
            settle();
            // The listener is called directly with the picked date in place of user taps;
            // dismissing afterwards leaves no picker behind.
            android.app.DialogFragment picker = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("Date Picker");
            ((android.app.DatePickerDialog.OnDateSetListener) picker).onDateSet(null, picked.get(Calendar.YEAR),
                    picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
            picker.dismiss();
            settle();
            assertEquals(date(10, "dd/MM/yyyy"), field.getText().toString());
        }
        filter.findViewById(R.id.rp_send_reportTV).performClick();
        settle();
        String day = date(10, "dd MMM yyyy");
        assertTrue(screen(activity).contains("Transactions from " + day + " - " + day + " | Receipt | " + day + " | 500 | "));
        // The 700 receipt falls outside the picked day, so it must be absent.
        assertFalse(screen(activity).contains("700"));

        activity.findViewById(R.id.filterFB).performClick();
        settle();
        // Cancel closes the filter dialog without fetching.
        dialog().findViewById(R.id.cancelTV).performClick();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void myPointsShowsTheBalanceAndRefreshes() throws Exception {
        // day() must give "th" for 11, 12 and 13 even though they end in 1, 2 and 3, and
        // "st"/"nd"/"rd" for 21 and 22.
        MyPointsFragment points = new MyPointsFragment();
        assertEquals("1st 2nd 3rd 4th 11th 12th 13th 21st 22nd", String.join(" ", points.day(1), points.day(2), points.day(3),
                points.day(4), points.day(11), points.day(12), points.day(13), points.day(21), points.day(22)));

        HomeActivity activity = registered("LC2009", "Jo");
        scanAndClose(activity, "POS", "0007", "ST1", "T1", "R2009", date(0, "dd/MM/yyyy"), "2500");
        showTab(5);
        // The balance 250 follows from the single 2500 receipt, and the refresh time reads like
        // "5th Dec 2026 03:07 PM".
        assertTrue(screen(activity).matches(".*\\| 250 \\| Last Refresh \\d{1,2}(st|nd|rd|th) \\w{3} \\d{4} \\d{2}:\\d{2} (AM|PM) \\| .*"));

        NetworkInfo online = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Refreshing offline shows the network status and hides the points. Restoring the saved
        // network and refreshing again hides the status and shows 250.
        network(null);
        activity.findViewById(R.id.iv_refresh).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_networkStatus).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_mypoints).getVisibility());
        network(online);
        activity.findViewById(R.id.iv_refresh).performClick();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_networkStatus).getVisibility());
        assertEquals("250", ((TextView) activity.findViewById(R.id.tv_mypoints)).getText().toString());

        showTab(0);
        SSLSocketFactory working = breakNetwork();
        try {
            leaveWhileLoading(5);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(working);
        }
    }

    /**
     * With the support address set, a launch without version properties shows the normal
     * permission explainer. Setting store.apkVersion to "2" and store.apkRequired to "true" makes
     * the next launch show the required update dialog, which cannot be cancelled.
     */
    @Test
    public void aNewerVersionAsksForTheUpdate() throws Exception {
        String resolved = UrlActivity.apkVersionCheck;
        try {
            UrlActivity.apkVersionCheck = SUPPORT;
            launch();
            assertNotNull(dialog().findViewById(R.id.acceptTV));
            System.setProperty("store.apkVersion", "2");
            System.setProperty("store.apkRequired", "true");
            launch();
            assertTrue(shownDialog().contains("A new version of this app is available. Please update to continue. | Update | "));
            assertFalse(shadowOf(dialog()).isCancelable());
        } finally {
            UrlActivity.apkVersionCheck = resolved;
            System.clearProperty("store.apkVersion");
            System.clearProperty("store.apkRequired");
        }
    }

    /**
     * With the support address set, the loyalty URL is fetched from the support service. When a
     * task holds AsyncTask's serial queue, the lookup gives up and returns null within five
     * seconds, not after the ten-second hold. With the address restored to its unconfigured value,
     * it returns null.
     */
    @Test
    public void theCompanysLoyaltyUrlComesFromTheSupportService() throws Exception {
        String resolved = UrlActivity.apkVersionCheck;
        Launcher.startServices();
        try {
            UrlActivity.apkVersionCheck = SUPPORT;
            assertEquals("https://api.loyalty-host.example:167/ASPLoyalty/ASPLoyaltyWs.asmx", CommonAPI.getClientPointsUrlTask());
            // Behind a task that holds the queue, the caller's wait ends without the answer.
            CountDownLatch release = new CountDownLatch(1);
            // AsyncTask.execute(Runnable) queues on the serial default executor, so this task
            // blocks the URL lookup queued behind it until release fires or ten seconds pass.
            AsyncTask.execute(() -> {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            });
            long start = System.nanoTime();
            assertNull(CommonAPI.getClientPointsUrlTask());
            // The hold is released before the timing check, so the blocking task never outlives
            // the test.
            release.countDown();
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
        } finally {
            UrlActivity.apkVersionCheck = resolved;
        }
        assertNull(CommonAPI.getClientPointsUrlTask());
    }
}
