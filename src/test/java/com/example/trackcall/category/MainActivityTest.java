/*
 * Robolectric tests that drive MainActivity through its login gate, contact list, row buttons,
 * toolbar menu, backup and import, and permission requests. The file also holds the static helpers
 * that UpdateContactActivityTest imports. loggedIn() stores a token before building the activity,
 * and start() also grants the phone permissions and the overlay. Contacts go straight into the
 * AppDatabase singleton, and the list is read back through row(), which forces a layout. tearDown
 * resets the database so rows from one test do not reach the next.
 */
package com.example.trackcall.category;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.Wait;
import app.permission.PermissionHelper;
import app.ui.ImportFragment;

import com.example.trackcall.contact.Contact;
import com.example.trackcall.db.AppDatabase;
import com.example.trackcall.login.LoginActivity;
import com.example.trackcall.window.WindowActivity;

import ir.novintadbir.crm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric supplies a fresh application for each test, so permissions, preferences and
     * settings set through it last only for the current test.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The list, logged in, for a user who allowed the phone permissions and the overlay before. */
    public static ActivityController<MainActivity> start() {
        // These are granted before loggedIn builds the activity, because
        // startAsksPhonePermissionsThenOverlay shows that setup itself asks for exactly these two
        // when they are missing.
        shadowOf(app()).grantPermissions(READ_PHONE_STATE, READ_CALL_LOG);
        ShadowSettings.setCanDrawOverlays(true);
        return loggedIn();
    }

    static ActivityController<MainActivity> loggedIn() {
        // Without a "LoginToken" the activity finishes and opens LoginActivity, as
        // startWithoutTokenOpensLogin checks. commit() writes synchronously, so the value is
        // present before setup runs, and mode 0 is MODE_PRIVATE.
        app().getSharedPreferences("Prefs", 0).edit().putString("LoginToken", "t").commit();
        // setup() moves the activity through create, start and resume, so its views and menu are
        // ready when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void insert(String name, String number) {
        // blockingAwait waits for the insert to finish, so the row exists before the next step.
        // The null third argument leaves the contact without a category;
        // editFromRowFillsFormAndReplacesRow shows that this slot holds the category id and the
        // last one the description.
        AppDatabase.getInstance(app()).contactDao().insert(new Contact(name, number, null, 1L, "")).blockingAwait();
    }

    /** Row i of a list as laid out on screen, or null. */
    public static View row(RecyclerView list, int i) {
        // The RecyclerView attaches children only after it is measured and laid out, so an exact
        // 1080 by 1920 size is forced on every call. getChildAt then returns null past the last
        // attached row, which ends the loop in waitRows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    /** Waits for the list to show these rows, "name number". */
    public static void waitRows(MainActivity activity, String... expected) {
        Wait.until(() -> {
            List<String> rows = new ArrayList<>();
            // Each pass asks for the index equal to the number of rows collected so far (0, 1, 2
            // …) and stops at the first null. Each call lays the list out again, so the latest
            // adapter data is what gets read.
            for (View row; (row = row(activity.recyclerView, rows.size())) != null; ) {
                rows.add(((TextView) row.findViewById(R.id.txtName)).getText() + " "
                        + ((TextView) row.findViewById(R.id.txtNumber)).getText());
            }
            // The comparison is ordered and exact, so an extra, missing or reordered row keeps the
            // wait going.
            return rows.equals(Arrays.asList(expected));
        });
    }

    static void menu(MainActivity activity, int id) {
        // Runs the handler of the menu item with this id as if the user had picked it; 0 means no
        // flags.
        activity.toolbar.getMenu().performIdentifierAction(id, 0);
        Wait.until(() -> true);
    }

    static File backupDir() {
        // Backups are listed as plain files in a folder named after the app's app_name string,
        // under the external storage root.
        return new File(Environment.getExternalStorageDirectory(), app().getString(R.string.app_name));
    }

    static boolean alertShown() {
        // Checks every dialog shown so far, not only the latest one, so any AlertDialog still on
        // screen counts.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing());
    }

    static ImportFragment importDialog(MainActivity activity) {
        menu(activity, R.id.menu_import_db);
        // Assumes the import dialog is the only fragment in the activity's manager, at index 0.
        return (ImportFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @After
    public void tearDown() {
        Wait.resetDatabase();
    }

    @Test
    public void startWithoutTokenOpensLogin() {
        // No token is stored here because loggedIn is skipped.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(Wait.started(LoginActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listShowsStoredContactsAndFollowsTable() {
        insert("Ann", "111");
        insert("Bob", "222");
        MainActivity activity = start().get();
        waitRows(activity, "Ann 111", "Bob 222");

        // Cid is inserted after the activity has started. The list shows it without a reload,
        // which proves it follows changes to the table.
        insert("Cid", "333");
        waitRows(activity, "Ann 111", "Bob 222", "Cid 333");
    }

    @Test
    public void rowActionsOpenWindowDialAndDelete() {
        insert("Ann", "111");
        insert("Bob", "222");
        MainActivity activity = start().get();
        waitRows(activity, "Ann 111", "Bob 222");
        // Index 1 is Bob, because the rows keep insertion order.
        View bob = row(activity.recyclerView, 1);

        bob.performClick();
        assertEquals("222", Wait.started(WindowActivity.class).getStringExtra("Phone"));
        bob.findViewById(R.id.btnCall).performClick();
        // The call button starts an ACTION_VIEW intent with a "tel:" URI instead of placing the
        // call itself.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:222", dial.getDataString());
        bob.findViewById(R.id.btnDelete).performClick();
        // Deleting removes Bob from the table, and the observed list drops his row.
        waitRows(activity, "Ann 111");
    }

    @Test
    public void backupThenImportRestoresContacts() {
        // storage permission and all-files access (which needs an external volume)
        ShadowEnvironment.addExternalDir("volume");
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, MANAGE_EXTERNAL_STORAGE);
        insert("Ann", "111");
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        waitRows(activity, "Ann 111");

        menu(activity, R.id.menu_backup_db);
        // The test expects exactly one new file, named in the form yyyy-MM-dd,HH.mm.ss, which the
        // pattern below checks.
        String backup = backupDir().list()[0];
        assertTrue(backup, backup.matches("\\d{4}-\\d\\d-\\d\\d,\\d\\d\\.\\d\\d\\.\\d\\d"));
        // Bob is added after the backup, so a correct restore must drop him again.
        insert("Bob", "222");
        waitRows(activity, "Ann 111", "Bob 222");

        ImportFragment dialog = importDialog(activity);
        // The import spinner preselects the backup that was just written.
        assertEquals(backup, dialog.spinnerFile.getSelectedItem());
        // The instance is held before the click so the next assertion can prove that this same
        // object gets closed by the import.
        AppDatabase open = AppDatabase.instance;
        dialog.btnImport.performClick();
        assertFalse(open.isOpen());
        // The import recreates the activity, and controller.get() returns a different instance
        // once that has happened.
        Wait.until(() -> controller.get() != activity);
        waitRows(controller.get(), "Ann 111");
    }

    @Test
    public void storageActionsWithoutPermissionShowPermissionDialog() throws Exception {
        // Both steps must succeed. The single file "old" makes the later length check of 1 prove
        // that no backup was written.
        assertTrue(backupDir().mkdirs() && new File(backupDir(), "old").createNewFile());
        // No storage permission is granted in this test, only the phone permissions and the
        // overlay from start().
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();

        menu(activity, R.id.menu_backup_db);
        assertTrue(alertShown());
        assertEquals(1, backupDir().list().length);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tapping the positive button dismisses the alert and asks for WRITE_EXTERNAL_STORAGE,
        // which the next line checks.
        Wait.until(() -> !alertShown());
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The spinner lists "old", but without permission the import shows the alert again.
        // assertSame proves the activity was not recreated.
        importDialog(activity).btnImport.performClick();
        Wait.until(() -> true);
        assertTrue(alertShown());
        assertSame(activity, controller.get());
    }

    @Test
    public void importWithNothingListedDoesNothing() {
        MainActivity activity = start().get();
        ImportFragment dialog = importDialog(activity);
        // No backup folder exists in this test, so the spinner is empty.
        assertEquals(0, dialog.spinnerFile.getCount());

        dialog.btnImport.performClick();
        Wait.until(() -> true);
        // With nothing selected, the click only closes the dialog: no alert, no restore and no
        // started activity.
        assertFalse(dialog.isAdded());
        assertFalse(alertShown());
        assertTrue(Wait.started().isEmpty());
    }

    @Test
    public void exitClearsLoginAndOpensLogin() {
        MainActivity activity = start().get();
        menu(activity, R.id.menu_exit);
        // Exit writes an empty string rather than removing the key. The default of null would have
        // shown a removed key.
        assertEquals("", app().getSharedPreferences("Prefs", 0).getString("LoginToken", null));
        assertNotNull(Wait.started(LoginActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startAsksPhonePermissionsThenOverlay() {
        // Overlay refused and no phone permissions granted, so setup has to ask for both.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = loggedIn().get();
        // Both permissions are asked for in one request during setup. Robolectric records the
        // system permission dialog as an activity started for result.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(READ_PHONE_STATE, READ_CALL_LOG), Arrays.asList(asked));
        Intent permissionDialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only that one request exists, so the overlay is not asked for until the permission
        // result arrives.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // the user allows both
        shadowOf(app()).grantPermissions(asked);
        // Delivering the result to the recorded permission intent with these two extras reaches
        // onRequestPermissionsResult. new int[2] holds two zeros, which is
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(activity).receiveResult(permissionDialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[2]));
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The "package:" URI makes the overlay settings screen open for this app.
        assertEquals("package:" + app().getPackageName(), overlay.intent.getDataString());
        assertEquals(2020, overlay.requestCode);
    }

    @Test
    public void refusedPermissionsAreAskedAgainOnlyWhileTheUserCanAnswer() {
        MainActivity activity = loggedIn().get();
        String[] asked = {READ_PHONE_STATE, READ_CALL_LOG};
        // PermissionHelper.requestCode is static. The activity raises it when it asks again, so
        // comparing values before and after each result shows whether a new request was made.
        int code = PermissionHelper.requestCode;
        // an interrupted request comes back empty: nothing was granted
        activity.onRequestPermissionsResult(code, new String[0], new int[0]);
        // An unchanged code means no new request was made.
        assertEquals(code, PermissionHelper.requestCode);
        // after "don't ask again" the system refuses at once, so asking again would loop
        activity.onRequestPermissionsResult(code, asked, new int[]{-1, -1});
        assertEquals(code, PermissionHelper.requestCode);

        // With a rationale allowed, the user can still answer, so the denied result (-1 is
        // PERMISSION_DENIED) leads to a new request with code + 1.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        activity.onRequestPermissionsResult(code, asked, new int[]{-1, -1});
        assertEquals(code + 1, PermissionHelper.requestCode);
    }
}
