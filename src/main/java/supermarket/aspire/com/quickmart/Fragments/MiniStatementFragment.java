/*
 * Shows a loyalty customer's transactions for a date range, fetched from a SOAP web service and
 * listed in a RecyclerView. Setup in initComponents runs only when the view exists and the page is
 * visible to the user. It reads the stored registration string, sets the range to one year back
 * through today, and starts a fetch. Each fetch runs on an AsyncTask: the background step sends
 * the SOAP request, and the UI step parses the JSON array answer into models and switches between
 * the list panel and the no-data panel. A floating button opens a range dialog whose two date
 * fields are filled by the static picker fragments through static EditText fields; its send action
 * fetches again with the chosen range.
 */
package supermarket.aspire.com.quickmart.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import supermarket.aspire.com.quickmart.R;
import supermarket.aspire.com.quickmart.adapter.MiniStatementAdapter;
import supermarket.aspire.com.quickmart.model.MiniStatementModel;
import supermarket.aspire.com.quickmart.utilities.Constants;
import supermarket.aspire.com.quickmart.utilities.NetworkUtil;
import supermarket.aspire.com.quickmart.utilities.UrlActivity;

public class MiniStatementFragment extends Fragment implements View.OnClickListener {

    private LinearLayout no_data_LL, transactionsLL;
    private RecyclerView miniStmtRV;
    /**
     * Created once per view in onCreateView and shared by every fetch started from this fragment;
     * shown in onPreExecute and dismissed in onPostExecute or onDestroyView.
     */
    private ProgressDialog dialog;
    /**
     * One list shared by the task and the adapter: each response clears it and refills it before
     * refreshData hands it to a new adapter.
     */
    private ArrayList<MiniStatementModel> miniStatementModelArrayList;
    private TextView dataRangeTV, msgErrTV;
    SharedPreferences loginPref;
    SharedPreferences.Editor mEditPrefs;
    /**
     * LoyaltyCode and CardNumber are taken from the registration string; currentDateandTime and
     * fromDate hold the default range as dd/MM/yyyy text and are only set in initComponents.
     */
    private String registerDetails, LoyaltyCode, CardNumber, currentDateandTime, fromDate;
    /**
     * Static so the static picker fragments can write the picked date into them; they point at the
     * fields of the most recently opened range dialog.
     */
    public static EditText fromDateET, toDateET;
    private View views;
    /**
     * The two flags let setup run whichever comes last, view creation or the visibility hint,
     * since either may happen first.
     */
    private Boolean isVisible = false, isStarted = false;
    private NetworkUtil networkUtil;

    static {
        // Lets AppCompat load vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = inflater.inflate(R.layout.fragment_mini_stmt, container, false);
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        isStarted = true;

        // Covers the case where the visibility hint arrived before the view was created.
        if (isVisible && isStarted) {
            initComponents(views);
        }

        return views;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;

        // isVisible() is the Fragment's own check that it is added and shown, separate from the
        // isVisible field set from the hint. Setup runs each time the page becomes visible, so
        // returning to it fetches again with the default range.
        if (isVisible() && isStarted && isVisible) {
            initComponents(views);
        }
    }

