/*
 * Drives HomeActivity under Robolectric through its tabs, its first-run permission flow, the
 * device details menu and the back key. Each test starts from Launcher.launch() and reads results
 * through Launcher.dialog() and texts(). Permission state carries between launches in the shared
 * setting user_first_time_permission, which decides whether the explainer dialog appears. The
 * second launch in the permission test depends on that saved setting.
 */
package supermarket.aspire.com.quickmart;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Launcher.dialog;
import static standin.Launcher.launch;
import static standin.Launcher.press;
import static standin.Launcher.texts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Launcher;
import supermarket.aspire.com.quickmart.fonts.FontCache;
import supermarket.aspire.com.quickmart.utilities.Constants;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Checks the six tabs in order, their custom label views and the font each label uses, then
     * opens the About and Help pages by index.
     */
    @Test
    public void startsIntoSixLabelledTabsInTheirFonts() throws Exception {
        HomeActivity activity = (HomeActivity) launch();
        String[] labels = {"Scan", "Mini Statement", "About", "Me", "Help", "My Points"};
        assertEquals(labels.length, HomeActivity.tabLayout.getTabCount());
        for (int i = 0; i < labels.length; i++) {
            TextView label = HomeActivity.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tabTV);
            assertEquals(labels[i], label.getText().toString());
            // assertSame holds only if FontCache hands back the same Typeface object for the same
            // font name, not an equal copy.
            assertSame(FontCache.getTypeface("segoe_ui_normal.TTF", activity), label.getTypeface());
        }
        // No service address is configured in this run, so launching is expected to toast the
        // not-configured message.
        assertEquals("The app is not configured, currently not available! Please Contact System Administrator.\nError Code: 100",
                ShadowToast.getTextOfLatestToast());
        // Indexes 2 and 4 match "About" and "Help" in the labels array above.
        Launcher.showTab(2);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.about_text)));
        Launcher.showTab(4);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.help_text)));
    }

    /**
     * Follows the first launch: accepting the explainer asks for both permissions, and a denial
     * offers the app's settings page. A second launch skips the explainer, and cancelling after a
     * denial closes the activity.
     */
    @Test
    public void permissionsAreExplainedOnceThenRequestedAndADenialAsksAgain() throws Exception {
        HomeActivity activity = (HomeActivity) launch();
        Dialog explainer = dialog();
        explainer.findViewById(R.id.acceptTV).performClick();
        assertFalse(explainer.isShowing());
        // Accepting stores "true" under user_first_time_permission, which is what keeps the
        // explainer away on the next launch.
        assertEquals("true", Constants.readSharedSetting(activity, "user_first_time_permission", "false"));
        // Request code 1 and the CAMERA then READ_PHONE_STATE order come from
        // Constants.checkAndRequestPermissions.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{CAMERA, READ_PHONE_STATE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        Launcher.grant(activity, PackageManager.PERMISSION_DENIED);
        Launcher.settle();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Please allow required permission to continue with this application."));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:supermarket.aspire.com.quickmart", settings.getDataString());

        // The setting saved above persists, so this launch shows the denial dialog without
        // acceptTV and requests the permissions straight away.
        HomeActivity again = (HomeActivity) launch();
        assertNull(dialog().findViewById(R.id.acceptTV));
        assertEquals(1, shadowOf(again).getLastRequestedPermission().requestCode);
        Launcher.grant(again, PackageManager.PERMISSION_DENIED);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
    }

    /**
     * The device details menu needs both permissions. Without them it only repeats the request and
     * leaves the explainer up; once both are granted it shows the ID and name, which can be shared
     * or dismissed.
     */
    @Test
    public void deviceDetailsNeedPermissionsThenShareOrClose() throws Exception {
        // Fixes ANDROID_ID so the ID that Constants.getDeviceId reads can be matched exactly.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        HomeActivity activity = (HomeActivity) launch();
        Dialog explainer = dialog();
        shadowOf(activity).clickMenuItem(R.id.action_device_details);
        // assertSame confirms that no new dialog opened in place of the explainer.
        assertSame(explainer, dialog());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Granting at the application level makes checkAndRequestPermissions return true on the
        // next click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_PHONE_STATE);
        shadowOf(activity).clickMenuItem(R.id.action_device_details);
        Launcher.settle();
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        assertEquals("Device ID : a1b2c3 | Device Name : " + deviceName + "  | Android Edition V.1.0 | Cancel | Share | ",
                texts(dialog().getWindow().getDecorView()));
        dialog().findViewById(R.id.shareBT).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text repeats the ID and name on separate lines under a fixed heading.
        assertEquals("Attention : Online Loyalty App\nDevice ID : a1b2c3\nDevice Name : " + deviceName,
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog().isShowing());

        // Both the Cancel button and the close area must dismiss the dialog; each pass reopens it
        // first.
        for (int button : new int[]{R.id.cancelBT, R.id.closeLL}) {
            shadowOf(activity).clickMenuItem(R.id.action_device_details);
            dialog().findViewById(button).performClick();
            assertFalse(dialog().isShowing());
        }
    }

    /**
     * Back opens a confirmation: the negative button keeps the activity, and the positive one
     * finishes it.
     */
    @Test
    public void backKeyAsksBeforeClosing() throws Exception {
        HomeActivity activity = (HomeActivity) launch();
        activity.onBackPressed();
        Launcher.settle();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Do you want to exit from Online Loyalty App?"));
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
