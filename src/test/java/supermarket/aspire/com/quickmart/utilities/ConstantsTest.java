/*
 * Tests the app's Constants helpers under Robolectric: number rounding, date reformatting, QR
 * decoding, the runtime permission check and the update dialog. The QR cases build their input
 * with Till.qr, so they hold only while Constants reads the Base64, "!"-joined text that Till
 * writes. The permission and dialog tests first start the manifest's launcher activity through
 * Launcher.launch, which also starts StoreServer. They call Launcher.settle after each step, so
 * that posted work and background tasks finish before the shadows are checked.
 */
package supermarket.aspire.com.quickmart.utilities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Launcher.dialog;
import static standin.Launcher.press;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Launcher;
import standin.Till;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void roundValueRoundsToWholeGroupedUnits() {
        // The comma in the expected text assumes a default locale that groups thousands with
        // commas; 1234.567 rounds up to 1235 before grouping.
        assertEquals("1,235", Constants.roundValue("1234.567"));
        assertEquals("0", Constants.roundValue("0"));
    }

    @Test
    public void datesShowAsDayMonthYear() throws Exception {
        assertEquals("16 Dec 2026", Constants.dateChange("16/12/2026"));
        // Text that does not parse as dd/MM/yyyy comes back unchanged instead of throwing.
        assertEquals("not a date", Constants.dateChange("not a date"));
        // The millis are midnight in the JVM's default zone, so "01 Mar 2026" holds only if
        // dateSerialisation formats in that same zone.
        long millis = new SimpleDateFormat("dd/MM/yyyy").parse("01/03/2026").getTime();
        assertEquals("01 Mar 2026", Constants.dateSerialisation("/Date(" + millis + ")/"));
    }

    @Test
    public void qrDecodersReadOnlyTheTillsEncoding() {
        assertEquals("POS!0007!ST1", Constants.decryptQR(Till.qr("POS", "0007", "ST1")));
        // '*' is outside the Base64 alphabet, and a failed decode yields an empty string rather
        // than an exception.
        assertEquals("", Constants.decryptQR("not*base64"));
        assertEquals("", Constants.Decrypts(Till.qr("POS", "0007"), Constants.decryption(new int[]{})));
        // For this input, each letter comes out six places earlier in the alphabet: J to D, K to E
        // and L to F.
        assertEquals("DEF", Constants.decrypt("JKL", 6));
    }

    @Test
    public void permissionsAreRequestedOnlyWhenMissing() throws Exception {
        Activity activity = Launcher.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // With only CAMERA granted, the call returns false and requests just the permission that
        // is still missing.
        assertFalse(Constants.checkAndRequestPermissions(activity));
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        // Kept so that assertSame can show the second call, with both permissions granted, makes
        // no new request.
        Object lastRequest = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Constants.checkAndRequestPermissions(activity));
        assertSame(lastRequest, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aRequiredUpdateCanOnlyBeTakenAnOptionalOneLater() throws Exception {
        Activity activity = Launcher.launch();
        // "true" marks the update as required: the dialog can't be cancelled and its negative
        // button is hidden, which leaves the positive button as the only way out.
        Constants.showForceUpdateDialog(activity, "true");
        Launcher.settle();
        AlertDialog required = (AlertDialog) dialog();
        assertFalse(shadowOf(required).isCancelable());
        assertEquals(View.GONE, required.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(required, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store listing for the app's own package through the market
        // scheme.
        assertEquals("market://details?id=supermarket.aspire.com.quickmart", shadowOf(activity).getNextStartedActivity().getDataString());

        Constants.showForceUpdateDialog(activity, "false");
        Launcher.settle();
        assertTrue(shadowOf(dialog()).isCancelable());
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
    }
}
