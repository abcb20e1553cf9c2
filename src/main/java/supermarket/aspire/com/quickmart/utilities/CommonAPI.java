/*
 * Fetches the loyalty URL for a fixed company code by calling the GetLoyaltyCustCompanyUrls SOAP
 * operation on a background AsyncTask and waiting for the answer. The request carries a
 * UserCredential header built from UrlActivity's static user name and password. It is posted to
 * the address in UrlActivity.apkVersionCheck, so those fields must be set before the call. Any
 * failure yields null, including a SOAP fault, a reply that is not a primitive, interruption or
 * timeout.
 */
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
                    GetLoyaltyCustCompanyWebServiceCall serviceCall = new GetLoyaltyCustCompanyWebServiceCall();
                    return serviceCall.getLoyalityURL();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                }


                class GetLoyaltyCustCompanyWebServiceCall {
                    public String getLoyalityURL(){
                        // Stays null unless both the call and the cast succeed, and that null is
                        // what the catch returns.
                        String rsltURL = null;
                        String companycode = "0007";
                        try {
                            String namespace = "http://tempuri.org/";
                            String credentialTag = "UserCredential";
                            String userNameTag = "userName";
                            String passwordTag = "password";
                            // The header array holds one credential element, with userName and
                            // password children in the service's namespace.
                            Element[] headers = new Element[1];

                            Element credential = new Element().createElement(namespace, credentialTag);
                            Element userName = new Element().createElement(namespace, userNameTag);
                            userName.addChild(Node.TEXT, UrlActivity.apkVersionUserName);
                            credential.addChild(Node.ELEMENT, userName);
                            Element password = new Element().createElement(namespace, passwordTag);
                            password.addChild(Node.TEXT, UrlActivity.apkVersionPassword);
                            credential.addChild(Node.ELEMENT, password);
                            headers[0] = credential;

                            SoapObject request = new SoapObject(namespace, "GetLoyaltyCustCompanyUrls");
                            SoapObject companyCode = new SoapObject(namespace, "CompanyCode");
                            // The code is sent as the inner text of a CompanyCode child of the
                            // request element.
                            companyCode.setInnerText(companycode);

                            request.addSoapObject(companyCode);

                            // A SOAP 1.1 envelope: headerOut carries the credential header, and
                            // the request becomes the body.
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                            envelope.headerOut = headers;
                            envelope.setOutputSoapObject(request);
                            HttpTransportSE androidHttpTransport = new HttpTransportSE(UrlActivity.apkVersionCheck);
                            // With debug on, the transport object keeps the raw request and
                            // response text.
                            androidHttpTransport.debug = true;
                            // The SOAPAction is the namespace followed by the operation name.
                            androidHttpTransport.call("http://tempuri.org/GetLoyaltyCustCompanyUrls", envelope);
                            // The reply is read as a single primitive value. A complex reply makes
                            // the cast throw, and the catch turns that into null.
                            rsltURL = ((SoapPrimitive) envelope.getResponse()).toString();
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
            // On a timeout the task is not cancelled, so the SOAP call may still finish in the
            // background while the caller gets null.
            e.printStackTrace();
        }
        return null;
    }
}
