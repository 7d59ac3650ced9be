package com.zenrevo.smartfactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrevo.smartfactory.activities.OBSUploadService;
import com.zenrevo.smartfactory.activities.SignInActivity;
import com.zenrevo.smartfactory.api.APIConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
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

    /** Starts the server once per run and points every host setting at it. */
    public static void setUp(String account, String name) throws Exception {
        if (server == null) {
            server = new FactoryServer(new File("stubs/server-data.json"), 0);
            APIConstants.BASEURL = server.url() + "qot/";
            APIConstants.SOTBASEURL = server.url() + "sot/";
            APIConstants.UPLOAD_BASEURL = server.url();
            APIConstants.BLOB_BASEURL = server.url() + "blob/";
            APIConstants.MSGRAPH_BASEURL = server.url() + "graph/";
        }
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
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + ", got " + next, next != null
                && next.getComponent().getClassName().equals(expected.getName()));
        return launch(expected, next);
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
        Activity start = follow(signIn, com.zenrevo.smartfactory.activities.StartActivity.class);
        System.out.println(screen(start));
        for (int tour = 0; tour < 2; tour++) {
            android.support.v7.widget.RecyclerView items = start.findViewById(R.id.mainitems);
            items.getChildAt(tour).performClick();
            waitFor("the tour's definitions", () -> shadowOf(start).peekNextStartedActivity() != null
                    || ShadowDialog.getLatestDialog() != null);
            if (shadowOf(start).peekNextStartedActivity() == null) {
                System.out.println(screen(start));
                continue;
            }
            Intent next = shadowOf(start).getNextStartedActivity();
            Activity home = launch(Robolectric.class.getClassLoader().loadClass(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next);
            System.out.println(screen(home));
        }
    }
}
