/*
 * Stand-in for a phone's launcher, run under Robolectric (the app's host here) by JUnit's runner:
 *   mvn test -Dtest=Launcher [-Dscan="<QR text> <QR text> ..."]
 * It brings the store's services stand-in up, starts the manifest's launcher activity, accepts the
 * permission explainer and grants what it asks, hands each QR text to the Scan tab as the camera
 * would, printing each dialog and pressing its positive button, then shows every tab in turn,
 * printing its texts and saving a PNG of it under target/screens. The tests share its helpers.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import supermarket.aspire.com.quickmart.Fragments.ScanFragment;
import supermarket.aspire.com.quickmart.HomeActivity;
import supermarket.aspire.com.quickmart.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        Dialog explainer = dialog();
        if (explainer != null && explainer.isShowing()) {
            System.out.println("[dialog] " + texts(explainer.getWindow().getDecorView()));
            explainer.findViewById(R.id.acceptTV).performClick();
            grant(activity, PackageManager.PERMISSION_GRANTED);
        }
        for (String qr : System.getProperty("scan", "").trim().split("\\s+")) {
            if (!qr.isEmpty()) {
                System.out.println("[scan] " + qr);
                scan(activity, qr);
                for (int i = 0; i < 5 && dialog() != null && dialog().isShowing(); i++) {
                    System.out.println("[dialog] " + texts(dialog().getWindow().getDecorView()));
                    press(dialog(), DialogInterface.BUTTON_POSITIVE);
                }
            }
        }
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int i = 0; i < HomeActivity.tabLayout.getTabCount(); i++) {
            showTab(i);
            View screen = activity.getWindow().getDecorView();
            String label = ((TextView) HomeActivity.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tabTV)).getText().toString();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            System.out.println("[tab " + label + "] " + texts(screen));
            File png = new File(screens, i + "-" + label.replace(' ', '_') + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[screenshot] " + png.getAbsolutePath());
        }
    }

    /**
     * Brings the services stand-in up, once for the JVM: it is loaded outside Robolectric's
     * sandbox, so that every test and sandbox talks to the one server and its state.
     */
    public static void startServices() throws Exception {
        ClassLoader.getSystemClassLoader().loadClass(StoreServer.class.getName()).getMethod("start").invoke(null);
    }

    /** The last launched activity's controller, to take it through the rest of its life. */
    public static ActivityController<? extends Activity> controller;

    /** Starts the activity the manifest names for the launcher, and lets it settle. */
    public static Activity launch() throws Exception {
        startServices();
        Application app = RuntimeEnvironment.getApplication();
        // A phone has its own ID; Robolectric's has none until one is set.
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Answers the permission request as the system's dialog would, with the given result. */
    public static void grant(Activity activity, int result) throws Exception {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        activity.onRequestPermissionsResult(1, permissions, new int[]{result, result});
        settle();
    }

    /** Runs the main looper until the background tasks have finished and nothing is left. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    public static void showTab(int position) throws InterruptedException {
        HomeActivity.tabLayout.getTabAt(position).select();
        settle();
        // Drawing runs the pager's scroll to the page, as the screen's next frame would.
        View screen = HomeActivity.tabLayout.getRootView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        settle();
    }

    /** Hands the QR text to the Scan tab as the camera and its decoder would. */
    public static void scan(Activity activity, String qr) throws InterruptedException {
        showTab(0);
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScanFragment) {
                ((ScanFragment) fragment).handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
            }
        }
        settle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void press(Dialog dialog, int button) throws InterruptedException {
        ((AlertDialog) dialog).getButton(button).performClick();
        settle();
    }

    /** The texts shown in the view and its children, joined by " | ". */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
