/*
 * Robolectric tests for MessageActivity: the list of message templates from messageDao, the
 * EditMessageFragment dialog for adding and editing, deleting a row, and starting AppService or
 * asking for the overlay permission. open() inserts templates before building the activity and
 * waits until the list has one child for each. stored() reads the table back for assertions. The
 * dialog is found by an empty fragment tag and counts as ready only once its inputs are bound. The
 * database is reset after each test.
 */
package com.example.trackcall.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.example.trackcall.db.AppDatabase;
import com.example.trackcall.service.AppService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import app.Wait;
import app.messages.EditMessageFragment;
import app.messages.Message;
import ir.novintadbir.crm.R;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Wait.resetDatabase();
    }

    private List<Message> stored() {
        // blockingFirst takes the first emission of the stream, which is the table's current
        // contents.
        return AppDatabase.getInstance(app).messageDao().getAll().blockingFirst();
    }

    private MessageActivity open(Message... messages) {
        for (Message m : messages) AppDatabase.getInstance(app).messageDao().insert(m).blockingAwait();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Called with no messages, this waits for zero children, which holds at once.
        Wait.until(() -> activity.messageList.getChildCount() == messages.length);
        return activity;
    }

    private EditMessageFragment dialog(MessageActivity activity) {
        // The fragment is added under the empty tag. null means no dialog is shown.
        return (EditMessageFragment) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    private EditMessageFragment waitDialog(MessageActivity activity) {
        // titleInput is only set once the fragment's view exists, so checking it keeps the test
        // from typing into a dialog that is not built yet.
        Wait.until(() -> dialog(activity) != null && dialog(activity).titleInput != null);
        return dialog(activity);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void submit(EditMessageFragment dialog, String title, String text) {
        dialog.titleInput.setText(title);
        dialog.textInput.setText(text);
        dialog.getView().findViewById(R.id.btnSubmit).performClick();
        Wait.until(() -> true);
    }

    @Test
    public void listShowsEachTemplate() {
        MessageActivity activity = open(new Message("Hello", "Thanks", false), new Message("Busy", "Later", false));
        View second = activity.messageList.getChildAt(1);
        assertEquals("Hello", text(activity.messageList.getChildAt(0), R.id.txtTitle));
        assertEquals("Busy", text(second, R.id.txtTitle));
        assertEquals("Later", text(second, R.id.txtText));
    }

    @Test
    public void addSavesTemplateAndListShowsIt() {
        MessageActivity activity = open();
        activity.findViewById(R.id.btnOpenUpdatePage).performClick();
        // Title and text are saved trimmed, as "Hello" and "Thanks", which the next lines check.
        submit(waitDialog(activity), " Hello ", "Thanks ");
        Wait.until(() -> activity.messageList.getChildCount() == 1);
        assertEquals("Hello", text(activity.messageList.getChildAt(0), R.id.txtTitle));
        assertEquals("Thanks", stored().get(0).getText());
        // A valid save closes the dialog.
        assertNull(dialog(activity));
    }

    @Test
    public void blankTitleOrTextIsIgnoredAndDialogStays() {
        MessageActivity activity = open();
        activity.findViewById(R.id.btnOpenUpdatePage).performClick();
        EditMessageFragment dialog = waitDialog(activity);
        submit(dialog, "Hello", "  ");
        submit(dialog, " ", "Thanks");
        // After both blank submits the same dialog is still showing and nothing was stored.
        assertTrue(dialog(activity).getDialog().isShowing());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void tapOnRowEditsAndSavingReplacesIt() {
        MessageActivity activity = open(new Message("Hello", "Thanks", false));
        // The id is kept to prove the edit updates this row rather than inserting a new one.
        long id = stored().get(0).getId();
        activity.messageList.getChildAt(0).performClick();
        EditMessageFragment dialog = waitDialog(activity);
        assertEquals("Hello", dialog.titleInput.getText().toString());
        assertEquals("Thanks", dialog.textInput.getText().toString());
        submit(dialog, "Hi", "Later");
        Wait.until(() -> text(activity.messageList.getChildAt(0), R.id.txtTitle).equals("Hi"));
        List<Message> all = stored();
        assertEquals(1, all.size());
        assertEquals(id, all.get(0).getId());
        assertEquals("Later", all.get(0).getText());
    }

    @Test
    public void deleteRemovesOnlyThatTemplate() {
        MessageActivity activity = open(new Message("Keep", "a", false), new Message("Drop", "b", false));
        // Deletes the second row, "Drop".
        activity.messageList.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        Wait.until(() -> activity.messageList.getChildCount() == 1);
        List<Message> all = stored();
        assertEquals(1, all.size());
        assertEquals("Keep", all.get(0).getTitle());
    }

    @Test
    public void withPermissionsStartsServiceOrAsksForOverlay() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        ShadowSettings.setCanDrawOverlays(true);
        open();
        // With both permissions and the overlay allowed, opening the activity starts AppService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());

        // With the overlay refused, the next open asks for it with request code 2020. Because the
        // earlier start was already taken off the queue, null proves this open started no service.
        ShadowSettings.setCanDrawOverlays(false);
        MessageActivity activity = open();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(2020, asked.requestCode);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
