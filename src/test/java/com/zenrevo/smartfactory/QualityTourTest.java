/*
 * Robolectric tests that drive the quality tour against the stub server that AppHost starts. Each
 * test signs in afresh, opens the first tour's HomeActivity and then works the add, list and watch
 * screens. The app's local queue links these steps: adding or closing writes JSON under the
 * localobs preference, and the tests expect resuming HomeActivity to upload it. An empty localobs
 * counts as done. The report and stored helpers talk to the server through the app's own APIClient
 * interface, so a test can seed or inspect server data without the UI. Native graphics mode makes
 * pictures really encode and decode.
 */
package com.zenrevo.smartfactory;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.smartfactory.activities.AddObservation;
import com.zenrevo.smartfactory.activities.HomeActivity;
import com.zenrevo.smartfactory.activities.ViewObservationsList;
import com.zenrevo.smartfactory.activities.WatchObservation;
import com.zenrevo.smartfactory.api.APIClient;
import com.zenrevo.smartfactory.api.APIInterface;
import com.zenrevo.smartfactory.api.APISOTInterface;
import com.zenrevo.smartfactory.api.Api;
import com.zenrevo.smartfactory.model.AddObservationData;
import com.zenrevo.smartfactory.model.ObservationData;
import com.zenrevo.smartfactory.utilities.ImageManager;
import com.zenrevo.smartfactory.utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import okio.Buffer;
import retrofit2.Call;
import retrofit2.Retrofit;

