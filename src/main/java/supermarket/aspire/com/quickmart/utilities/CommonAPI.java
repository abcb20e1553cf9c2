package supermarket.aspire.com.quickmart.utilities;

import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class CommonAPI {

    public static String getClientPointsUrlTask() {
        try {
            class GetLoyaltyCustCompanyUrls extends AsyncTask<String, Void, String> {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {
                    GetLoyaltyCustCompanyWebServiceCall mmsServieCall = new GetLoyaltyCustCompanyWebServiceCall();
                    return mmsServieCall.getLoyalityURL();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                }


                class GetLoyaltyCustCompanyWebServiceCall {
                    public String getLoyalityURL(){
                        String rsltURL = null;
                        String companycode = "0007";
                        try {
                            String namespace_zw = "http://tempuri.org/";
                            String authen_zw = "UserCredential";
                            String boday_zw = "userName";
                            String boday2_zw = "password";
                            Element[] headers_zw = new Element[1];

                            Element h_zw = new Element().createElement(namespace_zw, authen_zw);
                            Element h2_zw = new Element().createElement(namespace_zw, boday_zw);
                            h2_zw.addChild(Node.TEXT, UrlActivity.apkVersionUserName);
                            h_zw.addChild(Node.ELEMENT, h2_zw);
                            Element h3_zw = new Element().createElement(namespace_zw, boday2_zw);
                            h3_zw.addChild(Node.TEXT, UrlActivity.apkVersionPassword);
                            h_zw.addChild(Node.ELEMENT, h3_zw);
                            headers_zw[0] = h_zw;

                            SoapObject request_zw = new SoapObject("http://tempuri.org/", "GetLoyaltyCustCompanyUrls");
                            SoapObject distrib_zw = new SoapObject("http://tempuri.org/", "CompanyCode");
                            distrib_zw.setInnerText(companycode);

                            request_zw.addSoapObject(distrib_zw);

                            SoapSerializationEnvelope envelope_zw = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                            envelope_zw.headerOut = headers_zw;
                            envelope_zw.setOutputSoapObject(request_zw);
                            HttpTransportSE androidHttpTransport_zw = new HttpTransportSE(UrlActivity.apkVersionCheck);
                            androidHttpTransport_zw.debug = true;
                            androidHttpTransport_zw.call("http://tempuri.org/GetLoyaltyCustCompanyUrls", envelope_zw);
                            SoapPrimitive response_zw = (SoapPrimitive) envelope_zw.getResponse();
                            String blppZwRsp_zw = response_zw.toString();
                            rsltURL = blppZwRsp_zw;
                        } catch (Exception e) {
                            return rsltURL;
                        }
                        return rsltURL;
                    }
                }
            }
            // The caller waits for the answer, so the wait is bounded below Android's
            // not-responding limit of five seconds.
            return new GetLoyaltyCustCompanyUrls().execute().get(4, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }
}
