/*
 * Base activity whose onCreate, when the device is online, compares UrlActivity.apkVersionCheck
 * with a fixed not-configured message. On a case-insensitive match it shows that message with
 * error code 100 through Constants.toastMessageActivate.
 */
package supermarket.aspire.com.quickmart;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import supermarket.aspire.com.quickmart.utilities.Constants;
import supermarket.aspire.com.quickmart.utilities.NetworkUtil;
import supermarket.aspire.com.quickmart.utilities.UrlActivity;

public class MyBaseActivity extends AppCompatActivity {
    NetworkUtil networkUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkUtil = new NetworkUtil();
        // The null check must come first because equalsIgnoreCase is called on the field itself;
        // offline, no check is made at all.
        if (networkUtil.isNetworkAvailable(this) && UrlActivity.apkVersionCheck!=null) {
            if (UrlActivity.apkVersionCheck.equalsIgnoreCase("The app is not configured, currently not available! Please Contact System Administrator.")) {
                Constants.toastMessageActivate(this, "The app is not configured, currently not available! Please Contact System Administrator." , "Error Code: 100");
            }
        }
    }
}
