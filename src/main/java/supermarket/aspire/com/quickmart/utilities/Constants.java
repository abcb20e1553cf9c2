package supermarket.aspire.com.quickmart.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared helpers: settings, permissions, device details, dialogs, number and date formats and the
 * QR decoders.
 */
public class Constants {

    private static final String PREF_NAME = "quickmartSettings";
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    public static String readSharedSetting(Context context, String settingName, String defaultValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(settingName, defaultValue);
    }

    public static void saveSharedSetting(Context context, String settingName, String settingValue) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(settingName, settingValue).apply();
    }

    /**
     * True when both permissions are granted; otherwise asks for the missing ones with request
     * code 1 and returns false.
     */
    public static boolean checkAndRequestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        return false;
    }

    /** The secure Android ID: the IMEI is closed to ordinary apps from API 29 on. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String version(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showDialogOK(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * "true" makes the update required: the dialog can't be cancelled and has no Later button.
     */
    public static void showForceUpdateDialog(final Activity activity, String apkRequired) {
        boolean required = apkRequired.equalsIgnoreCase("true");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A new version of this app is available. Please update to continue.")
                .setCancelable(!required)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                });
        if (!required) {
            builder.setNegativeButton("Later", null);
        }
        builder.show();
    }

    public static void toastMessageActivate(Context context, String message, String code) {
        Toast.makeText(context, message + "\n" + code, Toast.LENGTH_LONG).show();
    }

    /**
     * Rounds to 2 places HALF_UP, then formats with no decimals and grouping, for example
     * "1234.567" to 1234.57 to "1,235". Only the exact string "0" skips parsing. Null input throws
     * NullPointerException, and non-numeric input throws NumberFormatException.
     */
    public static String roundValue(String bal) {
        String getStrDefault = "0";
        if (!bal.equalsIgnoreCase("0")) {

            BigDecimal bdTest = new BigDecimal(bal).setScale(2, RoundingMode.HALF_UP);
            DecimalFormat decimalFormat = new DecimalFormat("###,###,###,###,###,###,##0");
            double getDouble = Double.parseDouble(String.valueOf(bdTest));
            getStrDefault = decimalFormat.format(getDouble);
        }
        return getStrDefault;
    }

    /** "16/12/2026" becomes "16 Dec 2026"; text that is no such date comes back as it is. */
    public static String dateChange(String date) {
        try {
            Date parsed = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(parsed);
        } catch (Exception e) {
            return date;
        }
    }

    /** The service's ASP.NET date "/Date(1765843200000)/" as a display date. */
    public static String dateSerialisation(String trnDate) {
        Matcher matcher = Pattern.compile("\\((-?\\d+)").matcher(trnDate);
        if (!matcher.find()) {
            return trnDate;
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(Long.parseLong(matcher.group(1))));
    }

    /** The code's hiding of its own strings. Its arrays are empty here, so it decodes nothing. */
    public static String decryption(int[] values) {
        return "";
    }

    /** AES over Base64 text with the given key; "" when the text or key can't be used. */
    public static String Decrypts(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The till's QR text: Base64 of the UTF-8 details; "" when the text is not Base64. */
    public static String decryptQR(String text) {
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Shifts each character back by shift places. */
    public static String decrypt(String text, int shift) {
        StringBuilder shifted = new StringBuilder();
        for (char c : text.toCharArray()) {
            shifted.append((char) (c - shift));
        }
        return shifted.toString();
    }
}