import static com.zenrevo.smartfactory.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Quality home, adding, background upload, the list, and closing an observation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QualityTourTest {
    /**
     * Account used to sign in, and passed as the responsible id where a test wants the signed-in
     * user to be responsible.
     */
    static final String ANNA = "anna.berg@factory.example";

    /**
     * Each call signs in afresh. AppHost.setUp restarts the server empty and the preferences are
     * cleared, so no test sees another's observations.
     */
    HomeActivity home() throws Exception {
        return openTour(signIn(ANNA, "Anna Berg"), 0, HomeActivity.class);
    }

    /**
     * follow fails the test unless the activity HomeActivity started next is AddObservation.
     */
    AddObservation addScreen(HomeActivity home) throws Exception {
        home.findViewById(R.id.addobsfrom).performClick();
        return follow(home, AddObservation.class);
    }

    /**
     * Joins every adapter item with commas, not just the selected one, so an assertion sees the
     * whole choice list.
     */
    static String spinner(android.app.Activity a, int id) {
        AppCompatSpinner spinner = a.findViewById(id);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            items.append(i == 0 ? "" : ",").append(spinner.getAdapter().getItem(i));
        return items.toString();
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Reports an observation through the app's own API client, as the upload does. */
    static void report(String subject, String factoryRef, String respid, String beforesnap) throws Exception {
        // Builds the payload the upload sends. Place, details (with a trailing newline), type,
        // severity and status are fixed; subject, factory, responsible and picture name vary per
        // call.
        AddObservationData data = new AddObservationData();
        AddObservationData.SaveObj obj = data.new SaveObj();
        obj.setSubject(subject);
        obj.setPlace("Line 1");
        obj.setDetails("Oil on the floor\n");
        obj.setObstype("quality");
        obj.setFactory_ref(factoryRef);
        obj.setRespid(respid);
        obj.setSeverity("S3");
        obj.setStatus("open");
        obj.setBeforesnap(beforesnap);
        obj.setDateofobs(System.currentTimeMillis());
        data.setSaveObj(obj);
        // The web_key comes from the signed-in definition data, so this works only after home()
        // has signed in.
        data.setWeb_key(Utils.getGlobalModel().getDefinitionData().getWeb_key());
        // Any answer but 200 fails here, so a seeding error shows at this point rather than as a
        // missing row later.
        assertEquals(200, APIClient.getAPIInterface().addObservation("application/json", "*/*", data).execute().code());
    }

    static ObservationData.Data[] serverObservations() throws Exception {
        return stored(APIClient.getAPIInterface(), Utils.getGlobalModel().getDefinitionData().getWeb_key());
    }

    /** What the backend behind api holds, asked through the app's own client. */
    static ObservationData.Data[] stored(com.zenrevo.smartfactory.api.APIInterface api, String webKey) throws Exception {
        com.zenrevo.smartfactory.model.GetObservationsData query = new com.zenrevo.smartfactory.model.GetObservationsData();
        query.setWeb_key(webKey);
        // A null data array becomes an empty one, so callers can read its length even when the
        // server holds nothing.
        ObservationData data = api.getObservations("application/json", "*/*", query).execute().body();
        return data.getData() == null ? new ObservationData.Data[0] : data.getData();
    }

    static void waitForUpload() throws Exception {
        // readStringPref gives "" both for a cleared key and for one never written, so either
        // state ends the wait.
        waitFor("the upload queue to empty", () -> Utils.readStringPref("localobs").isEmpty());
    }

    @Test
    public void addedObservationIsQueuedThenUploadedWithItsPictureFromHome() throws Exception {
        HomeActivity home = home();
        AddObservation add = addScreen(home);
        // The expected lists and the preset responsible come from the stub server definitions
        // loaded at sign-in.
        assertEquals("Vasteras,Ludvika", spinner(add, R.id.locspinner));
        assertEquals("Motors,Drives", spinner(add, R.id.factoryspinner));
        assertEquals("lars.holm@factory.example", ((TextView) add.findViewById(R.id.assignVal)).getText().toString());

        // Adding with empty fields is refused with a toast before anything is queued. The subject
        // is checked before the picture, which fixes the order of the two refusals.
        add.findViewById(R.id.addabove).performClick();
        assertEquals("Please Add Subject", ShadowToast.getTextOfLatestToast());
        type(add, R.id.subjectvalue, "Oil leak");
        type(add, R.id.placevalue, "Line 1");
        type(add, R.id.observationdesc, "Oil on the floor");
        add.findViewById(R.id.addabove).performClick();
        assertEquals("Please Add Picture", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.addbeforeimagetake).performClick();
        // pickPicture grants the permission and answers the chooser; the picked file is a red
        // 1000x500 JPEG.
        pickPicture(add, jpeg(Color.RED));
        add.findViewById(R.id.addabove).performClick();
        // On success the add screen finishes, and the observation sits only in the local queue;
        // nothing has reached the server yet.
        assertTrue(add.isFinishing());
        assertTrue(Utils.readStringPref("localobs").contains("Oil leak"));

        // Resuming home starts the upload.
        resume(home);
        waitForUpload();
        ObservationData.Data[] stored = serverObservations();
        assertEquals(1, stored.length);
        // Factory and responsible come from the spinner defaults, and the stored details end in a
        // newline even though the typed text did not.
        assertEquals("F-VA1", stored[0].getFactory_ref());
        assertEquals("lars.holm@factory.example", stored[0].getRespid());
        assertEquals("Oil on the floor\n", stored[0].getDetails().getdetails());
        // The picture name starts with a prefix built from the subject, with the space turned into
        // an underscore. Fetching and decoding it from the blob path proves the bytes were really
        // uploaded.
        assertTrue(stored[0].getBeforesnap().startsWith("ABB_OBS_Oil_leak_"));
        java.net.URL url = new java.net.URL(com.zenrevo.smartfactory.api.APIConstants.BLOB_BASEURL + stored[0].getBeforesnap());
        assertNotNull(android.graphics.BitmapFactory.decodeStream(url.openStream()));
    }

    /** Fills in the add screen and adds, which queues the observation. */
    void queue(HomeActivity home, String subject) throws Exception {
        AddObservation add = addScreen(home);
        type(add, R.id.subjectvalue, subject);
        type(add, R.id.placevalue, "Line 1");
        type(add, R.id.observationdesc, "Oil on the floor");
        add.findViewById(R.id.addbeforeimagetake).performClick();
        pickPicture(add, jpeg(Color.RED));
        add.findViewById(R.id.addabove).performClick();
    }

    @Test
    public void queuedObservationsUploadOnceEachWhenHomeResumesMidUpload() throws Exception {
        HomeActivity home = home();
        // Both observations are queued before any upload, so a single resume has two to send.
        queue(home, "Oil leak");
        queue(home, "Loose cable");
        resume(home);
        // the first add has reached the server and its answer waits: the user comes back home
        long deadline = System.currentTimeMillis() + 10000;
        // Polls the server directly until the first add lands. The extra 100 ms keeps that upload
        // waiting on its answer while home resumes a second time.
        while (serverObservations().length == 0 && System.currentTimeMillis() < deadline)
            Thread.sleep(10);
        Thread.sleep(100);
        resume(home);
        waitForUpload();
        // Exactly two rows means the second resume, arriving mid-upload, sent neither queued
        // observation twice.
        assertEquals(2, serverObservations().length);
    }

    @Test
    public void locationChangeRegroupsFactoriesAndFallsBackToTheGlobalResponsible() throws Exception {
        AddObservation add = addScreen(home());
        ((AppCompatSpinner) add.findViewById(R.id.locspinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("Transformers", spinner(add, R.id.factoryspinner));
        // The second location has no responsible of its own here, so the fallback shows, and it
        // equals the signed-in account.
        assertEquals(ANNA, ((TextView) add.findViewById(R.id.assignVal)).getText().toString());
    }

    @Test
    public void pastDueDateIsRefusedAndTodayAccepted() throws Exception {
        AddObservation add = addScreen(home());
        add.findViewById(R.id.duedate).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // onDateSet is called directly with a null picker, so the screen must not read the picker
        // argument. Yesterday is refused and leaves the field empty.
        add.onDateSet((DatePicker) null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals("Invalid date, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) add.findViewById(R.id.duedate)).getText().toString());
        // Moving forward one day gives today, which is accepted and shown as dd/MM/yyyy; the check
        // therefore compares whole days, not times.
        day.add(Calendar.DAY_OF_MONTH, 1);
        add.onDateSet((DatePicker) null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(day.getTime()),
                ((TextView) add.findViewById(R.id.duedate)).getText().toString());
    }

    @Test
    public void offlineObservationIsSavedAndTheCapturedDialogShown() throws Exception {
        AddObservation add = addScreen(home());
        type(add, R.id.subjectvalue, "Loose cable");
        type(add, R.id.placevalue, "Bay 4");
        type(add, R.id.observationdesc, "Cable across the aisle");
        add.findViewById(R.id.addbeforeimagetake).performClick();
        pickPicture(add, jpeg(Color.BLUE));
        // With no active network, Utils.isNetworkAvailable returns false for the add click that
        // follows.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        add.findViewById(R.id.addabove).performClick();
        idle();
        // Offline, the screen stays open and shows a dialog instead of finishing, yet the
        // observation is still queued.
        assertTrue(screen(add), screen(add).contains("Observation captured , Observation Will Be Added To List When Internet Available"));
        assertFalse(add.isFinishing());
        assertTrue(Utils.readStringPref("localobs").contains("Loose cable"));
    }

    @Test
    public void listGroupsByFactoryWithCountsExpandsAndRefreshes() throws Exception {
        HomeActivity home = home();
        // The factory refs cover exact case, lowercase, a second factory and an unknown ref.
        // Lowercase f-va1 still groups under the first factory, and the unknown ref is left out.
        report("Oil leak", "F-VA1", ANNA, "a.jpg");
        report("Dust", "f-va1", ANNA, "b.jpg");
        report("Noise", "F-LU1", ANNA, "c.jpg");
        report("Unknown factory", "F-XX", ANNA, "d.jpg");
        home.findViewById(R.id.viewobs).performClick();
        ViewObservationsList list = follow(home, ViewObservationsList.class);
        waitFor("the list", () -> screen(list).contains("Vasteras :: Motors"));
        String shown = screen(list);
        // Each group shows location :: factory and its open count. Only the first group starts
        // expanded, so its subjects show and the second group's do not.
        assertTrue(shown, shown.contains("Vasteras :: Motors | Observations : 2 open | Oil leak | Dust | Ludvika :: Transformers | Observations : 1 open"));
        assertFalse(shown, shown.contains("Noise") || shown.contains("Unknown factory"));

        // The rows run header, two observations, header, so row 3 is the second group's header,
        // and tapping it shows that group's single observation.
        tap(list, R.id.observation_list, 3);
        assertTrue(screen(list), screen(list).contains("Observations : 1 open | Noise"));

        // Closes a stored observation through the API rather than the UI, then resyncs; the group
        // counts must split into open and close.
        AddObservationData close = new AddObservationData();
        close.setSaveObj(close.new SaveObj());
        close.getSaveObj().setObsid(serverObservations()[1].getObsid());
        close.getSaveObj().setStatus("close");
        close.setWeb_key(Utils.getGlobalModel().getDefinitionData().getWeb_key());
        APIClient.getAPIInterface().updateObservation("application/json", "*/*", close).execute();
        list.syncObservations();
        waitFor("the refreshed counts", () -> screen(list).contains("Observations : 1 open, 1 close"));
    }

    @Test
    public void emptyListShowsNoRecordsAndErrorsOfferRetry() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.viewobs).performClick();
        ViewObservationsList list = follow(home, ViewObservationsList.class);
        waitFor("the empty list", () -> screen(list).contains("No Records Found"));
        // Restarting the server while signed in makes the next sync fail, which raises the error
        // dialog with its Retry button.
        startServer();
        list.syncObservations();
        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(screen(list).contains("Error in loading data. Please try after Again"));

        // cancelled with the back key, the alert comes again on a transport failure
        dialog.cancel();
        // With the server stopped the request cannot connect, which takes the transport-failure
        // path.
        stopServer();
        list.syncObservations();
        // A dialog other than the cancelled one proves the alert was raised again.
        waitFor("the alert after a transport failure", () -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Retry", again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Retry, then the user leaves before it fails: no alert on the closed screen
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing right after Retry leaves that request to fail while the screen is closing.
        list.finish();
        idle();
        // The loading image turning GONE marks the failed retry as handled.
        waitFor("the failed retry", () -> list.findViewById(R.id.observeimage).getVisibility() == android.view.View.GONE);
        // The latest dialog is still the earlier one, so no new alert was raised.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pullToRefreshOfflineStopsTheSpinner() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.viewobs).performClick();
        ViewObservationsList list = follow(home, ViewObservationsList.class);
        waitFor("the empty list", () -> screen(list).contains("No Records Found")
                && list.findViewById(R.id.observeimage).getVisibility() == android.view.View.GONE);
        android.support.v4.widget.SwipeRefreshLayout refresh = list.findViewById(R.id.obsrefresh);
        // Refreshing is set by hand to stand for a pull. Offline, syncObservations must clear it
        // at once, with no wait or idle.
        refresh.setRefreshing(true);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.syncObservations();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void responsibleUserClosesWithAnAfterPicture() throws Exception {
        HomeActivity home = home();
        File picture = jpeg(Color.GREEN);
        // The before picture is stored under a known name first, so the watch screen has a real
        // image to load.
        ImageManager.UploadImageToBlob(new FileInputStream(picture), (int) picture.length(), "before.jpg");
        report("Oil leak", "F-VA1", ANNA, "before.jpg");
        home.findViewById(R.id.viewobs).performClick();
        ViewObservationsList list = follow(home, ViewObservationsList.class);
        waitFor("the list", () -> screen(list).contains("Oil leak"));
        // Row 1 is the first observation under its group header.
        tap(list, R.id.observation_list, 1);
        WatchObservation watch = follow(list, WatchObservation.class);
        String shown = screen(watch);
        assertTrue(shown, shown.contains("Subject : Oil leak | Area : Line 1 | Description : Oil on the floor"));
        // The severity code S3 sent by report is shown as High.
        assertTrue(shown, shown.contains("Severity : High | Status : open") && shown.contains("Vasteras :: Motors"));
        waitFor("the picture", () -> ((ImageView) watch.findViewById(R.id.obsbeforeimage)).getDrawable() != null);

        type(watch, R.id.actiondetails, "Floor cleaned, seal replaced");
        watch.findViewById(R.id.addafterimage).performClick();
        pickPicture(watch, jpeg(Color.YELLOW));
        watch.findViewById(R.id.closeobs).performClick();
        assertTrue(watch.isFinishing());
        // The queued close has syncState 2, while the stale-update test queues its closes with
        // syncState 1.
        assertEquals(2, Utils.getGlobalModel().getLocalObsData().get(0).getSaveObj().getSyncState());

        resume(home);
        waitForUpload();
        ObservationData.Data closed = serverObservations()[0];
        assertEquals("close", closed.getStatus());
        assertEquals("Floor cleaned, seal replaced", closed.getActiondetails());
        // The after picture is uploaded under its own prefix, and one history entry records the
        // close.
        assertTrue(closed.getAftersnap().startsWith("ABB_OBS_after_"));
        assertEquals(1, closed.getActionHistory().length);
    }

    @Test
    public void closingIsOfferedOnlyToTheResponsibleUser() throws Exception {
        // Only signs in; the watch screen is launched directly instead of through the list.
        home();
        // a picture name of its own: Glide's pending load of it outlives this test
        report("Oil leak", "F-VA1", "lars.holm@factory.example", "lars.jpg");
        // The watch screen takes its observation from Utils, so it is set before launch.
        Utils.setSelectedObservation(serverObservations()[0]);
        WatchObservation watch = launch(WatchObservation.class);
        // The responsible differs from the signed-in account, so the close controls stay hidden.
        assertFalse(watch.findViewById(R.id.closegroup).isShown());
    }

    @Test
    public void closingWithoutPictureUpdatesAndStaleUpdateIsDropped() throws Exception {
        HomeActivity home = home();
        report("Oil leak", "F-VA1", ANNA, "before.jpg");
        // Queues a close for a stored id and one for an id the server does not hold, then writes
        // the queue to localobs so the upload sees both.
        for (String obsid : new String[]{serverObservations()[0].getObsid(), "QOT-999"}) {
            AddObservationData data = new AddObservationData();
            data.setSaveObj(data.new SaveObj());
            data.getSaveObj().setObsid(obsid);
            data.getSaveObj().setStatus("close");
            data.getSaveObj().setSyncState(1);
            data.setWeb_key(Utils.getGlobalModel().getDefinitionData().getWeb_key());
            Utils.getGlobalModel().addLocalObsData(data);
        }
        Utils.writeStringPref("localobs", Utils.getGson().toJson(Utils.getGlobalModel().getLocalObsData()));
        resume(home);
        waitForUpload();
        // The real observation is closed, and the unknown id neither blocks the queue from
        // emptying nor adds a row.
        assertEquals("close", serverObservations()[0].getStatus());
        assertEquals(1, serverObservations().length);
    }

    @Test
    public void formEndpointsSendTheirFieldsFormEncoded() throws Exception {
        // No converter factory is needed because the form fields are strings; each request body is
        // only built and read, never sent.
        Retrofit host = new Retrofit.Builder().baseUrl(com.zenrevo.smartfactory.api.APIConstants.BASEURL).build();
        APIInterface quality = host.create(APIInterface.class);
        APISOTInterface safety = host.create(APISOTInterface.class);
        Api upload = host.create(Api.class);
        // All three interfaces declare both endpoints, and each must encode the same fields.
        for (Call<?> call : Arrays.asList(quality.assignObservation(null, null, "key"), safety.assignObservation(null, null, "key"),
                upload.assignObservation(null, null, "key"))) {
            Buffer body = new Buffer();
            call.request().body().writeTo(body);
            assertEquals("web_key=key", body.readUtf8());
        }
        for (Call<?> call : Arrays.asList(quality.getKPIHistory(null, null, "key", "F-VA1", "K1"),
                safety.getKPIHistory(null, null, "key", "F-VA1", "K1"), upload.getKPIHistory(null, null, "key", "F-VA1", "K1"))) {
            Buffer body = new Buffer();
            call.request().body().writeTo(body);
            // Fields appear in parameter order, joined with &.
            assertEquals("web_key=key&factory_ref=F-VA1&kpi_category_id=K1", body.readUtf8());
        }
    }
}
