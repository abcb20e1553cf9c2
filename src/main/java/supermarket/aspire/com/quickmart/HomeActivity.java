/*
 * Hosts the app's main screen: a toolbar over six swipeable tab pages, each backed by a fragment
 * and shown with a custom icon-and-label tab view. On startup it starts crash reporting. On
 * Android 6.0 and later it then either calls the permission check directly or first shows an
 * explanation dialog, depending on a flag kept in shared settings. When the network is up, it runs
 * a background SOAP call that fetches the published APK version and may show an update dialog. The
 * action bar opens a device details dialog that can share the device ID and name, and the back key
 * asks for confirmation before finishing.
 */
package supermarket.aspire.com.quickmart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

import supermarket.aspire.com.quickmart.Fragments.AboutFragment;
import supermarket.aspire.com.quickmart.Fragments.HelpFragment;
import supermarket.aspire.com.quickmart.Fragments.MeFragment;
import supermarket.aspire.com.quickmart.Fragments.MiniStatementFragment;
import supermarket.aspire.com.quickmart.Fragments.MyPointsFragment;
import supermarket.aspire.com.quickmart.Fragments.ScanFragment;
import supermarket.aspire.com.quickmart.utilities.ApiUrl;
import supermarket.aspire.com.quickmart.utilities.Constants;
import supermarket.aspire.com.quickmart.utilities.NetworkUtil;
import supermarket.aspire.com.quickmart.utilities.UrlActivity;

/**
 * Extends the base activity, so the base onCreate's configuration check runs before this screen
 * sets its layout.
 */
public class HomeActivity extends MyBaseActivity {

    /**
     * Holds this activity so anonymous listeners and the inner task classes can use it as a
     * Context or Activity.
     */
    private HomeActivity contex;
    Toolbar toolbar;
    ViewPager viewPager;
    ApiUrl apiUrl;
    /**
     * Hides the base class field of the same name; initComponents assigns this one, and the base
     * class keeps its own instance.
     */
    NetworkUtil networkUtil;
    /**
     * Shared-settings key whose value "true" means the user already accepted the permission
     * explanation dialog, so later launches skip it.
     */
    String PREF_USER_PERMISSION = "user_first_time_permission";
    /**
     * Static, so it refers to the tab strip of whichever HomeActivity most recently ran
     * initComponents and can be reached without an instance.
     */
    public static TabLayout tabLayout;
    ViewPagerAdapter adapter;
    TextView titleToolbarTV;

    // tab icons
    private int[] tabIcons = {
            R.drawable.tab_scan,
            R.drawable.tab_stmt,
            R.drawable.tab_about,
            R.drawable.tab_me,
            R.drawable.tab_help,
            R.drawable.tab_mypoints
    };
    /**
     * Parallel to tabIcons and to the fragment order in createViewPager: index i gives the label
     * of tab i, so all three must keep the same length and order.
     */
    private int[] navLabels = {R.string.scan, R.string.mini_stmt, R.string.about, R.string.me, R.string.help, R.string.mypoint};

    static {
        // Runs once when the class loads, before any instance inflates a layout, so AppCompat can
        // load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs its network and configuration check before this screen's layout
        // is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        contex = this;
        Crashlytics.log(Log.DEBUG, "tag", "message");
        Crashlytics.log("message");
        // The views it looks up exist only after setContentView above, so this call must stay
        // after it.
        initComponents();
    }

    private void initComponents() {
        Fabric.with(contex, new Crashlytics());
        Crashlytics.log("Your log");

        apiUrl = new ApiUrl();
        networkUtil = new NetworkUtil();

        // Runtime permissions exist only from API 23; on older versions neither the dialog nor the
        // permission check runs here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Defaults to "false" when nothing was saved, so a first launch shows the explanation
            // dialog instead of going straight to the permission check.
            String setting = Constants.readSharedSetting(contex, PREF_USER_PERMISSION, "false");
            if (setting != null && setting.equalsIgnoreCase("true")) {
                Constants.checkAndRequestPermissions(contex);
            } else {
                permissionDialog(contex);
            }
        }

