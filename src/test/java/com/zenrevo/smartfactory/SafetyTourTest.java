/*
 * Drives the safety inspection screens under Robolectric with native graphics, checking the add
 * form's cascading spinners, the queued upload of a new inspection, the monthly list and closing
 * an inspection with an after picture. Each test starts from home(). Inspections are seeded
 * directly through report(), and serverInspections() reads back what the server stored, so
 * assertions check server state and not only the screen. Replies arrive asynchronously, so the
 * tests idle the main looper, resume the home screen to push the upload along, and poll with
 * waitFor or sleep loops.
 */
package com.zenrevo.smartfactory;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.zenrevo.smartfactory.activities.SotAddObservation;
import com.zenrevo.smartfactory.activities.SotHomeActivity;
import com.zenrevo.smartfactory.activities.SotViewObservationsList;
import com.zenrevo.smartfactory.activities.SotWatchObservation;
import com.zenrevo.smartfactory.api.APIClient;
import com.zenrevo.smartfactory.api.APIConstants;
import com.zenrevo.smartfactory.api.Api;
import com.zenrevo.smartfactory.model.AddObservationData;
import com.zenrevo.smartfactory.model.ObservationData;
import com.zenrevo.smartfactory.utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.zenrevo.smartfactory.AppHost.*;
import static com.zenrevo.smartfactory.QualityTourTest.spinner;
import static com.zenrevo.smartfactory.QualityTourTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Safety home, adding an inspection, its upload, the list and closing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SafetyTourTest {

    /**
     * Signs in and opens the tour entry at position 1, expecting the safety home. webKey() and the
     * definition edits in the tests read the global model only after this has run.
     */
    SotHomeActivity home() throws Exception {
        return openTour(signIn("anna.berg@factory.example", "Anna Berg"), 1, SotHomeActivity.class);
    }

    /**
     * The selection callback runs on the main looper rather than inside setSelection, so the
     * looper is idled for 100 ms. Without that, the dependent spinners read next would still hold
     * their old entries.
     */
    static void select(android.app.Activity a, int id, int position) {
        ((AppCompatSpinner) a.findViewById(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Key that every upload and add request carries, read from the loaded safety definitions.
     */
    static String webKey() {
        return Utils.getGlobalModel().getSotDefinitionData().getWeb_key();
    }

    /** Reports an inspection, its picture sent to the upload host first, through the app's own API clients. */
    static void report(String subject, String locTypeId, String entityId, long dateofobs) throws Exception {
        // A Retrofit client built on the upload base URL instead of taken from APIClient. Its
        // reply supplies the stored file name of the picture.
        Api upload = new Retrofit.Builder().baseUrl(APIConstants.UPLOAD_BASEURL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);
        File picture = jpeg(Color.MAGENTA);
        // The picture goes as the multipart part named file with a JPEG media type, and the web
        // key as a second part. The returned file name becomes the inspection's before-snapshot,
        // tying the record to the uploaded picture.
        String fileName = upload.uploadImage(MultipartBody.Part.createFormData("file", picture.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), picture)),
                RequestBody.create(MediaType.parse("multipart/form-data"), webKey())).execute().body().getFileName();
        AddObservationData data = new AddObservationData();
        // SaveObj is an inner class, so it has to be created through the outer instance.
        AddObservationData.SaveObj obj = data.new SaveObj();
        obj.setSubject(subject);
        obj.setPlace("Gate 2");
        obj.setDetails("Cable hanging loose\n");
        obj.setZone("inabb");
        obj.setLocTypeId(locTypeId);
        obj.setEntityId(entityId);
        obj.setRespid("eva.lind@factory.example");
        // The coordinator address is the same one home() signs in with.
        obj.setSftyCoordinatorId("anna.berg@factory.example");
        obj.setSeverity("High");
        obj.setStatus("open");
        obj.setBeforesnap(fileName);
        // The caller's date decides which month of the list the inspection falls in; the list test
        // passes a date two months back to fill an older month.
        obj.setDateofobs(dateofobs);
        data.setSaveObj(obj);
        data.setWeb_key(webKey());
        // The response is not examined here; tests confirm the record through the list screen or
        // serverInspections().
        APIClient.getSotAPIInterface().addObservation("application/json", "*/*", data).execute();
    }

    /**
     * Returns every inspection stored under this web key. The closing test expects index 0 to be
     * the inspection reported first and index 1 the one queued after it.
     */
    static ObservationData.Data[] serverInspections() throws Exception {
        return QualityTourTest.stored(APIClient.getSotAPIInterface(), webKey());
    }

    @Test
    public void addedInspectionIsLookedUpQueuedAndUploaded() throws Exception {
        SotHomeActivity home = home();
        home.findViewById(R.id.sotaddobsfrom).performClick();
        SotAddObservation add = follow(home, SotAddObservation.class);
        // The five spinners come pre-filled from the definitions, each dependent one already
        // cascaded from the first entry above it; the stored ids checked at the end follow from
        // these defaults.
        assertEquals("Factory,Service station,Warehouse,Office,Customer site", spinner(add, R.id.sotloctypespinner));
        assertEquals("Ludvika,Vasteras", spinner(add, R.id.sotlocspinner));
        assertEquals("Transformers", spinner(add, R.id.sotfactoryspinner));
        assertEquals("Electrical,Mechanical", spinner(add, R.id.sothazardtypespinner));
        assertEquals("Exposed wiring,Missing earth", spinner(add, R.id.sothazardspinner));
        AutoCompleteTextView assignee = add.findViewById(R.id.sotobsassignedspinner);
        // Idling for a second lets the lookup of the default entity's responsible person come
        // back; waitFor then polls until the field shows that address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the responsible person", () -> assignee.getText().toString().equals("eva.lind@factory.example"));

        // Typing two characters starts the user search, and the loading indicator must appear at
        // once, before any reply.
        assignee.setText("la");
        assertEquals(View.VISIBLE, add.findViewById(R.id.sotobsusersloading).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The search counts as done only when the adapter holds exactly one match and the
        // indicator is hidden again; checking either alone could pass while the request is still
        // running.
        waitFor("the user search", () -> assignee.getAdapter().getCount() == 1
                && add.findViewById(R.id.sotobsusersloading).getVisibility() == View.GONE);
        // Calling the listener directly picks the first suggestion without the popup, and the
        // chosen address replaces the typed text.
        assignee.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("lars.holm@factory.example", assignee.getText().toString());

        type(add, R.id.sotsubjectvalue, "Loose cable");
        type(add, R.id.sotplacevalue, "Gate 2");
        add.findViewById(R.id.sotaddabove).performClick();
        // Subject and place alone are not enough: saving without a description is refused with a
        // toast and the form stays open.
        assertEquals("Please Add Description", ShadowToast.getTextOfLatestToast());
        type(add, R.id.sotobservationdesc, "Cable hanging loose");
        add.findViewById(R.id.sotaddbeforeimagetake).performClick();
        pickPicture(add, jpeg(Color.RED));
        // With a description and a before picture, the save finishes the form and raises the
        // isSOTUpload preference instead of waiting for the server.
        add.findViewById(R.id.sotaddabove).performClick();
        assertTrue(add.isFinishing());
        assertTrue(Utils.readBooleanPref("isSOTUpload"));

        // Each resume of home gives the queued upload a chance to start or continue. Resuming
        // again while earlier replies are still pending must not send the inspection twice, which
        // the count of one below confirms.
        resume(home);
        // the user comes back home while the picture's answer waits, then while the add's does
        Thread.sleep(500);
        resume(home);
        // Polls the server every 10 ms for up to ten seconds; the loop never fails on its own, the
        // assertions below do.
        long deadline = System.currentTimeMillis() + 10000;
        while (serverInspections().length == 0 && System.currentTimeMillis() < deadline)
            Thread.sleep(10);
        resume(home);
        // Once the server has the record, the queue kept in the localobs preference must become
        // empty, showing the local copy was dropped after sending.
        waitFor("the upload queue to empty", () -> Utils.readStringPref("localobs").isEmpty());
        assertEquals(1, serverInspections().length);
        ObservationData.Data stored = serverInspections()[0];
        // The stored ids are those behind the default spinner names checked earlier, while the
        // responsible person is the one picked from the search, not the entity's default.
        assertEquals("fact", stored.getLocationtypeid());
        assertEquals("SF3", stored.getLocationEntityId());
        assertEquals("HZ1", stored.getHazardtypeid());
        assertEquals("HZ1A", stored.getHazardsubtypeid());
        assertEquals("lars.holm@factory.example", stored.getRespid());
        assertEquals("anna.berg@factory.example", stored.getSafetyCoordinatorId());
        assertEquals("open", stored.getStatus());
        // replaceAll strips everything up to the last underscore, leaving only the tail. The check
        // therefore needs the name to end with the fixed prefix, the subject with its space turned
        // into an underscore, an underscore and that tail. A name ending in Loose_cable_42.jpg has
        // the tail 42.jpg and passes.
        assertTrue(stored.getBeforesnap().endsWith("ABB_OBS_Loose_cable_" + stored.getBeforesnap().replaceAll(".*_", "")));
    }

    @Test
    public void spinnersCascadeSortedAndLookUpTheEntitysResponsible() throws Exception {
        SotHomeActivity home = home();
        home.findViewById(R.id.sotaddobsfrom).performClick();
        SotAddObservation add = follow(home, SotAddObservation.class);
        // The second location type must narrow both the location and the factory spinner to its
        // own entries.
        select(add, R.id.sotloctypespinner, 1);
        assertEquals("Arboga", spinner(add, R.id.sotlocspinner));
        assertEquals("North service", spinner(add, R.id.sotfactoryspinner));
        select(add, R.id.sotloctypespinner, 0);
        // Back on the first type, its second location shows that location's factories in sorted
        // order.
        select(add, R.id.sotlocspinner, 1);
        assertEquals("Drives,Motors", spinner(add, R.id.sotfactoryspinner));
        AutoCompleteTextView assignee = add.findViewById(R.id.sotobsassignedspinner);
        // Changing the entity looks up that entity's responsible person, replacing the earlier
        // default in the field.
        waitFor("SF2's responsible person", () -> assignee.getText().toString().equals("lars.holm@factory.example"));
        select(add, R.id.sothazardtypespinner, 1);
        // The hazard subtype spinner follows the chosen hazard type.
        assertEquals("Unguarded machine", spinner(add, R.id.sothazardspinner));
    }

    @Test
    public void locationsSharingANameKeepTheirOwnEntities() throws Exception {
        SotHomeActivity home = home();
        // The safety definitions are round-tripped through JSON so that a location sharing an
        // existing name, and a factory of its own, can be added without setters. Writing the
        // rebuilt object back makes the add form read it.
        com.google.gson.JsonObject definitions = Utils.getGson().toJsonTree(Utils.getGlobalModel().getSotDefinitionData()).getAsJsonObject();
        com.google.gson.JsonObject defs = definitions.getAsJsonObject("defs");
        defs.getAsJsonArray("locations").add(Utils.getGson().fromJson("{\"locId\": \"L4\", \"locName\": \"Ludvika\"}", com.google.gson.JsonObject.class));
        defs.getAsJsonArray("factories").add(Utils.getGson().fromJson("{\"facId\": \"SF4\", \"facName\": \"Cables\", \"locId\": \"L4\"}", com.google.gson.JsonObject.class));
        Utils.getGlobalModel().setSotDefinintionData(Utils.getGson().fromJson(definitions, com.zenrevo.smartfactory.model.SOTDefinitionData.class));
        home.findViewById(R.id.sotaddobsfrom).performClick();
        SotAddObservation add = follow(home, SotAddObservation.class);
        // Both same-named locations are listed. Position 2 now holds the location that sat at
        // position 1 before, and it must still show its own two factories.
        assertEquals("Ludvika,Ludvika,Vasteras", spinner(add, R.id.sotlocspinner));
        select(add, R.id.sotlocspinner, 2);
        assertEquals("Drives,Motors", spinner(add, R.id.sotfactoryspinner));
    }

    @Test
    public void listShowsTheMonthsInspectionsPerEntityAndAnotherMonthOnSelection() throws Exception {
        SotHomeActivity home = home();
        Calendar older = Calendar.getInstance();
        // Two months back places one inspection outside the current month.
        older.add(Calendar.MONTH, -2);
        // Two inspections this month for different entities, one older, and one that pairs type id
        // ware with the factory entity SF3; the list labels that last one with the raw type id.
        report("Loose cable", "fact", "SF3", System.currentTimeMillis());
        report("Blocked exit", "serv", "SS1", System.currentTimeMillis());
        report("Wet floor", "ware", "WH1", older.getTimeInMillis());
        report("Trip hazard", "ware", "SF3", System.currentTimeMillis());
        home.findViewById(R.id.sotviewobs).performClick();
        SotViewObservationsList list = follow(home, SotViewObservationsList.class);
        // The month spinner has one entry per month in the definitions' month list, six here.
        assertEquals(6, ((AppCompatSpinner) list.findViewById(R.id.sotmonthspinner)).getAdapter().getCount());
        waitFor("the list", () -> screen(list).contains("Inspections : "));
        String shown = screen(list);
        // Each row reads entity name, inspection count and status. The older inspection, whose
        // entity shows as Central store, must not appear in the current month.
        assertTrue(shown, shown.contains("Transformers | Inspections : 1 open") && shown.contains("North service | Inspections : 1 open"));
        assertTrue(shown, shown.contains("ware | Inspections : 1 open"));
        assertFalse(shown, shown.contains("Central store"));

        // the older month is picked while the month before it still loads
        AppCompatSpinner months = list.findViewById(R.id.sotmonthspinner);
        // Selecting position 1 and then position 2 right away leaves the first request in flight.
        // The screen must end with the later month's rows, not with whichever reply arrives last.
        months.getOnItemSelectedListener().onItemSelected(months, null, 1, 1);
        months.getOnItemSelectedListener().onItemSelected(months, null, 2, 2);
        waitFor("the older month", () -> screen(list).contains("Central store | Inspections : 1 open | Wet floor"));
        assertFalse(screen(list).contains("Transformers"));
        // Tapping row 1 must open the detail screen.
        tap(list, R.id.sotobservations_list, 1);
        follow(list, SotWatchObservation.class);
    }

    @Test
    public void listFallsBackToTheFixedMonthsWithoutAMonthList() throws Exception {
        SotHomeActivity home = home();
        com.google.gson.JsonObject definitions = Utils.getGson().toJsonTree(Utils.getGlobalModel().getSotDefinitionData()).getAsJsonObject();
        // Without monthList in the definitions, the list falls back to a built-in set of months;
        // the assertion checks one of their labels.
        definitions.getAsJsonObject("defs").remove("monthList");
        Utils.getGlobalModel().setSotDefinintionData(Utils.getGson().fromJson(definitions, com.zenrevo.smartfactory.model.SOTDefinitionData.class));
        home.findViewById(R.id.sotviewobs).performClick();
        SotViewObservationsList list = follow(home, SotViewObservationsList.class);
        assertTrue(screen(list).contains("October 2018"));
        // That fixed month has no inspections on the server, so the list reports no records.
        waitFor("the empty month", () -> screen(list).contains("No Records Found"));
    }

    @Test
    public void coordinatorClosesWithAnAfterPicture() throws Exception {
        SotHomeActivity home = home();
        report("Loose cable", "fact", "SF3", System.currentTimeMillis());
        home.findViewById(R.id.sotviewobs).performClick();
        SotViewObservationsList list = follow(home, SotViewObservationsList.class);
        waitFor("the list", () -> screen(list).contains("Loose cable"));
        tap(list, R.id.sotobservations_list, 1);
        SotWatchObservation watch = follow(list, SotWatchObservation.class);
        // The detail screen shows the entity name resolved from SF3 together with the subject.
        assertTrue(screen(watch), screen(watch).contains("Transformers") && screen(watch).contains("Subject : Loose cable"));
        // The before picture loads asynchronously, so the test polls until the image view has a
        // drawable.
        waitFor("the picture", () -> ((ImageView) watch.findViewById(R.id.obsbeforeimage)).getDrawable() != null);
        // The close controls are shown for this inspection, whose coordinator is the signed-in
        // user.
        assertTrue(watch.findViewById(R.id.closegroup).isShown());

        type(watch, R.id.actiondetails, "Cable tied up");
        watch.findViewById(R.id.addafterimage).performClick();
        pickPicture(watch, jpeg(Color.CYAN));
        // Closing queues the change and raises the upload flag instead of sending at once.
        watch.findViewById(R.id.closeobs).performClick();
        assertTrue(Utils.readBooleanPref("isSOTUpload"));
        // a new inspection queued after the closing
        File before = jpeg(Color.BLUE);
        // The picture is moved into the app's folder on external storage under the before-snapshot
        // name that the queued entry carries.
        assertTrue(before.renameTo(new File(new File(Environment.getExternalStorageDirectory(), "abb_smartfactory"), "ABB_OBS_Wet_floor.jpg")));
        AddObservationData next = new AddObservationData();
        next.setSaveObj(next.new SaveObj());
        next.getSaveObj().setSubject("Wet floor");
        next.getSaveObj().setStatus("open");
        next.getSaveObj().setBeforesnap("ABB_OBS_Wet_floor.jpg");
        // The entry goes into the in-memory queue, and the whole queue is also written to the
        // localobs preference, so both copies agree before the upload runs.
        Utils.getGlobalModel().addLocalObsData(next);
        Utils.writeStringPref("localobs", Utils.getGson().toJson(Utils.getGlobalModel().getLocalObsData()));
        resume(home);
        waitFor("the upload queue to empty", () -> Utils.readStringPref("localobs").isEmpty());
        // Index 0 is the reported inspection, now closed with the typed action and an after
        // picture. Index 1 is the newly queued one, which has no after picture.
        ObservationData.Data closed = serverInspections()[0];
        assertEquals("close", closed.getStatus());
        assertEquals("Cable tied up", closed.getActiondetails());
        assertTrue(closed.getAftersnap().contains("ABB_OBS_after_"));
        ObservationData.Data added = serverInspections()[1];
        assertEquals("Wet floor", added.getSubject());
        assertNull(added.getAftersnap());
    }

    @Test
    public void listErrorsOfferRetryAgainAfterCancelAndNoneOnAClosedScreen() throws Exception {
        SotHomeActivity home = home();
        home.findViewById(R.id.sotviewobs).performClick();
        SotViewObservationsList list = follow(home, SotViewObservationsList.class);
        // The first load ends with no records and the loading image hidden, so a later hide of
        // that image marks the end of a later request.
        waitFor("the empty month", () -> screen(list).contains("No Records Found")
                && list.findViewById(R.id.sotobserveimage).getVisibility() == View.GONE);
        AppCompatSpinner months = list.findViewById(R.id.sotmonthspinner);
        android.support.v4.widget.SwipeRefreshLayout refresh = list.findViewById(R.id.sotobsrefresh);

        // offline, a pull to refresh stops its spinner
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the selection must turn off the refresh indicator synchronously.
        shadowOf(network).setActiveNetworkInfo(null);
        refresh.setRefreshing(true);
        months.getOnItemSelectedListener().onItemSelected(months, null, 0, 0);
        assertFalse(refresh.isRefreshing());
        // The saved network info is put back so that the later requests go out and reach the
        // stopped server.
        shadowOf(network).setActiveNetworkInfo(online);

        // a failure alert cancelled with the back key comes again on the next failure
        stopServer();
        months.getOnItemSelectedListener().onItemSelected(months, null, 1, 1);
        waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // cancel() acts as the back key; the next failure must still show a new dialog rather than
        // be held back by the cancelled one.
        first.cancel();
        months.getOnItemSelectedListener().onItemSelected(months, null, 0, 0);
        waitFor("the alert again", () -> ShadowDialog.getLatestDialog() != first);

        // Retry, then the user leaves before it fails: no alert on the closed screen
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing the screen right after Retry, and then waiting for the loading image to hide,
        // lets the retried request fail on a closed screen. The latest dialog must still be the
        // earlier one.
        list.finish();
        idle();
        waitFor("the failed retry", () -> list.findViewById(R.id.sotobserveimage).getVisibility() == View.GONE);
        assertSame(again, ShadowDialog.getLatestDialog());
    }
}
