/*
 * Robolectric tests of the way into a conference: entering a code, the Join screen, sign-in,
 * registration, guest access, password recovery and the disclaimers. Each test drives real
 * activities with AppHost helpers against the sample server state that setUp loads. It then checks
 * three things: the intent the activity started next, the values AppConfig stored, and the records
 * the fake server kept, read back as JSON through AppHost.serverState. The static helpers login,
 * disclaimers, type, dialog, ok and assertHome build on each other and are reused by LoadingTest.
 */
package com.evrerix.conferenceconnector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * J3-J9: conference code, Join screen, sign-in, registration, guests, forgotten password,
 * disclaimers.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Ada's sign-in e-mail, shared with LoadingTest through a static import.
     */
    static final String ADA = "ada.sample@example.com";

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j3KnownCodeSavesConferenceAndOpensJoin() {
        Activity join = AppHost.enterCode("DEMO2030");
        assertTrue(join instanceof JoinConferenceActivity);
        assertEquals("DEMO2030", AppConfig.getLoggedConferenceCode(join));
        assertEquals("Stand-in Developer Conference 2030",
                CCApplication.instance().dao().conferences().get("DEMO2030").getName());
    }

    @Test
    public void enterCodeRefusesEmptyAndUnknownCodes() {
        Activity launcher = AppHost.launchApp();
        // An empty code gets an inline field error and nothing is started.
        AppHost.tap(launcher.findViewById(R.id.btnOk));
        assertEquals("Code is empty!", error(launcher, R.id.etCode));
        type(launcher, R.id.etCode, "NOSUCH2030");
        AppHost.tap(launcher.findViewById(R.id.btnOk));
        // An unknown code is refused by the server's answer, shown in a dialog, and no conference
        // code is stored.
        AppHost.waitUntil(() -> dialog().contains(launcher.getString(R.string.login_error_detail)));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertNull(AppConfig.getLoggedConferenceCode(launcher));
    }

    @Test
    public void j4JoinScreenShowsConferenceAndItsButtons() {
        Activity join = AppHost.enterCode("DEMO2030");
        assertNotNull(((ImageView) join.findViewById(R.id.imgMainLogo)).getDrawable());
        // Collects every text shown in the window, so the conference name is found without knowing
        // which view holds it.
        List<String> texts = AppHost.texts(join.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Stand-in Developer Conference 2030"));
        assertTrue(((TextView) join.findViewById(R.id.tvConfAddress)).getText().toString().endsWith(", London"));
        for (int id : new int[] {R.id.btnJoin, R.id.btnJoinAsGuest, R.id.btnLogin}) {
            assertEquals(View.VISIBLE, join.findViewById(id).getVisibility());
        }
        AppHost.tap(join.findViewById(R.id.btnLogin));
        assertTrue(AppHost.next(join) instanceof UserLoginActivity);
    }

    @Test
    public void joinWithoutGuestsOrRegistrationGoesToLogin() {
        // For BOARD2030, entering the code starts the sign-in screen at once, with extra.no.guest
        // set to true.
        Intent next = shadowOf(AppHost.enterCode("BOARD2030")).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra.no.guest", false));
    }

    @Test
    public void j5SignInShowsDisclaimersThenSyncsToHome() {
        Activity loading = AppHost.signIn("DEMO2030", ADA, "stand-in-pass-1");
        assertHome(loading);
        assertFalse(AppConfig.isGuest(loading));
        assertEquals(1001, AppConfig.getUserId(loading));
        // The true flag is passed to getModules here; LoadingTest passes false when reading
        // OTHER2030's modules.
        assertEquals(11, CCApplication.instance().dao().modules().getModules("DEMO2030", true).size());
    }

    @Test
    public void signInRefusesBadEmailEmptyPasswordAndWrongPassword() {
        Activity login = login();
        // The checks run in order: malformed e-mail first, then the empty password, and only then
        // the server's answer for a wrong password.
        type(login, R.id.edtEmail, "ada.sample");
        AppHost.tap(login.findViewById(R.id.btnLogin));
        assertEquals("Invalid Email", error(login, R.id.edtEmail));
        type(login, R.id.edtEmail, ADA);
        AppHost.tap(login.findViewById(R.id.btnLogin));
        assertEquals("Invalid Password", error(login, R.id.edtPassword));
        type(login, R.id.edtPassword, "stand-in-pass-2");
        AppHost.tap(login.findViewById(R.id.btnLogin));
        AppHost.waitUntil(() -> dialog().contains(login.getString(R.string.attendee_email_pass_wrong)));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused sign-in stores no login hash.
        assertNull(AppConfig.getLoginHash(login));
    }

    @Test
    public void j6RegisterSignsInTheNewAttendee() throws Exception {
        Activity register = register();
        // The values line up index by index with FIELDS.
        String[] values = {"Dora", "Newcomer", "dora.new@example.com", "pass-4", "pass-4"};
        for (int i = 0; i < FIELDS.length; i++) {
            type(register, FIELDS[i], values[i]);
        }
        AppHost.tap(register.findViewById(R.id.btnJoin));
        // awaitNext returns the disclaimers screen, and sync accepts it and returns the loading
        // screen.
        Activity loading = AppHost.sync(AppHost.awaitNext(register));
        assertHome(loading);
        // The server kept the new attendee, and the app stored that attendee's server-assigned
        // userID.
        JSONObject attendee = new JSONObject(AppHost.serverState()).getJSONArray("registeredAttendees").getJSONObject(0);
        assertEquals("dora.new@example.com", attendee.getString("email"));
        assertEquals("Newcomer", attendee.getString("lastName"));
        assertEquals(attendee.getLong("userID"), AppConfig.getUserId(loading));
        assertFalse(AppConfig.isGuest(loading));
    }

    /**
     * The field order that the value, bad-value and error arrays in the register tests follow.
     */
    private static final int[] FIELDS = {R.id.edtFirstName, R.id.edtLastName, R.id.edtEmail, R.id.edtPassword,
        R.id.edtConfirmPassword};

    @Test
    public void registerChecksEachFieldInTurn() throws Exception {
        Activity register = register();
        // Each step types one bad value while every earlier field already holds a good one, so the
        // tap shows only that field's error. For example, 51 D's for the first name, or pass-5
        // against pass-4 when confirming the password.
        String[] bad = {"D".repeat(51), "", "dora.new", "", "pass-5"};
        String[] good = {"Dora", "Newcomer", "dora.new@example.com", "pass-4", "pass-4"};
        String[] errors = {"Invalid First Name", "Invalid Last Name", "Invalid Email", "Invalid Password",
            "Password don't match"};
        for (int i = 0; i < FIELDS.length; i++) {
            type(register, FIELDS[i], bad[i]);
            AppHost.tap(register.findViewById(R.id.btnJoin));
            assertEquals(errors[i], error(register, FIELDS[i]));
            type(register, FIELDS[i], good[i]);
        }
        // Join is not tapped after the last good value, so nothing is started and the server has
        // registered nobody.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals(0, new JSONObject(AppHost.serverState()).getJSONArray("registeredAttendees").length());
    }

    @Test
    public void j7JoinAsGuestThenDisclaimersNoticeAndSync() throws Exception {
        Activity join = AppHost.enterCode("DEMO2030");
        AppHost.tap(join.findViewById(R.id.btnJoinAsGuest));
        Activity loading = AppHost.sync(AppHost.awaitNext(join));
        assertHome(loading);
        assertTrue(AppConfig.isGuest(loading));
        long id = AppConfig.getUserId(loading);
        // The guest notice shows the guest number, which must equal the userID the server gave the
        // guest.
        assertTrue(dialog(), dialog().contains("You are now logged in as\nGuest " + id));
        assertEquals(id, new JSONObject(AppHost.serverState()).getJSONArray("guests").getJSONObject(0).getLong("userID"));
    }

    @Test
    public void j8ForgotPasswordAsksServerOrShowsItsMessage() throws Exception {
        Activity login = login();
        AppHost.tap(login.findViewById(R.id.tvForgotPassword));
        Activity forgot = AppHost.next(login);
        // An unknown e-mail shows the server's own message, and then the known address is sent.
        type(forgot, R.id.edtEmail, "nobody@example.com");
        AppHost.tap(forgot.findViewById(R.id.btnSend));
        AppHost.waitUntil(() -> dialog().contains("No attendee with the e-mail address nobody@example.com"));
        type(forgot, R.id.edtEmail, ADA);
        AppHost.tap(forgot.findViewById(R.id.btnSend));
        AppHost.waitUntil(() -> dialog().contains(forgot.getString(R.string.check_email)));
        ok();
        // OK on the check-email dialog closes the screen.
        assertTrue(forgot.isFinishing());
        // The server recorded one recovery request with the address and the conference code.
        JSONObject sent = new JSONObject(AppHost.serverState()).getJSONArray("passwordRecoveries").getJSONObject(0);
        assertEquals(ADA, sent.getString("email"));
        assertEquals("DEMO2030", sent.getString("conferenceCode"));
    }

    @Test
    public void j9DisclaimersOneByOneThenSync() {
        Activity disclaimers = disclaimers();
        TextView title = disclaimers.findViewById(R.id.tvTitle);
        assertEquals("Terms of use", title.getText().toString());
        // The accept button is in the action bar's custom view, not in the screen layout.
        View accept = disclaimers.getActionBar().getCustomView().findViewById(R.id.action_accept);
        AppHost.tap(accept);
        assertEquals("Privacy notice", title.getText().toString());
        // After the first accept the second disclaimer is shown and nothing is started yet.
        assertNull(shadowOf(disclaimers).peekNextStartedActivity());
        AppHost.tap(accept);
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(disclaimers).getNextStartedActivity().getComponent().getClassName());
        // Accepting the last disclaimer stores Ada's user id 1001.
        assertTrue(AppConfig.isSavedUserId(disclaimers, "1001"));
    }

    @Test
    public void disclaimerCancelClearsTheLogin() {
        Activity disclaimers = disclaimers();
        // Cancel drops the whole login: the hash, the conference code and the saved user id.
        AppHost.tap(disclaimers.getActionBar().getCustomView().findViewById(R.id.action_cancel));
        assertTrue(disclaimers.isFinishing());
        assertNull(shadowOf(disclaimers).getNextStartedActivity());
        assertNull(AppConfig.getLoginHash(disclaimers));
        assertNull(AppConfig.getLoggedConferenceCode(disclaimers));
        assertFalse(AppConfig.isSavedUserId(disclaimers, "1001"));
    }

    /** DEMO2030's sign-in screen, reached through the Join screen. */
    static Activity login() {
        Activity join = AppHost.enterCode("DEMO2030");
        AppHost.tap(join.findViewById(R.id.btnLogin));
        return AppHost.next(join);
    }

    /** Signs in as Ada and returns the disclaimers screen that follows. */
    static Activity disclaimers() {
        Activity login = login();
        type(login, R.id.edtEmail, ADA);
        type(login, R.id.edtPassword, "stand-in-pass-1");
        AppHost.tap(login.findViewById(R.id.btnLogin));
        // awaitNext waits until the sign-in screen starts the disclaimers after the server
        // answers.
        return AppHost.awaitNext(login);
    }

    private static Activity register() {
        Activity join = AppHost.enterCode("DEMO2030");
        AppHost.tap(join.findViewById(R.id.btnJoin));
        return AppHost.next(join);
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(Activity aActivity, int aId, String aText) {
        ((EditText) aActivity.findViewById(aId)).setText(aText);
    }

    private static String error(Activity aActivity, int aId) {
        CharSequence error = ((EditText) aActivity.findViewById(aId)).getError();
        // Null when the field shows no error.
        return error == null ? null : error.toString();
    }

    /** The texts of the latest dialog, one a line. */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog an empty string is returned, so contains checks in waitUntil keep polling
        // instead of throwing.
        return dialog == null ? "" : String.join("\n", AppHost.texts(dialog.getWindow().getDecorView()));
    }

    /** Taps OK on the latest dialog. */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work started by the click run before the test checks its effects.
        AppHost.idle();
    }

    /** Asserts that aActivity started Home. */
    static void assertHome(Activity aActivity) {
        // getNextStartedActivity also removes the intent, so a later call sees the activity
        // started after Home, if any.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(aActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