        toolbar = findViewById(R.id.toolbar);
        titleToolbarTV = toolbar.findViewById(R.id.titleToolbarTV);
        // Makes the toolbar the action bar, so the items inflated in onCreateOptionsMenu appear in
        // it.
        setSupportActionBar(toolbar);

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.viewpager);
        // The adapter must be attached before setupWithViewPager, since the tabs are built from
        // its pages.
        createViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // Creates one tab per adapter page and keeps tab selection and swiping in step.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setOffscreenPageLimit(0);


        // Must follow setupWithViewPager; before it the tab count is zero and no custom views
        // would be set.
        createTabIcon();

        // The version check runs only when a connection is available; offline launches skip it
        // without any message.
        if (networkUtil.isNetworkAvailable(contex)) {
            versionCheckUser task = new versionCheckUser();
            // Started with no arguments; doInBackground ignores its parameters.
            task.execute();
        }
    }

    /**
     * Dialog Enter Permission
     *
     * @param activity
     */
    public void permissionDialog(Activity activity) {
        final Dialog dialogs = new Dialog(activity);
        dialogs.setContentView(R.layout.popup_permission_information);

        // Copies the current window attributes and widens them to full width, centred; they are
        // applied after show() at the end of the method, once the dialog window is displayed.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogs.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        // A transparent window background leaves only the inflated layout's own drawing visible,
        // without the default dialog frame.
        dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Before Lollipop the platform dialog draws a title divider, so it is looked up by its
        // system id and made transparent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int dividerId = dialogs.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialogs.findViewById(dividerId);
            divider.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        }
        TextView acceptTV = dialogs.findViewById(R.id.acceptTV);
        acceptTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                // Saved before the request, so the explanation is not shown again on later
                // launches even if the user then denies the permissions.
                Constants.saveSharedSetting(contex, PREF_USER_PERMISSION, "true");
                Constants.checkAndRequestPermissions(contex);
            }
        });

        // Neither back nor an outside touch closes it, so the accept button is the only way out
        // and always leads to the permission check.
        dialogs.setCancelable(false);
        dialogs.setCanceledOnTouchOutside(false);
        dialogs.show();
        dialogs.getWindow().setAttributes(layoutParams);
    }

    public void createTabIcon() {

        // One pass per tab; with six pages and six entries in each array, i indexes tabIcons and
        // navLabels in step.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Inflated without a parent; the tab gives it layout parameters when it becomes the
            // custom view.
            LinearLayout tabOne = (LinearLayout) LayoutInflater.from(contex).inflate(R.layout.tab_view, null);

            TextView tabTitles = tabOne.findViewById(R.id.tabTV);
            ImageView imgvwIcons = tabOne.findViewById(R.id.tabIV);

            tabTitles.setText(getResources().getString(navLabels[i]));

            imgvwIcons.setImageResource(tabIcons[i]);

            tabLayout.getTabAt(i).setCustomView(tabOne);
        }
    }

    /**
     * The order of addFrag calls fixes the tab order: position 0 is ScanFragment, shown with
     * tabIcons[0] and navLabels[0]. Titles are empty because each tab's label comes from its
     * custom view.
     */
    private void createViewPager(ViewPager viewPager) {
        FragmentManager fragmentManagers = getSupportFragmentManager();
        adapter = new ViewPagerAdapter(fragmentManagers);
        adapter.addFrag(new ScanFragment(), "");
        adapter.addFrag(new MiniStatementFragment(), "");
        adapter.addFrag(new AboutFragment(), "");
        adapter.addFrag(new MeFragment(), "");
        adapter.addFrag(new HelpFragment(), "");
        adapter.addFrag(new MyPointsFragment(), "");
        viewPager.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {

        // Back never finishes the activity directly; the confirmation dialog decides.
        exitByBackKey();
    }

    /**
     * create an action bar button
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Handle action bar button click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_device_details) {
            // On API 23 and later the dialog opens only when Constants.checkAndRequestPermissions
            // returns true; otherwise this tap shows nothing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (Constants.checkAndRequestPermissions(contex)) {
                    deviceInfoDialog(contex);
                }
            } else {
                deviceInfoDialog(contex);
            }

            // The item counts as handled whether or not the dialog was shown.
            return true;
        }

        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a full-width, centred dialog like permissionDialog, fills it with device ID, device
     * name and app version from Constants, and wires three controls: share sends a plain-text
     * chooser then dismisses, while cancel and close only dismiss.
     */
    public void deviceInfoDialog(Context context) {
        final Dialog addDeviceDialog = new Dialog(context);
        addDeviceDialog.setContentView(R.layout.dialog_device);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(addDeviceDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        addDeviceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int dividerId = addDeviceDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = addDeviceDialog.findViewById(dividerId);
            // Same pre-Lollipop divider treatment as permissionDialog, here using a different
            // transparent colour resource.
            divider.setBackgroundColor(context.getResources().getColor(R.color.space_transparent));
        }

        TextView shareBT = addDeviceDialog.findViewById(R.id.shareBT);
        TextView deviceIdTV = addDeviceDialog.findViewById(R.id.deviceIdTV);
        TextView deviceNameTV = addDeviceDialog.findViewById(R.id.deviceNameTv);
        TextView versionTV = addDeviceDialog.findViewById(R.id.versionTV);
        ImageView closeLL = addDeviceDialog.findViewById(R.id.closeLL);


        // Uses the activity field rather than the context parameter; from onOptionsItemSelected
        // both are this activity.
        deviceIdTV.setText("Device ID : " + Constants.getDeviceId(contex));
        deviceNameTV.setText("Device Name : " + Constants.getDeviceName() + "\n");
        versionTV.setText("Android Edition V." + Constants.version(contex));
        shareBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Builds three lines: the app name, the device ID and the device name, with no
                // newline after the last one.
                String sharetext = "Attention : " + getResources().getString(R.string.loyalty_app) + "\n" + "Device ID : " + Constants.getDeviceId(contex) + "\n"

                        + "Device Name : " + Constants.getDeviceName();
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Device ID");
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharetext);
                // The chooser lets the user pick the target app; the dialog is dismissed right
                // after the chooser starts.
                startActivity(Intent.createChooser(sendIntent, "Share via"));
                addDeviceDialog.dismiss();
            }
        });

        TextView cancelBT = addDeviceDialog.findViewById(R.id.cancelBT);
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addDeviceDialog.dismiss();
            }
        });

        closeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDeviceDialog.dismiss();
            }
        });

        // Only the share, cancel and close controls can dismiss this dialog.
        addDeviceDialog.setCancelable(false);
        addDeviceDialog.setCanceledOnTouchOutside(false);
        addDeviceDialog.show();
        addDeviceDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Keeps pages and titles in two parallel lists; addFrag appends to both, so position i means
     * the same page in getItem and getPageTitle. FragmentPagerAdapter keeps fragments it has
     * created in the fragment manager and calls getItem only for pages not already there.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Equals the number of addFrag calls, six here, which sets how many tabs
            // setupWithViewPager creates.
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns "" for every page here, so the tab's own text stays empty and the custom
            // view supplies the label.
            return mFragmentTitleList.get(position);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Only request code 1 is handled; any other result is ignored.
        if (requestCode == 1) {
            // Both permissions start as granted, so one that was not part of this request counts
            // as granted. For example, if only CAMERA was asked for and denied, the map holds
            // CAMERA denied and READ_PHONE_STATE granted, and the denied branch runs.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Initial
            perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

            // Fill with results
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for CAMERA and READ_PHONE_STATE
                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

                        && perms.get(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        ) {
                    // All Permissions Granted
                } else {
                    // Permission Denied
                    if (ActivityCompat.shouldShowRequestPermissionRationale(contex, android.Manifest.permission.CAMERA)

                            || ActivityCompat.shouldShowRequestPermissionRationale(contex, android.Manifest.permission.READ_PHONE_STATE)
                            ) {
                        // The same settings prompt is shown whether or not the platform would
                        // offer a rationale.
                        messagePermission();
                    } else {
                        messagePermission();
                    }
                }
            }
        }
    }

    /**
     * Shows a message whose positive button opens this app's system settings page. The negative
     * button dismisses, finishes the activity and, through finishAffinity, closes the activities
     * below it with the same affinity.
     */
    public void messagePermission() {
        Constants.showDialogOK(contex,
                "Please allow required permission to continue with this application.",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The "package:" URI points the settings screen at this app's own
                                // details page.
                                contex.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + contex.getPackageName())));
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                contex.finish();
                                contex.setResult(Activity.RESULT_CANCELED);
                                contex.finishAffinity();
                                break;
                        }
                    }
                });
    }

    /**
     * Builds a non-cancelable yes/no dialog: "No" only cancels it and "Yes" finishes the activity.
     * The button colours are set after show() because AlertDialog creates its buttons only when
     * the dialog is first shown.
     */
    public void exitByBackKey() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(contex);

        // Setting Dialog Message
        alertDialog
                .setMessage("Do you want to exit from Online Loyalty App?");
        alertDialog.setCancelable(false);

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                                final int which) {
                dialog.cancel();
            }
        });

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog alert11 = alertDialog.create();
        alert11.show();

        Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.colorPrimary));

        Button pbutton = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Runs the SOAP call off the main thread and handles the reply on it. The reply is read as a
     * JSON array whose objects carry string fields APKVersion and APKRequired. A null reply, from
     * a failed call, does nothing, and a JSONException stops the remaining entries.
     */
    public class versionCheckUser extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, since Android rejects network calls on the main thread.
            return new VersionCheckUserWebServiceCall().VersionCheckUser();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response != null) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);
                        String APKVersion = c.getString("APKVersion");
                        String APKRequired = c.getString("APKRequired");

                        // Reads the installed versionCode to compare against each entry.
                        PackageManager manager = getPackageManager();
                        PackageInfo info = null;
                        try {
                            info = manager.getPackageInfo(getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        String version = String.valueOf(info.versionCode);

                        // An update dialog is shown only when APKRequired is "true" or "false"
                        // (any case) and the published version is higher. For example, APKVersion
                        // "12" against versionCode 10 with "false" shows the dialog with "false";
                        // any other flag value shows nothing.
                        if(APKRequired.equalsIgnoreCase("false")){
                            if(Integer.parseInt(APKVersion)> Integer.parseInt(version)){
                                Constants.showForceUpdateDialog(contex, APKRequired);
                            }
                        }else if(APKRequired.equalsIgnoreCase("true")){
                            if(Integer.parseInt(APKVersion)> Integer.parseInt(version)){
                                Constants.showForceUpdateDialog(contex, APKRequired);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

        }
    }

    /**
     * Sends a SOAP 1.1 GetAPKVersion request carrying an APKType value from a string resource. The
     * envelope has a UserCredential header with userName and password taken from UrlActivity, and
     * is posted to UrlActivity.apkVersionCheck. The result comes back as a string, or null on any
     * exception.
     */
    public class VersionCheckUserWebServiceCall {


        public String VersionCheckUser() {
            String response = null;

            try {
                // The header and its children use the same namespace as the request body.
                Element CredHeader = new Element().createElement("http://tempuri.org/", "UserCredential");

                Element UserNameEl = new Element().createElement("http://tempuri.org/", "userName");
                UserNameEl.addChild(Node.TEXT, UrlActivity.apkVersionUserName);
                CredHeader.addChild(Node.ELEMENT, UserNameEl);

                Element PasswordEl = new Element().createElement("http://tempuri.org/", "password");
                PasswordEl.addChild(Node.TEXT, UrlActivity.apkVersionPassword);
                CredHeader.addChild(Node.ELEMENT, PasswordEl);

                SoapObject request = new SoapObject("http://tempuri.org/", "GetAPKVersion");
                SoapObject apkType = new SoapObject("http://tempuri.org/", "APKType");
                apkType.setInnerText(getResources().getString(R.string.apk_version_check_name));
                request.addSoapObject(apkType);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // The credential header is the only outgoing header.
                envelope.headerOut = new Element[1];
                envelope.headerOut[0] = CredHeader;
                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE(UrlActivity.apkVersionCheck);
                httpTransport.debug = true;    // Debugging purposes to see the xml generated and received
                // The SOAPAction value is the namespace followed by the method name.
                httpTransport.call("http://tempuri.org/GetAPKVersion", envelope);
                // Get the response...
                SoapPrimitive resultString = (SoapPrimitive) envelope.getResponse();
                response = resultString.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

    }
}
