/*
 * Scans QR codes with a camera view inside the fragment, decodes each result into a "!"-separated
 * record, and routes it by its leading transaction type. REG registers this device's customer,
 * while POS and RED record a loyalty transaction. Records go to a SOAP service on background
 * AsyncTasks, and each reply's "code!message" text decides which dialog appears and whether the
 * stored registration is saved or cleared. The "registerDetails" string in the "registrationPref"
 * preferences is the shared state: REG writes it, and POS and RED require it and read its fields 1
 * to 4. Dialogs stop the camera, and their buttons restart it.
 */
package supermarket.aspire.com.quickmart.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

import supermarket.aspire.com.quickmart.HomeActivity;
import supermarket.aspire.com.quickmart.R;
import supermarket.aspire.com.quickmart.utilities.ApiUrl;
import supermarket.aspire.com.quickmart.utilities.Constants;
import supermarket.aspire.com.quickmart.utilities.NetworkUtil;
import supermarket.aspire.com.quickmart.utilities.UrlActivity;

/**
 * Receives decoded scans through handleResult once registered as the result handler in onResume or
 * cameraHandle.
 */
public class ScanFragment extends Fragment implements ZXingScannerView.ResultHandler{
    /**
     * Created in initComponents and added to content_frame; the camera is opened in onResume and
     * released in onPause.
     */
    ZXingScannerView mScannerView;
    ViewGroup contentFrame;
    /**
     * Holds the "registerDetails" record; prefUserName reassigns this field and the editor below
     * on each call.
     */
    SharedPreferences loginPref;
    SharedPreferences.Editor mLoginEditPrefs;
    SharedPreferences.Editor mpointsEditPrefs;
    private SharedPreferences pointsPreference;
    ApiUrl apiUrl;
    NetworkUtil networkUtil;
    private String qrCodeUrl;
    /**
     * Dialog title used for the results of POS and RED transactions.
     */
    private String confirmation="Confirmation";
    /**
     * Dialog title used for registration results and for the override prompt.
     */
    private String Registration="Registration";
    static {
        // Runs once when the class loads and enables AppCompat vector drawables loaded from
        // resources, such as the dialog logo.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public ScanFragment(){
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan, container, false);
        // Must run before onResume, which dereferences mScannerView.
        initComponents(rootView);
        return rootView;
    }

    private void initComponents(View rootView) {
        contentFrame = rootView.findViewById(R.id.content_frame);
        mScannerView = new ZXingScannerView(getActivity());
        contentFrame.addView(mScannerView);
        loginPref = getActivity().getSharedPreferences("registrationPref", Context.MODE_PRIVATE);
        mLoginEditPrefs = loginPref.edit();
        pointsPreference = getActivity().getSharedPreferences("pointsPref", Context.MODE_PRIVATE);
        mpointsEditPrefs = pointsPreference.edit();
        apiUrl = new ApiUrl();
        networkUtil = new NetworkUtil();
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        // The camera is stopped in onPause, so each resume has to reopen it and re-register this
        // fragment as the handler.
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        qrCodeUrl = Constants.decrypt(rawResult.getText(), 6);
        if (rawResult.getText().length() >= 0) {
            String scannedText = rawResult.toString();
            // First decoding attempt; its output counts as valid only if it contains one of the
            // three transaction markers.
            String decrypts = Constants.Decrypts(scannedText, Constants.decryption(new int[]{}));
            // Fall back to the alternate QR decryption when the first one yields no known transaction type
            if(!decrypts.contains("REG") && !decrypts.contains("POS") && !decrypts.contains("RED")) {
                decrypts = Constants.decryptQR(scannedText);
            }
            // Both decoders failed to produce a known marker, so the code is rejected without any
            // network call.
            if(!decrypts.contains("REG") && !decrypts.contains("POS") && !decrypts.contains("RED")) {
                showDetailsPopup("Something went wrong!", "The QR code is not supporting.", true);
            } else {
                // Field 0 is the transaction type and field 1 the company code, which must be
                // "0007". For REG, field 4 is the user name; for example "REG!0007!a!b!Jane" gives
                // type "REG", code "0007" and name "Jane". The marker test above matches anywhere
                // in the text, so a field 0 outside these three types reaches neither branch and
                // shows nothing.
                String[] splitQr = decrypts.split("!");
                String transType = splitQr[0];
                if (splitQr[1].equalsIgnoreCase("0007")) {
                    if (transType.equalsIgnoreCase("REG")) {
                        // The stored record is the scanned REG record plus device id and device
                        // name, so the same suffix is rebuilt here to compare like with like.
                        String sharedUserDetails = loginPref.getString("registerDetails", null);
                        if(sharedUserDetails != null) {
                            String txtDetails=decrypts+"!"+Constants.getDeviceId(getActivity())+"!"+Constants.getDeviceName();
                            // An identical record means the same customer on the same device and
                            // is re-sent as is. A different one triggers a prompt naming the
                            // current and the new user before any overwrite.
                            if(sharedUserDetails.equals(txtDetails)) {
                                duplicateRegistration(decrypts);
                            } else {
                                String getUserName = decrypts.split("!")[4].trim();
                                String message =prefUserName()+". You are attempting to override your current registration details with another ("+getUserName+"). Proceed ?";
                                duplicateMessage(getActivity(), Registration, message, decrypts);
                            }
                        } else {
                            duplicateRegistration(decrypts);
                        }
                    } else if (transType.equalsIgnoreCase("POS") || transType.equalsIgnoreCase("RED")) {
                        // POS and RED read fields from the stored registration, so they are
                        // refused until a REG scan has been saved.
                        String sharedUserDetails = loginPref.getString("registerDetails", null);
                        if (sharedUserDetails != null) {
                            registrationDetails(decrypts, transType);
                        } else {
                            showDetailsPopup("Something went wrong!", "You first need to Register your Mobile for Loyalty Registration at the nearest Store.", true);
                        }
                    }
                } else {
                    showDetailsPopup("Something went wrong!", "The company code is not matching with your QR code.",true);
                }
            }
        }
        // Posted whatever branch ran, this hands the scanner back to this fragment 2000 ms later.
        // Dialogs that stopped the camera restart it separately through cameraHandle.
        Handler handlers = new Handler();
        handlers.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(ScanFragment.this);
            }
        }, 2000);
    }

    /**
     * Appends device id and name, producing the exact form compared in handleResult and saved by
     * custDetailsPref.
     */
    private void duplicateRegistration(String decrypts) {
        String txtDetails=decrypts+"!"+Constants.getDeviceId(getActivity())+"!"+Constants.getDeviceName();
        registrationDetails(txtDetails, "REG");
    }

    /**
     * Dispatches on transType. REG passes the record with field 4 as the name. POS sends only when
     * stored field 1 matches the scanned company code. RED skips that check. Both append stored
     * fields 2 and 3. For example, stored "REG!0007!X!Y!Jane!…" with a POS scan "POS!0007!…" sends
     * "POS!0007!…!X!Y".
     */
    private void registrationDetails(String decrypts, String transType) {
        if (networkUtil.isNetworkAvailable(getActivity())) {
            try {
                if (transType.equalsIgnoreCase("REG")) {
                    InsertLoyalCustomer(decrypts, decrypts.split("!")[4].trim());
                } else if (transType.equalsIgnoreCase("POS")) {
                    String[] customer = loginPref.getString("registerDetails", null).split("!");
                    String[] decryptSplit = decrypts.split("!");
                    if (customer[1].equalsIgnoreCase(decryptSplit[1])) {
                        InsertLoyaltyTrn(decrypts + "!" + customer[2] + "!" + customer[3]);
                    } else {
                        showDetailsPopup("Transaction", "You are using different company QR code.", true);
                    }
                } else if (transType.equalsIgnoreCase("RED")) {
                    String[] customer = loginPref.getString("registerDetails", null).split("!");
                    InsertLoyaltyTrn(decrypts + "!" + customer[2] + "!" + customer[3]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When offline nothing is queued; the scan is dropped after this notice.
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Please check your internet connection", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The camera stays stopped while the dialog is open, and setCancelable(false) leaves OK as the
     * only way out. With handle true, OK restarts the camera and closes the dialog. With false, it
     * restarts the camera and 100 ms later selects tab 3 of HomeActivity. Only custDetailsPref
     * passes false.
     */
    private void showDetailsPopup(String title, String messages, boolean handle) {
        mScannerView.stopCamera();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater dialogInflater = LayoutInflater.from(getActivity());
        View dialogView = dialogInflater.inflate(R.layout.dialog_scan_result, null);
        TextView confirmTitle = dialogView.findViewById(R.id.title);
        TextView messageTv = dialogView.findViewById(R.id.messageTV);
        ImageButton dialogImage = dialogView.findViewById(R.id.image);
        confirmTitle.setText(title);
        messageTv.setText(messages);
        dialogImage.setImageResource(R.drawable.logo_round);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (handle) {
                    cameraHandle();
                    dialog.cancel();
                }else {
                    cameraHandle();
                    Handler handlers = new Handler();
                    handlers.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.tabLayout.getTabAt(3).select();
                        }
                    }, 100);
                }
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.show();
    }

    /**
     * Re-registers the handler before starting, undoing the stopCamera done when a dialog opened.
     */
    private void cameraHandle() {
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    /**
     * Sends the full registration record to CheckInsertLoyalCustomer. Reply codes 01 (new) and 05
     * (updated) save the record and show a success message naming the user. Codes 00 and 02 to 04
     * show the server's message. Any other code, or a null reply, shows a generic error.
     */
    private void InsertLoyalCustomer(final String CustDetail, final String name) {
        class InsertLoyalCustomerTask extends AsyncTask<String,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // Returns null whenever the call fails, because soapResponse swallows every
                // exception; onPostExecute treats null as the generic error.
                return new WebServiceCall().soapResponse();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(null!=result) {
                    try {
                        // The reply must contain a "!"; without one, webresponse[1] throws, and
                        // the exception is logged with no dialog shown.
                        String[] webresponse = result.split("!");
                        String resultCode = webresponse[0];
                        String resultMessage = webresponse[1] + " !";
                        if (resultCode.equalsIgnoreCase("00")) {
                            showDetailsPopup(Registration, resultMessage, true);
                        } else if (resultCode.equalsIgnoreCase("01")) {
                            String msg ="Congratulations! " + name + ", You are registered for Online Loyalty.";
                            custDetailsPref(CustDetail, msg);
                        } else if (resultCode.equalsIgnoreCase("02") || resultCode.equalsIgnoreCase("03") || resultCode.equalsIgnoreCase("04")) {
                            showDetailsPopup(Registration, resultMessage, true);
                        } else if (resultCode.equalsIgnoreCase("05")) {
                            String msg = name + ", your registration data has been updated successfully!.";
                            custDetailsPref(CustDetail, msg);
                        } else {
                            showDetailsPopup(Registration, "Something went wrong! Please Contact System Administrator.", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showDetailsPopup(Registration, "Something went wrong! Please Contact System Administrator.", true);
                }
            }

            class WebServiceCall {
                String soapResponse() {
                    String response = null;
                    try {
                        // SOAP header carrying the userName and password taken from UrlActivity's
                        // static fields; it is attached through envelope.headerOut below.
                        Element usercred = new Element().createElement("http://tempuri.org/", "UserCredential");

                        Element userName = new Element().createElement("http://tempuri.org/", "userName");
                        userName.addChild(Element.TEXT, UrlActivity.userName);
                        usercred.addChild(Element.ELEMENT, userName);

                        Element userpass = new Element().createElement("http://tempuri.org/", "password");
                        userpass.addChild(Element.TEXT, UrlActivity.password);
                        usercred.addChild(Element.ELEMENT, userpass);

                        // The body holds two elements, CustDetails with the full "!"-separated
                        // record and AppType fixed to "APK".
                        SoapObject request = new SoapObject("http://tempuri.org/", "CheckInsertLoyalCustomer");

                        SoapObject  Details = new SoapObject("http://tempuri.org/", "CustDetails");
                        Details.setInnerText(CustDetail);
                        request.addSoapObject(Details);

                        SoapObject  Apptype = new SoapObject("http://tempuri.org/", "AppType");
                        Apptype.setInnerText("APK");
                        request.addSoapObject(Apptype);

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.headerOut = new Element[1];
                        envelope.headerOut[0] = usercred;

                        envelope.setOutputSoapObject(request);
                        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.loyalty-host.example:167/ASPLoyalty/ASPLoyaltyWs.asmx?WSDL");
                        androidHttpTransport.debug = true;

                        String SOAP_ACTION = "http://tempuri.org/CheckInsertLoyalCustomer";
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                        // Assumes a primitive reply; any other response type throws here, is
                        // swallowed, and leaves response null.
                        response = ((SoapPrimitive)envelope.getResponse()).toString() ;
                    } catch (Exception e) {
                    }
                    return response;
                }
            }
        }
        new InsertLoyalCustomerTask().execute();
    }

    /**
     * Writes "registerDetails" through two editors of the same preferences, both committed
     * synchronously. The success dialog therefore runs only after the record is stored, and it
     * ends by moving to tab 3.
     */
    private void custDetailsPref(String CustDetail,String msg) {
        mLoginEditPrefs.putString("registerDetails", CustDetail);
        SharedPreferences.Editor registrationPrefs = loginPref.edit();
        registrationPrefs.putString("registerDetails",CustDetail);
        registrationPrefs.commit();
        mLoginEditPrefs.commit();
        showDetailsPopup(Registration, msg, false);
    }

    /**
     * Sends a POS or RED record, already extended with stored fields 2 and 3, to InsertLoyaltyTrn.
     * Codes 00 and 01 show a local success message. Codes 02 to 06 show the server's message, and
     * 05 and 06 also wipe the stored registration.
     */
    private void InsertLoyaltyTrn(final String CustDetail) {
        class InsertLoyaltyTrnTask extends AsyncTask<String,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                return new WebServiceCall().soapResponse();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (null!=s) {
                    try {
                        String[] webresponse = s.split("!");
                        String resultCode = webresponse[0];
                        String resultMessage = webresponse[1] + " !";

                        // Field 0 is the type and field 6 the amount, counted in the sent string
                        // including the appended stored fields. The amount is read even for RED,
                        // so a record too short to have field 6 ends in the catch below.
                        String trnType = CustDetail.split("!")[0];
                        String trnAmount = CustDetail.split("!")[6];
                        String msg = "";
                        if (trnType.equalsIgnoreCase("POS")) {
                            msg = "Congratulations " +  prefUserName() + "! Your Loyalty points have been successful earned from the purchase of your receipt valued at Ksh. " + Constants.roundValue(trnAmount) + ".";
                        } else {
                            msg = "Redemption Coupon has been updated. Ask Cashier to proceed.";
                        }

                        if (resultCode.equalsIgnoreCase("00")) {
                            showDetailsPopup(confirmation, msg, true);
                        } else if (resultCode.equalsIgnoreCase("01")) {
                            showDetailsPopup(confirmation, msg, true);
                        } else if (resultCode.equalsIgnoreCase("02") || resultCode.equalsIgnoreCase("03") || resultCode.equalsIgnoreCase("04")) {
                            showDetailsPopup(confirmation, resultMessage, true);
                        } else if (resultCode.equalsIgnoreCase("05")) {
                            // Clears every key in "registrationPref", so later POS or RED scans
                            // are refused until the customer registers again.
                            prefValueClear();
                            showDetailsPopup(confirmation, resultMessage, true);
                        } else if (resultCode.equalsIgnoreCase("06")) {
                            prefValueClear();
                            showDetailsPopup(confirmation, resultMessage, true);
                        } else {
                            showDetailsPopup(confirmation, "Something went wrong! Please Contact System Administrator.", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showDetailsPopup(confirmation, "Something went wrong! Please Contact System Administrator.", true);
                }
            }

            class WebServiceCall {
                public String soapResponse() {
                    String response = null;
                    try {
                        Element usercred = new Element().createElement("http://tempuri.org/", "UserCredential");

                        Element userName = new Element().createElement("http://tempuri.org/", "userName");
                        userName.addChild(Element.TEXT, UrlActivity.userName);
                        usercred.addChild(Element.ELEMENT, userName);

                        Element userpass = new Element().createElement("http://tempuri.org/", "password");
                        userpass.addChild(Element.TEXT, UrlActivity.password);
                        usercred.addChild(Element.ELEMENT, userpass);

                        // Same header and body layout as the registration call; only the operation
                        // name and the SOAP action differ.
                        SoapObject request = new SoapObject("http://tempuri.org/", "InsertLoyaltyTrn");

                        SoapObject  Details = new SoapObject("http://tempuri.org/", "CustDetails");
                        Details.setInnerText(CustDetail);
                        request.addSoapObject(Details);

                        SoapObject  Apptype = new SoapObject("http://tempuri.org/", "AppType");
                        Apptype.setInnerText("APK");
                        request.addSoapObject(Apptype);

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.headerOut = new Element[1];
                        envelope.headerOut[0] = usercred;

                        envelope.setOutputSoapObject(request);
                        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.loyalty-host.example:167/ASPLoyalty/ASPLoyaltyWs.asmx?WSDL");
                        androidHttpTransport.debug = true;

                        String SOAP_ACTION = "http://tempuri.org/InsertLoyaltyTrn";
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                        response = ((SoapPrimitive)envelope.getResponse()).toString() ;
                    } catch (Exception e) {
                    }
                    return response;
                }
            }
        }
        new InsertLoyaltyTrnTask().execute();
    }

    /**
     * Re-reads the preferences rather than using cached state, and returns field 4 of the stored
     * record trimmed, or null when nothing is stored. It also replaces loginPref and
     * mLoginEditPrefs as a side effect.
     */
    public String prefUserName() {
        loginPref = getActivity().getSharedPreferences("registrationPref", Context.MODE_PRIVATE);
        mLoginEditPrefs = loginPref.edit();
        String sharedUserDetails = loginPref.getString("registerDetails", null);
        if(sharedUserDetails != null) {
            return sharedUserDetails.split("!")[4].trim();
        }
        return null;
    }

    /**
     * clear() removes every entry of "registrationPref", not just "registerDetails".
     */
    public void prefValueClear(){
        mLoginEditPrefs = loginPref.edit().clear();
        mLoginEditPrefs.commit();
    }

    /**
     * Asks before replacing a stored registration with a different one. Proceed restarts the
     * camera and re-registers with the device suffix appended. Cancel only restarts the camera,
     * leaving the stored record unchanged.
     */
    public void duplicateMessage(Activity activity, String title, String message, final String decrypts) {
        mScannerView.stopCamera();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater dialogInflater = LayoutInflater.from(activity);
        View dialogView = dialogInflater.inflate(R.layout.dialog_scan_result, null);
        TextView confirmTitle = dialogView.findViewById(R.id.title);
        TextView messageTv = dialogView.findViewById(R.id.messageTV);
        ImageButton dialogImage = dialogView.findViewById(R.id.image);
        confirmTitle.setText(title);
        messageTv.setText(message);
        dialogImage.setImageResource(R.drawable.logo_round);
        alertDialogBuilder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                cameraHandle();
                duplicateRegistration(decrypts);
                dialog.cancel();
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                cameraHandle();
                dialog.cancel();
            }
        });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.show();
    }
}
