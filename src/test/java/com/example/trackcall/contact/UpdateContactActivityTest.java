/*
 * Robolectric tests for UpdateContactActivity, opened from MainActivity's add button and from a
 * row's edit button, reusing MainActivityTest's static helpers. form() passes the started intent
 * through a Parcel before building the activity, so its extras must survive parcelling. submit()
 * fills the name and number and presses the toolbar's submit item. Categories and contacts go into
 * the shared AppDatabase, which is reset after each test.
 */
package com.example.trackcall.contact;

import static com.example.trackcall.category.MainActivityTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Parcel;

import app.Wait;
import app.category.Category;
import app.category.CategoryAdapter;

import com.example.trackcall.category.CategoryActivity;
import com.example.trackcall.category.MainActivity;
import com.example.trackcall.db.AppDatabase;

import ir.novintadbir.crm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateContactActivityTest {

    static AppDatabase db() {
        return AppDatabase.getInstance(app());
    }

    /** Ids count from 1 in the fresh table. */
    static void categories(String... titles) {
        // Each insert is awaited before the next one, so ids follow the argument order: "Work"
        // gets 1 and "Home" gets 2.
        for (String title : titles) db().categoryDao().insert(new Category(title, "#336699")).blockingAwait();
    }

    /** The form MainActivity asked for, its intent parcelled as the system does. */
    static UpdateContactActivity form(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start before reading. Without it, createFromParcel would read from the
        // end of the written data.
        parcel.setDataPosition(0);
        Intent sent = Intent.CREATOR.createFromParcel(parcel);
        UpdateContactActivity form = Robolectric.buildActivity(UpdateContactActivity.class, sent).setup().get();
        // Waits until the category list has an adapter, so its rows can be laid out and clicked.
        Wait.until(() -> form.categoryList.getAdapter() != null);
        return form;
    }

    static UpdateContactActivity addForm(MainActivity main) {
        main.findViewById(R.id.btnOpenUpdatePage).performClick();
        return form(Wait.started(UpdateContactActivity.class));
    }

    /** Types the name and number and taps save in the toolbar. */
    static void submit(UpdateContactActivity form, String name, String number) {
        form.nameInput.setText(name);
        form.numberInput.setText(number);
        form.toolbar.getMenu().performIdentifierAction(R.id.submit, 0);
        Wait.until(() -> true);
    }

    @After
    public void tearDown() {
        Wait.resetDatabase();
    }

    @Test
    public void addButtonOpensFormThatSavesContactWithChosenCategory() {
        categories("Work");
        MainActivity main = start().get();
        UpdateContactActivity form = addForm(main);
        // With one category, row 1 is the extra row after it, and it opens CategoryActivity. Row 0
        // is "Work".
        row(form.categoryList, 1).performClick();
        assertNotNull(Wait.started(CategoryActivity.class));
        row(form.categoryList, 0).performClick();
        // The padded name appears as "Ann" in the list, so the form trims it before saving.
        submit(form, " Ann ", "111");
        Wait.until(form::isFinishing);

        waitRows(main, "Ann 111");
        // Category id 1 is "Work", the row tapped above.
        assertEquals(Long.valueOf(1), db().contactDao().getAll().blockingFirst().get(0).getCatId());
    }

    @Test
    public void blankNameOrNumberShowsToastAndSavesNothing() {
        UpdateContactActivity form = addForm(start().get());
        submit(form, "  ", "111");
        submit(form, "Ann", "");
        // Two toasts, one for each blank submit; a name made only of spaces counts as blank.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        submit(form, "Bob", "222");
        Wait.until(form::isFinishing);
        // Only Bob's valid submit saved a contact.
        assertEquals(1, db().contactDao().getAll().blockingFirst().size());
    }

    @Test
    public void editFromRowFillsFormAndReplacesRow() {
        categories("Work", "Home");
        // The contact is in category 2 ("Home") with description "VIP".
        db().contactDao().insert(new Contact("Ann", "111", 2L, 1L, "VIP")).blockingAwait();
        MainActivity main = start().get();
        waitRows(main, "Ann 111");

        row(main.recyclerView, 0).findViewById(R.id.btnEdit).performClick();
        UpdateContactActivity form = form(Wait.started(UpdateContactActivity.class));
        assertEquals("Ann 111 VIP", form.nameInput.getText() + " " + form.numberInput.getText() + " " + form.descriptionInput.getText());
        // Position 1 is the second category, id 2, which matches the contact's category.
        assertEquals(1, ((CategoryAdapter) form.categoryList.getAdapter()).checkedPosition);

        submit(form, "", "111");
        assertEquals(app().getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        submit(form, "Ann Lee", "112");
        Wait.until(form::isFinishing);

        // The edit replaces the row instead of adding one. The category and description the user
        // did not touch stay as they were.
        waitRows(main, "Ann Lee 112");
        Contact saved = db().contactDao().getAll().blockingFirst().get(0);
        assertEquals(Long.valueOf(2), saved.getCatId());
        assertEquals("VIP", saved.getDescription());
    }
}
