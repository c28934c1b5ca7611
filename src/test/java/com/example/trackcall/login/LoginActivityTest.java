/*
 * Robolectric tests drive LoginActivity's two-step login against a StubServer on a local port,
 * whose URL is passed through the "server" system property. sendCode fills the mobile field and
 * presses send; once a code is sent, the confirm panel replaces the mobile panel and signin
 * submits the code. A successful sign-in stores values in "Prefs" and starts MainActivity, while
 * server errors and unreachable-server retries appear in AlertDialogs. Each test gets a fresh
 * server and activity, and teardown clears the property, stops the server and resets the database.
 */
package com.example.trackcall.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.trackcall.category.MainActivity;

import ir.novintadbir.crm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.Wait;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The number the stub server uses as its key in server.codes.
     */
    static final String MOBILE = "09121234567";
    StubServer server;
    LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub take any free port, which port() reports back.
        server = new StubServer(0);
        // Set before the activity is built, so the URL is in place for its first request.
        System.setProperty("server", "http://localhost:" + server.port());
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("server");
        server.stop();
        Wait.resetDatabase();
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    void sendCode(String mobile) {
        type(R.id.mobileTextBox, mobile);
        activity.findViewById(R.id.sendButton).performClick();
    }

    AlertDialog alert() {
        // The alert only appears after the server reply is handled, so this waits until the latest
        // dialog is a showing AlertDialog.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0);
    }

    static Intent mainStarted() {
        // A one-slot array lets the lambda keep the intent it found, because a lambda cannot
        // assign a local variable.
        Intent[] main = new Intent[1];
        Wait.until(() -> (main[0] = Wait.started(MainActivity.class)) != null);
        return main[0];
    }

    @Test
    public void codeThenLoginStoresTokenAndOpensMain() {
        sendCode(MOBILE);
        Wait.until(() -> activity.findViewById(R.id.Confirm_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.mobile_ll).getVisibility());

        // server.codes holds the code the stub issued for this mobile.
        type(R.id.confirm_code, server.codes.get(MOBILE));
        activity.findViewById(R.id.signin).performClick();
        Intent main = mainStarted();
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The stub's map is empty after sign-in, so the code is used up.
        assertTrue(server.codes.isEmpty());
        // Thirty-six characters of lower-case hex and dashes, the length of a UUID string.
        assertTrue(prefs().getString("LoginToken", "").matches("[0-9a-f-]{36}"));
        // Ten upper-case letters or digits.
        assertTrue(prefs().getString("RandomNumber", "").matches("[A-Z0-9]{10}"));
        assertEquals(0, prefs().getInt("UserStatus", -1));
    }

    @Test
    public void emptyFieldsAreRefusedWithoutRequest() {
        // Both fields stay empty: each input gets an error, no dialog opens and no request reaches
        // the stub.
        sendCode("");
        activity.findViewById(R.id.signin).performClick();
        Wait.until(() -> true);
        assertEquals(activity.getString(R.string.enter_mobile), activity.mobileInput.getError().toString());
        assertEquals(activity.getString(R.string.enter_confirm_code), activity.confirmCodeInput.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.codes.isEmpty());
    }

    @Test
    public void serverTextForBadMobileIsShownInAlert() {
        sendCode("abc");
        // The alert shows the server's text as it is.
        assertEquals("The mobile number is not valid", text(alert(), android.R.id.message));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mobile_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.Confirm_ll).getVisibility());
    }

    @Test
    public void wrongCodeShowsServerMessageAndStaysLoggedOut() {
        // The code is seeded directly, with no send step, so only signin talks to the server.
        server.codes.put(MOBILE, "11111");
        type(R.id.mobileTextBox, MOBILE);
        type(R.id.confirm_code, "22222");
        activity.findViewById(R.id.signin).performClick();
        assertEquals("The code is not right", text(alert(), android.R.id.message));
        assertNull(Wait.started(MainActivity.class));
        // contains is false, so not even an empty token was written.
        assertFalse(prefs().contains("LoginToken"));
    }

    @Test
    public void smsRetryAfterUnreachableServerSendsTheCode() throws Exception {
        // Stopping the server makes the send fail. The same port is reused below so the URL set in
        // setUp reaches the new server.
        int port = server.port();
        server.stop();
        sendCode(MOBILE);
        AlertDialog retry = alert();

        server = new StubServer(port);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> activity.findViewById(R.id.Confirm_ll).getVisibility() == View.VISIBLE);
        assertNotNull(server.codes.get(MOBILE));
    }

    @Test
    public void unreachableServerOffersRetryThatLogsIn() throws Exception {
        int port = server.port();
        server.stop();
        type(R.id.mobileTextBox, MOBILE);
        type(R.id.confirm_code, "12345");
        activity.findViewById(R.id.signin).performClick();
        AlertDialog retry = alert();
        // The retry dialog uses the app's title string.
        assertEquals(activity.getString(R.string.title), text(retry, R.id.alertTitle));

        server = new StubServer(port);
        server.codes.put(MOBILE, "12345");
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mainStarted();
        // The retry dialog is dismissed once the retried sign-in succeeds.
        assertFalse(retry.isShowing());
        assertEquals(0, prefs().getInt("UserStatus", -1));
    }
}