    @Override
    public void onDestroyView() {
        // A fetch still running must not leave its progress dialog on the closing screen.
        dialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Finds the views, wires the filter button and loads the registration preferences. With no
     * registration it shows a message instead of fetching.
     */
    private void initComponents(View v) {
        miniStmtRV = v.findViewById(R.id.miniStmtRV);
        no_data_LL = v.findViewById(R.id.no_data_LL);
        transactionsLL = v.findViewById(R.id.transactionsLL);
        dataRangeTV = v.findViewById(R.id.dataRangeTV);
        msgErrTV = v.findViewById(R.id.msgErrTV);
        FloatingActionButton filterFB = v.findViewById(R.id.filterFB);
        filterFB.setOnClickListener(this);
        networkUtil = new NetworkUtil();
        loginPref = getActivity().getSharedPreferences("registrationPref", Context.MODE_PRIVATE);
        mEditPrefs = loginPref.edit();
        registerDetails = loginPref.getString("registerDetails", null);

        if (registerDetails != null) {
            // The registration string is split on "!". The third and fourth pieces are taken as
            // loyalty code and card number, so a stored string with fewer than four pieces throws
            // here.
            String data[] = registerDetails.trim().split("!");
            LoyaltyCode = data[2].trim();
            CardNumber = data[3].trim();
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
            currentDateandTime = sdf1.format(new Date());
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
            Calendar cal = Calendar.getInstance();
            // Moving the calendar back one year gives the same day and month of last year as the
            // start of the default range, with today as its end.
            cal.add(Calendar.YEAR, -1);
            fromDate = sdf2.format(new Date(cal.getTimeInMillis()));
            miniStatementModelArrayList = new ArrayList<>();
            dataRangeTV.setText("Transactions from " + Constants.dateChange(fromDate) + " - " + Constants.dateChange(currentDateandTime));
            dataRefresh(fromDate, currentDateandTime);
        } else {
            // No registration was stored, so no fetch is made and only the message panel is shown.
            msgErrTV.setText(getResources().getString(R.string.me_msg));
            transactionsLL.setVisibility(View.GONE);
            no_data_LL.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Starts a fetch only when NetworkUtil reports a connection; otherwise a snackbar is shown and
     * the current list stays as it is. Exceptions from starting the task are only printed.
     */
    private void dataRefresh(String fromDate, String toDate) {
        if (networkUtil.isNetworkAvailable(getActivity())) {
            try {
                GetLoyalCustTrnListing(LoyaltyCode, CardNumber, fromDate, toDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Please check your internet connection", Snackbar.LENGTH_LONG).show();
        }
    }

    private void refreshData() {
        // A non-empty list shows the transactions panel with a fresh adapter over the shared list;
        // otherwise the no-data panel replaces it.
        if (!miniStatementModelArrayList.isEmpty() && miniStatementModelArrayList != null) {
            no_data_LL.setVisibility(View.GONE);
            transactionsLL.setVisibility(View.VISIBLE);
            miniStmtRV.setHasFixedSize(true);
            miniStmtRV.setItemAnimator(null);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            miniStmtRV.setLayoutManager(layoutManager);
            miniStmtRV.setNestedScrollingEnabled(false);
            final MiniStatementAdapter statementAdapter = new MiniStatementAdapter(miniStatementModelArrayList, getActivity());
            miniStmtRV.setAdapter(statementAdapter);
            statementAdapter.notifyDataSetChanged();
        } else {
            transactionsLL.setVisibility(View.GONE);
            no_data_LL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call defines and runs a new task. The date and code parameters are final so the inner
     * WebServiceCall can read them from the worker thread.
     */
    private void GetLoyalCustTrnListing(final String LoyaltyCode, final String cardNumber, final String FromDate, final String ToDate) {
        class GetLoyalCustTrnListingtask extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.setIndeterminate(false);
                // The request cannot be cancelled from the dialog; the dialog goes away in
                // onPostExecute, or in onDestroyView when the page closes first.
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // Runs on the worker thread and returns the raw response text, or null when the
                // call failed.
                return new WebServiceCall().soapResponse();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The fragment has left its screen, which dismissed the dialog in onDestroyView.
                if (!isAdded()) {
                    return;
                }
                if (dialog != null)
                    dialog.dismiss();
                // The list is emptied before parsing, so a failed call or a malformed answer
                // shows the no-data panel and an error toast.
                miniStatementModelArrayList.clear();
                try {
                    if (result != null) {
                        try {
                            // The answer must be a JSON array of objects with TrnDate, TrnType and
                            // RctTotal. A missing key or non-array text throws JSONException, and
                            // the catch below discards any entries already added.
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String trnDate = jsonObject.getString("TrnDate");
                                String trnType = jsonObject.getString("TrnType");
                                String totalAmt = jsonObject.getString("RctTotal");
                                // The service's date text is reformatted by
                                // Constants.dateSerialisation before it is stored in the model.
                                trnDate = Constants.dateSerialisation(trnDate);
                                MiniStatementModel model = new MiniStatementModel(trnDate, trnType, totalAmt);
                                miniStatementModelArrayList.add(model);
                            }
                            refreshData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            miniStatementModelArrayList.clear();
                            refreshData();
                            Toast.makeText(getActivity(), "System Error!!!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        refreshData();
                        Toast.makeText(getActivity(), "System Error!!!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            class WebServiceCall {

                String soapResponse() {
                    // Stays null when any step of the call throws, which onPostExecute reports as
                    // an error.
                    String value = null;
                    try {
                        // Credentials are sent in the SOAP header
                        Element uc = new Element().createElement("http://tempuri.org/", "UserCredential");
                        Element un = new Element().createElement("http://tempuri.org/", "userName");
                        un.addChild(Node.TEXT, UrlActivity.userName);
                        uc.addChild(Node.ELEMENT, un);
                        Element pass = new Element().createElement("http://tempuri.org/", "password");
                        pass.addChild(Node.TEXT, UrlActivity.password);
                        uc.addChild(Node.ELEMENT, pass);

                        // The body holds CompanyCode, LoyaltyCode, FromDate, ToDate and AppType,
                        // in that order. The dates go out exactly as given, dd/MM/yyyy text from
                        // the defaults or from the dialog fields.
                        SoapObject request = new SoapObject("http://tempuri.org/", "GetLoyalCustTrnListing");
                        SoapObject companyCodeObj = new SoapObject("http://tempuri.org/", "CompanyCode");
                        companyCodeObj.setInnerText("0007");
                        request.addSoapObject(companyCodeObj);
                        SoapObject loyaltyCodeObj = new SoapObject("http://tempuri.org/", "LoyaltyCode");
                        loyaltyCodeObj.setInnerText(LoyaltyCode);
                        request.addSoapObject(loyaltyCodeObj);
                        SoapObject fromDateObj = new SoapObject("http://tempuri.org/", "FromDate");
                        fromDateObj.setInnerText(FromDate);
                        request.addSoapObject(fromDateObj);
                        SoapObject toDateObj = new SoapObject("http://tempuri.org/", "ToDate");
                        toDateObj.setInnerText(ToDate);
                        request.addSoapObject(toDateObj);
                        SoapObject appTypeObj = new SoapObject("http://tempuri.org/", "AppType");
                        appTypeObj.setInnerText("APK");
                        request.addSoapObject(appTypeObj);

                        // A SOAP 1.1 envelope whose header holds the single credentials element
                        // built above.
                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.headerOut = new Element[1];
                        envelope.headerOut[0] = uc;
                        envelope.setOutputSoapObject(request);
                        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.loyalty-service.example:167/ASPLoyalty/ASPLoyaltyWs.asmx?WSDL");
                        androidHttpTransport.debug = true;
                        // Blocking network call. The SOAP action is the namespace followed by the
                        // method name.
                        androidHttpTransport.call("http://tempuri.org/GetLoyalCustTrnListing", envelope);
                        // The answer is read as one primitive string holding the JSON text. Any
                        // other response type throws ClassCastException, which the empty catch
                        // turns into a null result.
                        SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                        value = response.toString();

                    } catch (Exception ex) {

                    }
                    return value;
                }
            }
        }
        new GetLoyalCustTrnListingtask().execute();
    }


    /**
     * Only the filter button is handled. Without a registration it shows a toast instead of the
     * range dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filterFB:
                if (registerDetails != null) {
                    filterDialog(getActivity());
                } else
                    Toast.makeText(getActivity(), "You need an Online Loyalty account to continue. Kindly please register.", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Builds the range dialog each time it is opened, prefilled with the default range. Since the
     * send action never updates fromDate or currentDateandTime, reopening shows the defaults
     * again.
     */
    private void filterDialog(final Context context) {
        final Dialog dateRangeDialog = new Dialog(context);
        dateRangeDialog.setContentView(R.layout.dailog_date_range);
        fromDateET = dateRangeDialog.findViewById(R.id.fromDateET);
        toDateET = dateRangeDialog.findViewById(R.id.toDateET);
        toDateET.setText(currentDateandTime);
        fromDateET.setText(fromDate);

        fromDateET.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // DatePickerFragment extends the platform DialogFragment, so it is shown through
                // the activity's framework fragment manager rather than a support one.
                DatePickerFragment fromdate = new DatePickerFragment();
                fromdate.show(getActivity().getFragmentManager(), "Date Picker");
            }
        });
        toDateET.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerFragment1 todate = new DatePickerFragment1();
                todate.show(getActivity().getFragmentManager(), "Date Picker");
            }
        });

        // Copies the window's attributes and widens the dialog to full width, centred; the result
        // is applied after show() at the end of this method.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dateRangeDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dateRangeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // On versions before Lollipop the platform title divider is looked up by name and
        // recoloured.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dateRangeDialog.findViewById(dateRangeDialog.getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null))
                    .setBackgroundColor(context.getResources().getColor(R.color.space_transparent));
        }

        TextView sendReportTV = dateRangeDialog.findViewById(R.id.rp_send_reportTV);
        sendReportTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Updates the range label and fetches with the text of the two fields; the
                // response then replaces the shared list.
                dataRangeTV.setText("Transactions from " + Constants.dateChange(fromDateET.getText().toString()) + " - " + Constants.dateChange(toDateET.getText().toString()));
                dataRefresh(fromDateET.getText().toString(), toDateET.getText().toString());
                dateRangeDialog.dismiss();
            }
        });

