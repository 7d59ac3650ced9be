/*
 * Exercises sign-in and the start screens under Robolectric: saving and refreshing the token kept
 * in the tokendata preference, and signing in afresh when that token cannot be used. It also
 * covers opening each tour with its definitions, the error and retry dialogs of the tour list,
 * binding of the upload service, and the account screen. Tests either start through signIn or seed
 * tokendata after setUp and Utils.init, then launch SignInActivity directly. follow asserts which
 * activity was started next.
 */
package com.zenrevo.smartfactory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zenrevo.smartfactory.activities.HomeActivity;
import com.zenrevo.smartfactory.activities.MyAccount;
import com.zenrevo.smartfactory.activities.SignInActivity;
import com.zenrevo.smartfactory.activities.SotHomeActivity;
import com.zenrevo.smartfactory.activities.SotStartActivity;
import com.zenrevo.smartfactory.activities.StartActivity;
import com.zenrevo.smartfactory.model.TokenData;
import com.zenrevo.smartfactory.utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.zenrevo.smartfactory.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, choosing a tour, the safety start list and My account. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndStartTest {

    @Test
    public void signInWithoutSavedTokenSavesItAndShowsBothTours() throws Exception {
        StartActivity start = signIn("anna.berg@factory.example", "Anna Berg");
        String screen = screen(start);
        assertTrue(screen, screen.contains("Quality Observation Tour") && screen.contains("Safety Inspection Tour"));
        // The token is stored as JSON; its user id must be the signed-in address and its access
        // token non-empty.
        TokenData saved = Utils.getGson().fromJson(Utils.readStringPref("tokendata"), TokenData.class);
        assertEquals("anna.berg@factory.example", saved.getInnerTokenData().getMUserInfo().getMDisplayableId());
        assertFalse(saved.getInnerTokenData().getMAccessToken().isEmpty());
    }

    @Test
    public void savedTokenIsRefreshedKeepingTheUser() throws Exception {
        signIn("anna.berg@factory.example", "Anna Berg");
        TokenData before = Utils.getGson().fromJson(Utils.readStringPref("tokendata"), TokenData.class);
        // A second launch of SignInActivity starts from the saved token. The stored access token
        // must change while the user stays the same.
        follow(launch(SignInActivity.class), StartActivity.class);
        TokenData after = Utils.getGson().fromJson(Utils.readStringPref("tokendata"), TokenData.class);
        assertNotEquals(before.getInnerTokenData().getMAccessToken(), after.getInnerTokenData().getMAccessToken());
        assertEquals("anna.berg@factory.example", after.getInnerTokenData().getMUserInfo().getMDisplayableId());
    }

    @Test
    public void refreshWithoutAccessTokenWipesTheTokenAndSignsInAgain() throws Exception {
        setUp("anna.berg@factory.example", "Anna Berg");
        // setUp and Utils.init prepare the app without signing in, so a hand-written token with an
        // empty refresh token can be stored first.
        Utils.init(org.robolectric.RuntimeEnvironment.getApplication());
        Utils.writeStringPref("tokendata", "{\"token\":{\"mRefreshToken\":\"\",\"mAccessToken\":\"old\"}}");
        SignInActivity signIn = launch(SignInActivity.class);
        // Instead of going on, the screen restarts itself and clears tokendata to an empty string;
        // launching with that restart intent then reaches the start screen.
        Intent restart = shadowOf(signIn).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("", Utils.readStringPref("tokendata"));
        follow(launch(SignInActivity.class, restart), StartActivity.class);
    }

    @Test
    public void unreadableSavedTokenSignsInAgain() throws Exception {
        setUp("anna.berg@factory.example", "Anna Berg");
        Utils.init(org.robolectric.RuntimeEnvironment.getApplication());
        // An empty JSON object carries no token, and the launch must still end on the start
        // screen.
        Utils.writeStringPref("tokendata", "{}");
        follow(launch(SignInActivity.class), StartActivity.class);
    }

    @Test
    public void eachTourOpensItsHomeWithItsDefinitions() throws Exception {
        StartActivity start = signIn("anna.berg@factory.example", "Anna Berg");
        // The quality tour at position 0 loads three general factories; the safety tour at
        // position 1 loads a six-month list.
        openTour(start, 0, HomeActivity.class);
        assertEquals(3, Utils.getGlobalModel().getDefinitionData().getGenfactlist().length);
        openTour(start, 1, SotHomeActivity.class);
        assertEquals(6, Utils.getGlobalModel().getSotDefinitionData().getDefs().getMonthList().length);
    }

    @Test
    public void unknownUserAndUserWithoutSafetyAccessGetTheirDialogs() throws Exception {
        StartActivity start = signIn("guest@factory.example", "Guest");
        tap(start, R.id.mainitems, 0);
        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        // An address without an authorization gets the admin message on the quality tour.
        assertTrue(screen(start), screen(start).contains("Authorization Failed. Please Contact Admin"));

        start = signIn("nils.ek@factory.example", "Nils Ek");
        tap(start, R.id.mainitems, 1);
        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(screen(start), screen(start).contains("You don't have access to Saftey Inspection Tour"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(start.isFinishing());
    }

    @Test
    public void transportFailureOffersRetry() throws Exception {
        StartActivity start = signIn("anna.berg@factory.example", "Anna Berg");
        stopServer();
        tap(start, R.id.mainitems, 0);
        waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With the server stopped, the first tour offers Retry. Restarting the server before
        // pressing it lets the retry open the quality home.
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        startServer();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the quality home", () -> shadowOf(start).peekNextStartedActivity() != null);
        follow(start, HomeActivity.class);

        // the user leaves while the safety tour's request fails: no dialog on the closed screen
        stopServer();
        ((android.support.v7.widget.RecyclerView) start.findViewById(R.id.mainitems)).getChildAt(1).performClick();
        // The loading image going away marks the end of the failed request; the latest dialog must
        // still be the earlier retry dialog.
        start.finish();
        waitFor("the failed request", () -> start.findViewById(R.id.loadimg).getVisibility() == android.view.View.GONE);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void safetyStartListOpensSafetyHome() throws Exception {
        signIn("anna.berg@factory.example", "Anna Berg");
        SotStartActivity sotStart = launch(SotStartActivity.class);
        assertTrue(screen(sotStart).contains("Safety Observation Tour"));
        // The safety start list's first entry opens the safety home.
        tap(sotStart, R.id.sotmainitems, 0);
        follow(sotStart, SotHomeActivity.class);
    }

    @Test
    public void startScreensUnbindTheUploadServiceWhenClosed() throws Exception {
        StartActivity start = signIn("anna.berg@factory.example", "Anna Berg");
        SotStartActivity sotStart = launch(SotStartActivity.class);
        // With both start screens open, two service connections are bound. Destroying each through
        // its controller must leave none.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        controllers.get(sotStart).pause().stop().destroy();
        controllers.get(start).pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void myAccountShowsNameAndMail() throws Exception {
        StartActivity start = signIn("eva.lind@factory.example", "Eva Lind");
        HomeActivity home = openTour(start, 0, HomeActivity.class);
        home.findViewById(R.id.myaccount).performClick();
        MyAccount account = follow(home, MyAccount.class);
        // The account screen must show the display name and the address that signIn was given.
        assertEquals("Eva Lind", ((TextView) account.findViewById(R.id.accountname)).getText().toString());
        assertEquals("eva.lind@factory.example", ((TextView) account.findViewById(R.id.accountmail)).getText().toString());
    }
}
