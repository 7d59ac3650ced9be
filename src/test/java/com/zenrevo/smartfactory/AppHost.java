package com.zenrevo.smartfactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrevo.smartfactory.activities.OBSUploadService;
import com.zenrevo.smartfactory.activities.SignInActivity;
import com.zenrevo.smartfactory.activities.StartActivity;
import com.zenrevo.smartfactory.api.APIConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.FactoryServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host part that runs the app on this machine: Robolectric is the phone, the replacement
 * server from stubs/ the backends. It does only what Android would: registers OBSUploadService's
 * binder, starts SignInActivity and the activities it starts, and prints what each screen shows.
 * README's start command runs start(); the tests use the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    static FactoryServer server;
    static int port = 0;
    static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /** (Re)starts the server, empty, on one port per run, and points every host setting at it. */
    public static void startServer() throws Exception {
        stopServer();
        server = new FactoryServer(new File("stubs/server-data.json"), port);
        if (port == 0) {
            port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/", "$1"));
            APIConstants.BASEURL = server.url() + "qot/";
            APIConstants.SOTBASEURL = server.url() + "sot/";
            APIConstants.UPLOAD_BASEURL = server.url();
            APIConstants.BLOB_BASEURL = server.url() + "blob/";
            APIConstants.MSGRAPH_BASEURL = server.url() + "graph/";
        }
    }

    public static void stopServer() {
        if (server != null)
            server.stop();
        server = null;
    }

    /** A fresh server, the account the sign-in stand-in signs in, and the upload service's binder. */
    public static void setUp(String account, String name) throws Exception {
        startServer();
        ShadowDialog.reset();
        controllers.clear();
        // FileProvider keeps its roots for the process; each test has its own external storage.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        System.setProperty("adal.account", account);
        System.setProperty("adal.name", name);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, OBSUploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OBSUploadService.class),
                Robolectric.buildService(OBSUploadService.class, intent).create().get().onBind(intent));
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + ", got " + next, next != null
                && next.getComponent().getClassName().equals(expected.getName()));
        return launch(expected, next);
    }

    /** The user comes back to this screen. */
    public static void resume(Activity activity) {
        controllers.get(activity).pause().resume();
        idle();
    }

    /** Signs in afresh through SignInActivity and returns the StartActivity it opens. */
    public static StartActivity signIn(String account, String name) throws Exception {
        setUp(account, name);
        RuntimeEnvironment.getApplication().getSharedPreferences("smartfactory", 0).edit().clear().commit();
        return follow(launch(SignInActivity.class), StartActivity.class);
    }

    /** Taps a tour on StartActivity and returns its home screen. */
    public static <T extends Activity> T openTour(StartActivity start, int tour, Class<T> home) throws Exception {
        tap(start, R.id.mainitems, tour);
        waitFor("the tour's home screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        return follow(start, home);
    }

    /** Clicks row index of a RecyclerView. */
    public static void tap(Activity activity, int listId, int index) {
        RecyclerView list = activity.findViewById(listId);
        list.getChildAt(index).performClick();
        idle();
    }

    /** Answers the activity's permission request with a grant, then picks the picture in the chooser it opens. */
    public static void pickPicture(Activity activity, File picture) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    /** A real JPEG of one colour. */
    public static File jpeg(int color) throws Exception {
        File file = File.createTempFile("picked", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            idle();
        }
    }

    /** The texts a person sees on the screen, and on a dialog over it. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]");
        collect(activity.getWindow().getDecorView(), out);
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
            out.append(" | dialog: ").append(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(" | ").append(((TextView) view).getText());
        else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null)
            out.append(" | ").append(((Spinner) view).getSelectedItem());
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** README's start command: signs in, shows StartActivity, then each tour's home screen. */
    @Test
    public void start() throws Exception {
        setUp(System.getProperty("account", "anna.berg@factory.example"), System.getProperty("name", "Anna Berg"));
        SignInActivity signIn = launch(SignInActivity.class);
        System.out.println(screen(signIn));
        Activity start = follow(signIn, StartActivity.class);
        System.out.println(screen(start));
        for (int tour = 0; tour < 2; tour++) {
            tap(start, R.id.mainitems, tour);
            waitFor("the tour's definitions", () -> shadowOf(start).peekNextStartedActivity() != null
                    || ShadowDialog.getLatestDialog() != null);
            if (shadowOf(start).peekNextStartedActivity() == null) {
                System.out.println(screen(start));
                continue;
            }
            Intent next = shadowOf(start).getNextStartedActivity();
            Activity home = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            System.out.println(screen(home));
        }
    }
}