        TextView cancelTV = dateRangeDialog.findViewById(R.id.cancelTV);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateRangeDialog.dismiss();
            }
        });
        // The dialog can be closed only through its cancel or send actions, not with back or an
        // outside touch.
        dateRangeDialog.setCancelable(false);
        dateRangeDialog.setCanceledOnTouchOutside(false);
        dateRangeDialog.show();
        dateRangeDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Picker for the start date. The picked value goes into the static fromDateET of the open
     * range dialog.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH) + 1;
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, this, year, month, day);
            dialog.setTitle("From Date");
            // The latest selectable date is one second before the current moment, which keeps
            // future dates out of the picker.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
            return dialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            String sDay, sMnth;
            // DatePicker months are zero-based, so one is added. Day and month are padded to two
            // digits: day 5 with month index 2 gives "05/03/" followed by the year.
            int addOne = month + 1;
            String m = addOne + "";
            String d = day + "";
            sDay = day < 10 ? "0" + day : d;
            sMnth = addOne < 10 ? "0" + addOne : m;
            fromDateET.setText(new StringBuilder().append(sDay).append("/").append(sMnth).append("/").append(year));
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            // Closes the picker without changing the field.
            dialogInterface.dismiss();
        }
    }

    /**
     * Same as DatePickerFragment but titled "To Date" and writing into toDateET.
     */
    public static class DatePickerFragment1 extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH) + 1;
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, this, year, month, day);
            dialog.setTitle("To Date");
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
            return dialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            String sDay, sMnth;
            int addOne = month + 1;
            String m = addOne + "";
            String d = day + "";
            sDay = day < 10 ? "0" + day : d;
            sMnth = addOne < 10 ? "0" + addOne : m;
            // Builds the same dd/MM/yyyy text as the start-date picker, so both fields use the
            // format the request and dateChange receive.
            toDateET.setText(new StringBuilder().append(sDay).append("/").append(sMnth).append("/").append(year));
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            dialogInterface.dismiss();
        }
    }
}
