/*
 * Robolectric tests for WindowActivity opened for one phone number. setUp seeds the database with
 * two categories and one message template. Each test may add a stored contact or a login in the
 * "Prefs" preferences, then starts the window with the number as the "Phone" extra. The tests
 * click views and check the shown texts, the intents started, the latest dialog or the stored
 * contact. open() sets the shared activity field that text(int), click and openEditor use, so it
 * must run before them.
 */
package com.example.trackcall.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.Wait;
import app.category.Category;
import app.category.CategoryAdapter;
import app.edit.NameEditFragment;
import app.messages.Message;

import com.example.trackcall.contact.Contact;
import com.example.trackcall.db.AppDatabase;
import com.example.trackcall.message.MessageActivity;

import ir.novintadbir.crm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The window after a call: contact, category and template chips, name edit, save and actions. */
@RunWith(RobolectricTestRunner.class)
public class WindowActivityTest {

    /**
     * Used both as the "Phone" extra and as a stored contact's phone, so the dialler, SMS and save
     * checks all expect this exact string.
     */
    static final String NUMBER = "09121234567";
    Application app = RuntimeEnvironment.getApplication();
    AppDatabase db;
    WindowActivity activity;

    @Before
    public void setUp() {
        db = AppDatabase.getInstance(app);
        // The tests expect these rows to get ids 1 and 2, so Friend at chip position 1 pairs with
        // category id 2.
        db.categoryDao().insert(new Category("Client", "#ff0000")).blockingAwait();
        db.categoryDao().insert(new Category("Friend", "#00ff00")).blockingAwait();
        // The chip shows the title "Hello", and the SMS body the tests expect is "Hello there".
        db.messageDao().insert(new Message("Hello", "Hello there", false)).blockingAwait();
    }

    @After
    public void tearDown() {
        // The exact chip lists the tests assert assume that each setUp starts from only the rows
        // it inserts.
        Wait.resetDatabase();
    }

    /**
     * commit() writes synchronously, so the window sees the token and status even when this is
     * called after open(). Status 1 passes the paid checks, 0 gets the free-version alerts, and
     * with no call there is no login.
     */
    void login(int status) {
        app.getSharedPreferences("Prefs", 0).edit().putString("LoginToken", "tok").putInt("UserStatus", status).commit();
    }

    void open() {
        Intent intent = new Intent(app, WindowActivity.class).putExtra("Phone", NUMBER);
        // setup() takes the activity through create, start, resume and visible before the lists
        // are checked.
        WindowActivity opened = Robolectric.buildActivity(WindowActivity.class, intent).setup().get();
        // The chip lists fill after creation, so the tests wait for children. The local is needed
        // because the lambda can only capture an effectively final variable, and the field is set
        // only once the window is ready.
        Wait.until(() -> opened.messageList.getChildCount() > 0 && opened.categoryList.getChildCount() > 0);
        activity = opened;
    }

