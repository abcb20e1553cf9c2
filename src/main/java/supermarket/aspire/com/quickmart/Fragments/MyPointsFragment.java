/*
 * Shows the signed-in customer's loyalty points balance, fetched from a SOAP service. The fragment
 * sets up its views and starts a fetch once it both has a view and is visible to the user. The
 * loyalty code comes from the stored registration details. An AsyncTask makes the network call off
 * the main thread, then shows the balance with its sign flipped and rounded. It also saves a
 * formatted "last refresh" stamp in its own preferences file. The refresh icon runs the same fetch
 * again.
 */
package supermarket.aspire.com.quickmart.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import supermarket.aspire.com.quickmart.R;
import supermarket.aspire.com.quickmart.utilities.Constants;
import supermarket.aspire.com.quickmart.utilities.NetworkUtil;
import supermarket.aspire.com.quickmart.utilities.UrlActivity;

public class MyPointsFragment extends Fragment implements View.OnClickListener {

    private String LoyaltyCode;
    private TextView tv_mypoints;
    private ImageView iv_refresh;
    private TextView tv_lastUpdate, tv_networkStatus;
    NetworkUtil networkUtil;
    private LinearLayout li_mypoints, no_data_LL;
    private ProgressDialog dialog;
    private RelativeLayout rel_pointsLayout;
    private SharedPreferences pointsPreference;
    SharedPreferences loginPref;
    SharedPreferences.Editor mEditPrefs,mpointsEditPrefs;
    View views;
    /**
     * initComponents runs only when both flags are true. If the fragment is already visible when
     * its view is created, onCreateView calls it. Otherwise setUserVisibleHint calls it later.
     * Each time the fragment becomes visible again with a view, setup and a fetch are repeated.
     */
    private Boolean isVisible = false, isStarted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        views = inflater.inflate(R.layout.fragment_my_points, container, false);
        // This one dialog is shared: the task shows and dismisses it, and onDestroyView closes it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait.");
        isStarted = true;
        if (isVisible && isStarted) {
            initComponents(views);
        }
        return views;
    }

    @Override
    public void onDestroyView() {
        // A request still running must not leave its progress dialog on the closing screen.
        dialog.dismiss();
        super.onDestroyView();
    }

    private void initComponents(View v) {
        networkUtil = new NetworkUtil();
        tv_mypoints = v.findViewById(R.id.tv_mypoints);
        li_mypoints = v.findViewById(R.id.li_mypoints);
        no_data_LL = v.findViewById(R.id.no_data_LL);
        iv_refresh = v.findViewById(R.id.iv_refresh);
        tv_lastUpdate = v.findViewById(R.id.tv_lastUpdate);
        tv_networkStatus = v.findViewById(R.id.tv_networkStatus);
        rel_pointsLayout = v.findViewById(R.id.rel_pointsLayout);

        // Every result area starts hidden, so nothing from an earlier state shows until
        // registration is checked and a fetch ends.
        li_mypoints.setVisibility(View.GONE);
        no_data_LL.setVisibility(View.GONE);
        tv_networkStatus.setVisibility(View.GONE);
        tv_mypoints.setVisibility(View.INVISIBLE);
        rel_pointsLayout.setVisibility(View.GONE);

        iv_refresh.setOnClickListener(this);
        loginPref = getActivity().getSharedPreferences("registrationPref", Context.MODE_PRIVATE);
        mEditPrefs = loginPref.edit();
        String registerDetails = loginPref.getString("registerDetails", null);

        pointsPreference = getActivity().getSharedPreferences("pointsPref", Context.MODE_PRIVATE);
        mpointsEditPrefs = pointsPreference.edit();

        if (registerDetails != null) {

            no_data_LL.setVisibility(View.GONE);
            li_mypoints.setVisibility(View.VISIBLE);

            // registration details are stored "!"-separated; the third field is the loyalty code
            String [] data = registerDetails.trim().split("!");
            // The string must split into at least three fields, or this index throws.
            LoyaltyCode = data[2].trim();
            myPoints();

            // Until the new fetch returns, the stamp saved by the last successful fetch is shown.
            if(pointsPreference.getString("pointsCurrentdates",null)!=null){
                tv_lastUpdate.setText("Last Refresh "+pointsPreference.getString("pointsCurrentdates",null));
            }

        } else {
            li_mypoints.setVisibility(View.GONE);
            no_data_LL.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh:
                myPoints();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // isVisible() is Fragment's own check (added, not hidden, view attached and shown) and
        // differs from the isVisible field set from the hint just above.
        if (isVisible() && isStarted && isVisible) {
            initComponents(views);
        }
    }

    private void myPoints() {
        // When offline, no request is made. The status text replaces the points area, which stays
        // hidden until a later successful fetch.
        if (networkUtil.isNetworkAvailable(getActivity())) {
            new GetSmartGetLoyalCustPointsBal().execute();
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Please check your internet connection", Snackbar.LENGTH_LONG).show();
            tv_networkStatus.setVisibility(View.VISIBLE);
            tv_mypoints.setVisibility(View.INVISIBLE);
            rel_pointsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds an English ordinal suffix from the last digit. 1 gives "1st", 22 gives "22nd", 3 gives
     * "3rd". Anything ending 11–13 in its last two digits, such as 11 or 113, always gets "th".
     */
    public String day(int n) {
        String[] suffixes = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (n % 100) {
            case 11:
            case 12:
            case 13:
                return String.valueOf(n) + "th";
            default:
                return String.valueOf(n) + suffixes[n % 10];
        }
    }

    /**
     * The rule lives in Constants.roundValue, which the statement list shares.
     */
    public String roundValue(String bal) {
        return Constants.roundValue(bal);
    }

    /**
     * This is an inner class, so the task reads the fragment's LoyaltyCode, dialog, views and
     * preference editors directly.
     */
    class GetSmartGetLoyalCustPointsBal extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by the user, so it stays up until onPostExecute runs
            // or onDestroyView closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The blocking SOAP call runs here on a worker thread. A null return means the request
            // failed.
            SmartGetLoyalCustPointsBalWebServiceCall call = new SmartGetLoyalCustPointsBalWebServiceCall();
            return call.getSmartGetLoyal();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The fragment has left its screen, which dismissed the dialog in onDestroyView.
            if (!isAdded()) {
                return;
            }
            if (null != dialog) {
                dialog.dismiss();
            }
            if (s != null) {
                // the service returns the balance with the opposite sign
                String stringBal = null;
                // Worked cases: "-150" drops its first character and becomes "150". "150" becomes
                // "-150". "0" stays "0".
                if(s.contains("-")){
                    stringBal = s.substring(1);
                }
                else if(!s.equalsIgnoreCase("0")){
                    stringBal = "-"+s;
                }
                else {
                    stringBal = "0";
                }
                tv_mypoints.setText(roundValue(stringBal));
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
                String currentDateandTime = sdf.format(new Date());
                // Splitting on "-" gives the day, the month abbreviation, and the year with the
                // time. Parsing the day as an int drops a leading zero, so "03" becomes 3 and then
                // "3rd". The pieces are then rejoined with spaces.
                String [] dateTime = currentDateandTime.split("-");
                int date = Integer.parseInt(dateTime[0]);
                String todaysDate = day(date)+" "+dateTime[1]+" "+dateTime[2];
                mpointsEditPrefs.putString("pointsCurrentdates",todaysDate);
                // apply writes to disk in the background but updates the in-memory value at once.
                // So the read on the next line already returns the new stamp.
                mpointsEditPrefs.apply();
                tv_lastUpdate.setText("Last Refresh "+pointsPreference.getString("pointsCurrentdates",null));

                tv_mypoints.setVisibility(View.VISIBLE);
                rel_pointsLayout.setVisibility(View.VISIBLE);
                tv_networkStatus.setVisibility(View.GONE);

            } else {

                // The points area keeps its previous visibility, and only a short message reports
                // the failure.
                Toast.makeText(getContext(),"System Error!!!",Toast.LENGTH_SHORT).show();

            }
        }

        /**
         * Builds a SOAP 1.1 request. The header holds a UserCredential element with the user name
         * and password kept as statics on UrlActivity. The body is a SmartGetLoyalCustPointsBal
         * element carrying the customer's loyalty code and the fixed app type "APK".
         */
        class SmartGetLoyalCustPointsBalWebServiceCall {
            private static final String SOAP_ACTION = "http://tempuri.org/SmartGetLoyalCustPointsBal";
            private static final String OPERATION_NAME = "SmartGetLoyalCustPointsBal";
            private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
            private static final String SOAP_ADDRESS = "https://api.points.example:167/LoyaltyPointsAPI/LoyaltyPointsAPI.asmx?WSDL";

            public String getSmartGetLoyal() {
                String resTxt = null;

                try {
                    // kxml builds elements by calling createElement on a throwaway Element, and
                    // the returned element is the one used.
                    Element credential = new Element().createElement(WSDL_TARGET_NAMESPACE, "UserCredential");

                    Element userName = new Element().createElement(WSDL_TARGET_NAMESPACE, "userName");
                    userName.addChild(Node.TEXT, UrlActivity.userName);
                    credential.addChild(Node.ELEMENT, userName);

                    Element password = new Element().createElement(WSDL_TARGET_NAMESPACE, "password");
                    password.addChild(Node.TEXT, UrlActivity.password);
                    credential.addChild(Node.ELEMENT, password);

                    SoapObject rpc = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                    SoapObject loyalCustCode = new SoapObject(WSDL_TARGET_NAMESPACE, "LoyalCustCode");
                    loyalCustCode.setInnerText(LoyaltyCode);
                    rpc.addSoapObject(loyalCustCode);

                    SoapObject appType = new SoapObject(WSDL_TARGET_NAMESPACE, "AppType");
                    appType.setInnerText("APK");
                    rpc.addSoapObject(appType);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // The credential element is the only outgoing header.
                    envelope.headerOut = new Element[1];
                    envelope.headerOut[0] = credential;

                    envelope.setOutputSoapObject(rpc);

                    HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);
                    transport.debug = true;

                    transport.call(SOAP_ACTION, envelope);
                    // The response must be a single primitive value. A structured response or a
                    // SOAP fault throws here, and that turns into the null result.
                    resTxt = ((SoapPrimitive) envelope.getResponse()).toString();
                } catch (Exception e) {
                    // any failure leaves the result null
                }
                return resTxt;
            }
        }
    }
}
