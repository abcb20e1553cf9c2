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

public class ScanFragment extends Fragment implements ZXingScannerView.ResultHandler{
    ZXingScannerView mScannerView;
    ViewGroup contentFrame;
    SharedPreferences loginPref;
    SharedPreferences.Editor mLoginEditPrefs;
    SharedPreferences.Editor mpointsEditPrefs;
    private SharedPreferences pointsPreference;
    ApiUrl apiUrl;
    NetworkUtil networkUtil;
    private String qrCodeUrl;
    private String confirmation="Confirmation";
    private String Registration="Registration";
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public ScanFragment(){
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan, container, false);
        initComponents(rootView);
        return rootView;
    }

    private void initComponents(View rootView) {
        contentFrame = (ViewGroup) rootView.findViewById(R.id.content_frame);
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
            String getDecryps = rawResult.toString();
            String decrypts = Constants.Decrypts(getDecryps, Constants.decryption(new int[]{}));
            // Fall back to the alternate QR decryption when the first one yields no known transaction type
            if(!decrypts.contains("REG") && !decrypts.contains("POS") && !decrypts.contains("RED")) {
                decrypts = Constants.decryptQR(getDecryps);
            }
            if(!decrypts.contains("REG") && !decrypts.contains("POS") && !decrypts.contains("RED")) {
                showDetailsPopup("Something went wrong!", "The QR code is not supporting.", true);
            } else {
                String[] splitQr = decrypts.split("!");
                String transType = splitQr[0];
                if (splitQr[1].equalsIgnoreCase("0007")) {
                    if (transType.equalsIgnoreCase("REG")) {
                        String shrediuserdetails = loginPref.getString("registerDetails", null);
                        if(shrediuserdetails != null) {
                            String txtDetails=decrypts+"!"+Constants.getDeviceId(getActivity())+"!"+Constants.getDeviceName();
                            if(shrediuserdetails.equals(txtDetails)) {
                                duplicateRegistration(decrypts);
                            } else {
                                String getUserName = (decrypts.split("!")[4]).toString().trim();
                                String message =prefUserName()+". You are attempting to override your current registration details with another ("+getUserName+"). Proceed ?";
                                duplicateMessage(getActivity(), Registration, message, decrypts);
                            }
                        } else {
                            duplicateRegistration(decrypts);
                        }
                    } else if (transType.equalsIgnoreCase("POS") || transType.equalsIgnoreCase("RED")) {
                        String shrediuserdetails = loginPref.getString("registerDetails", null);
                        if (shrediuserdetails != null) {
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
        Handler handlers = new Handler();
        handlers.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(ScanFragment.this);
            }
        }, 2000);
    }

    private void duplicateRegistration(String decrypts) {
        String txtDetails=decrypts+"!"+Constants.getDeviceId(getActivity())+"!"+Constants.getDeviceName();
        registrationDetails(txtDetails, "REG");
    }

    private void registrationDetails(String decrypts, String transType) {
        if (networkUtil.isNetworkAvailable(getActivity())) {
            try {
                if (transType.equalsIgnoreCase("REG")) {
                    InsertLoyalCustomer(decrypts, (decrypts.split("!")[4]).toString().trim());
                } else if (transType.equalsIgnoreCase("POS")) {
                    String[] Splitter = loginPref.getString("registerDetails", null).split("!");
                    String[] decryptSplit = decrypts.split("!");
                    if (Splitter[1].toString().equalsIgnoreCase(decryptSplit[1].toString())) {
                        InsertLoyaltyTrn(decrypts + "!" + (Splitter[2]).toString() + "!" + (Splitter[3]).toString());
                    } else {
                        showDetailsPopup("Transaction", "You are using different company QR code.", true);
                    }
                } else if (transType.equalsIgnoreCase("RED")) {
                    String[] Splitter = loginPref.getString("registerDetails", null).split("!");
                    InsertLoyaltyTrn(decrypts + "!" + (Splitter[2]).toString() + "!" + (Splitter[3]).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Please check your internet connection", Snackbar.LENGTH_SHORT).show();
        }
    }

    private void showDetailsPopup(String title, String messages, boolean handle) {
        mScannerView.stopCamera();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflaterDecrypt = LayoutInflater.from(getActivity());
        View mViewDec = inflaterDecrypt.inflate(R.layout.dialog_scan_result, null);
        TextView confirmTitle = (TextView) mViewDec.findViewById(R.id.title);
        TextView messageTv= (TextView) mViewDec.findViewById(R.id.messageTV);
        ImageButton dialogImage=(ImageButton)mViewDec.findViewById(R.id.image);
        confirmTitle.setText(title);
        messageTv.setText(messages);
        dialogImage.setImageResource(R.drawable.logo_round);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (handle == true) {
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
        alertDialogBuilder.setView(mViewDec);
        alertDialogBuilder.show();
    }

    private void cameraHandle() {
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    private void InsertLoyalCustomer(final String CustDetail, final String name) {
        class InsertLoyalCustomerTask extends AsyncTask<String,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String soapWebResponse = new WebServiceCall().soapResponse();
                return soapWebResponse;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(null!=result) {
                    try {
                        String[] webresponse = result.split("!");
                        String decryptResult = webresponse[0].toString();
                        String decryptResultMsg = webresponse[1].toString() + " !";
                        if (decryptResult.equalsIgnoreCase("00")) {
                            showDetailsPopup(Registration, decryptResultMsg, true);
                        } else if (decryptResult.equalsIgnoreCase("01")) {
                            String msg ="Congratulations! " + name + ", You are registered for Online Loyalty.";
                            custDetailsPref(CustDetail, msg);
                        } else if (decryptResult.equalsIgnoreCase("02") || decryptResult.equalsIgnoreCase("03") || decryptResult.equalsIgnoreCase("04")) {
                            showDetailsPopup(Registration, decryptResultMsg, true);
                        } else if (decryptResult.equalsIgnoreCase("05")) {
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
                        Element usercred = new Element().createElement("http://tempuri.org/", "UserCredential");

                        Element userName = new Element().createElement("http://tempuri.org/", "userName");
                        userName.addChild(Element.TEXT, UrlActivity.userName);
                        usercred.addChild(Element.ELEMENT, userName);

                        Element userpass = new Element().createElement("http://tempuri.org/", "password");
                        userpass.addChild(Element.TEXT, UrlActivity.password);
                        usercred.addChild(Element.ELEMENT, userpass);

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
                        response = ((SoapPrimitive)envelope.getResponse()).toString() ;
                    } catch (Exception e) {
                    }
                    return response;
                }
            }
        }
        InsertLoyalCustomerTask updateLoyaltyAsyncTask = new InsertLoyalCustomerTask();
        updateLoyaltyAsyncTask.execute();
    }

    private void custDetailsPref(String CustDetail,String msg) {
        mLoginEditPrefs.putString("registerDetails", CustDetail);
        SharedPreferences.Editor pointsPrefs = loginPref.edit();
        pointsPrefs.putString("registerDetails",CustDetail);
        pointsPrefs.commit();
        mLoginEditPrefs.commit();
        showDetailsPopup(Registration, msg, false);
    }

    private void InsertLoyaltyTrn(final String CustDetail) {
        class InsertLoyaltyTrnTask extends AsyncTask<String,Void,String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String soapWebResponse = new WebServiceCall().soapResponse();
                return soapWebResponse;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (null!=s) {
                    try {
                        String[] webresponse = s.split("!");
                        String decryptResult = webresponse[0].toString();
                        String decryptResultMesg = webresponse[1].toString() + " !";

                        String cDetailTp = (CustDetail.split("!"))[0].toString();
                        String cDetailTa = (CustDetail.split("!"))[6].toString();
                        String msg = "";
                        if (cDetailTp.equalsIgnoreCase("POS")) {
                            msg = "Congratulations " +  prefUserName() + "! Your Loyalty points have been successful earned from the purchase of your receipt valued at Ksh. " + Constants.roundValue(cDetailTa) + ".";
                        } else {
                            msg = "Redemption Coupon has been updated. Ask Cashier to proceed.";
                        }

                        if (decryptResult.equalsIgnoreCase("00")) {
                            showDetailsPopup(confirmation, msg, true);
                        } else if (decryptResult.equalsIgnoreCase("01")) {
                            showDetailsPopup(confirmation, msg, true);
                        } else if (decryptResult.equalsIgnoreCase("02") || decryptResult.equalsIgnoreCase("03") || decryptResult.equalsIgnoreCase("04")) {
                            showDetailsPopup(confirmation, decryptResultMesg, true);
                        } else if (decryptResult.equalsIgnoreCase("05")) {
                            prefValueClear();
                            showDetailsPopup(confirmation, decryptResultMesg, true);
                        } else if (decryptResult.equalsIgnoreCase("06")) {
                            prefValueClear();
                            showDetailsPopup(confirmation, decryptResultMesg, true);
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
        InsertLoyaltyTrnTask insertLoyaltyTrnTask = new InsertLoyaltyTrnTask();
        insertLoyaltyTrnTask.execute();
    }

    public String prefUserName() {
        loginPref = getActivity().getSharedPreferences("registrationPref", Context.MODE_PRIVATE);
        mLoginEditPrefs = loginPref.edit();
        String shrediuserdetails = loginPref.getString("registerDetails", null);
        if(shrediuserdetails != null) {
            String getUserName = (shrediuserdetails.split("!")[4]).trim();
            return getUserName;
        }
        return null;
    }

    public void prefValueClear(){
        mLoginEditPrefs = loginPref.edit().clear();
        mLoginEditPrefs.commit();
    }

    public void duplicateMessage(Activity activity, String title, String message, final String decrypts) {
        mScannerView.stopCamera();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflaterDecrypt = LayoutInflater.from(activity);
        View mViewDec = inflaterDecrypt.inflate(R.layout.dialog_scan_result, null);
        TextView confirmTitle = (TextView) mViewDec.findViewById(R.id.title);
        TextView messageTv= (TextView) mViewDec.findViewById(R.id.messageTV);
        ImageButton dialogImage=(ImageButton)mViewDec.findViewById(R.id.image);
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
        alertDialogBuilder.setView(mViewDec);
        alertDialogBuilder.show();
    }
}