    /** The chips' texts; a MessageAdapter in any mode but 1 would not lay them out as TextViews. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Each child is cast to TextView, so any other item view would throw ClassCastException.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i)).getText().toString());
        return titles;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String alert() {
        // This reads the message view of the most recent dialog and throws if no dialog has been
        // shown yet.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // The condition is already true, so any effect of this call comes from what Wait.until
        // does besides checking it.
        Wait.until(() -> true);
    }

    static void tap(RecyclerView list, int position) {
        // This gives null for a position that is not laid out. The lists here are short and open()
        // has waited for their children.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Wait.until(() -> true);
    }

    View openEditor() {
        click(R.id.txtName);
        // requireView throws if the editor fragment has no view yet.
        return ((NameEditFragment) activity.getSupportFragmentManager().findFragmentByTag("")).requireView();
    }

    static void submit(View editor, String name, String description) {
        ((TextView) editor.findViewById(R.id.edtName)).setText(name);
        ((TextView) editor.findViewById(R.id.edtDescription)).setText(description);
        editor.findViewById(R.id.btnSubmit).performClick();
        Wait.until(() -> true);
    }

    @Test
    public void storedContactShowsItsNameDescriptionAndCategory() {
        // The window is expected to check chip position 1 (Friend, id 2) for this contact.
        db.contactDao().insert(new Contact("sara", NUMBER, 2L, 1L, "vip")).blockingAwait();
        open();
        assertEquals("sara", text(R.id.txtName));
        // The avatar shows the first letter of the name in upper case: "sara" gives "S".
        assertEquals("S", text(R.id.imgName));
        assertEquals("vip", text(R.id.txtDescription));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtDescription).getVisibility());
        assertEquals(1, ((CategoryAdapter) activity.categoryList.getAdapter()).checkedPosition);
        // Categories are followed by a trailing "Show all" chip. Templates sit between "Write a
        // message" at position 0 and "Custom" at position 2, the positions the tap tests use.
        assertEquals(List.of("Client", "Friend", "Show all"), titles(activity.categoryList));
        assertEquals(List.of("Write a message", "Hello", "Custom"), titles(activity.messageList));
    }

    @Test
    public void unknownNumberShowsUnknownNameAndTheChips() {
        open();
        assertEquals("Unknown", text(R.id.txtName));
        assertEquals(NUMBER, text(R.id.txtNumber));
        // -1 means no category chip is checked for an unknown number.
        assertEquals(-1, ((CategoryAdapter) activity.categoryList.getAdapter()).checkedPosition);
        assertEquals(List.of("Client", "Friend", "Show all"), titles(activity.categoryList));
        assertEquals(List.of("Write a message", "Hello", "Custom"), titles(activity.messageList));
    }

    @Test
    public void chipsOpenComposerOrTemplates() {
        login(1);
        open();
        // Position 1 is the "Hello" template. With status 1 it starts an SMS composer filled with
        // its body and shows no dialog.
        tap(activity.messageList, 1);
        Intent sms = Wait.started().get(0);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + NUMBER, sms.getDataString());
        assertEquals("Hello there", sms.getStringExtra(Intent.EXTRA_TEXT));
        tap(activity.messageList, 0);
        // get(0) must be the new intent, so these tests take Wait.started() to return only intents
        // started since its last call, oldest first.
        assertEquals("", Wait.started().get(0).getStringExtra(Intent.EXTRA_TEXT));
        tap(activity.messageList, 2);
        assertNotNull(Wait.started(MessageActivity.class));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void templateAlertsWithoutLoginAndInFreeVersion() {
        open();
        // Without a token, the template shows the login alert and starts nothing.
        tap(activity.messageList, 1);
        assertEquals(app.getString(R.string.login_message), alert());
        assertTrue(Wait.started().isEmpty());
        login(0);
        // With status 0, the free-version alert is shown and the composer is still started with
        // the template text.
        tap(activity.messageList, 1);
        assertEquals(app.getString(R.string.free_version_sms), alert());
        assertEquals("Hello there", Wait.started().get(0).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editingTheNameShowsIt() {
        open();
        View editor = openEditor();
        // An unknown number opens the editor with an empty name.
        assertEquals("", text(editor, R.id.edtName));
        submit(editor, "ali", "neighbour");
        assertEquals("ali", text(R.id.txtName));
        assertEquals("A", text(R.id.imgName));
        assertEquals("neighbour", text(R.id.txtDescription));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtDescription).getVisibility());
    }

    @Test
    public void saveStoresContactAndCloses() {
        login(1);
        open();
        submit(openEditor(), "ali", "neighbour");
        // Choosing Friend at position 1 is why the saved category id is 2.
        tap(activity.categoryList, 1);
        click(R.id.btnUpdate);
        Wait.until(activity::isFinishing);
        Contact saved = db.contactDao().findByPhone(NUMBER).blockingGet();
        assertEquals("ali", saved.getName());
        assertEquals("neighbour", saved.getDescription());
        assertEquals(Long.valueOf(2), saved.getCatId());
    }

    @Test
    public void saveNeedsLoginAndPaidVersion() {
        open();
        // Save is refused twice, first for no login and then for the free status, so the window
        // stays open and no contact is stored.
        click(R.id.btnUpdate);
        assertEquals(app.getString(R.string.login_message), alert());
        login(0);
        click(R.id.btnUpdate);
        assertEquals(app.getString(R.string.free_version_save), alert());
        assertFalse(activity.isFinishing());
        assertTrue(db.contactDao().getAll().blockingFirst().isEmpty());
    }

    @Test
    public void actionButtonsOpenDiallerWhatsappAndPayment() {
        login(0);
        open();
        // The payment button is shown only for a logged-in free user.
        // paymentHiddenWithoutLoginOrWhenPaid covers no login and status 1.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPayment).getVisibility());
        click(R.id.btnOpenCall);
        click(R.id.btnOpenWhatsapp);
        click(R.id.btnPayment);
        List<Intent> started = Wait.started();
        assertEquals("tel:" + NUMBER, started.get(0).getDataString());
        // The leading 0 of the number becomes +98: "09121234567" gives "+989121234567".
        assertEquals("https://api.whatsapp.com/send?phone=+989121234567", started.get(1).getDataString());
        // The token "tok" written by login() is appended as the Token query parameter.
        assertEquals(app.getString(R.string.payment_url) + "?Token=tok", started.get(2).getDataString());
    }

    @Test
    public void closingTheWindowEndsItsQueries() {
        // No wait for the chips here, so the window is destroyed while its list queries may still
        // be loading, and their disposables must still end up disposed.
        ActivityController<WindowActivity> controller = Robolectric.buildActivity(WindowActivity.class,
                new Intent(app, WindowActivity.class).putExtra("Phone", NUMBER)).setup();
        controller.destroy();
        assertTrue(controller.get().disposables.isDisposed());
    }

    @Test
    public void paymentHiddenWithoutLoginOrWhenPaid() {
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.btnPayment).getVisibility());
        login(1);
        // This builds a second window after the login, because the first one was opened while
        // logged out.
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.btnPayment).getVisibility());
    }
}
