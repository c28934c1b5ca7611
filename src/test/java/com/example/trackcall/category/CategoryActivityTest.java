/*
 * Robolectric tests of the category screen against the real database, which tearDown resets after
 * each test. open stores the given categories first and waits until the list shows one row for
 * each. stored reads the table back through the DAO's Flowable. The dialog helpers wait until the
 * edit fragment has built its views. menu opens a row's overflow popup and fires the chosen item
 * through the popup's click listener.
 */
package com.example.trackcall.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.trackcall.db.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import app.Wait;
import app.category.Category;
import app.category.EditCategoryFragment;
import ir.novintadbir.crm.R;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Wait.resetDatabase();
    }

    private List<Category> stored() {
        // blockingFirst takes the current contents of the table and then ends the subscription.
        return AppDatabase.getInstance(app).categoryDao().getAll().blockingFirst();
    }

    private CategoryActivity open(Category... categories) {
        // blockingAwait makes each insert finish before the activity starts, so the activity's
        // first load already sees them.
        for (Category c : categories) AppDatabase.getInstance(app).categoryDao().insert(c).blockingAwait();
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // Rows appear only after the query result is delivered on the main looper, so the test
        // waits instead of checking at once.
        Wait.until(() -> activity.recyclerView.getChildCount() == categories.length);
        return activity;
    }

    private EditCategoryFragment dialog(CategoryActivity activity) {
        // The dialog is shown under the empty tag, and a null result means it is not open.
        return (EditCategoryFragment) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    private EditCategoryFragment waitDialog(CategoryActivity activity) {
        // titleInput is set only when the dialog creates its view, which happens some time after
        // the fragment is added.
        Wait.until(() -> dialog(activity) != null && dialog(activity).titleInput != null);
        return dialog(activity);
    }

    private void menu(CategoryActivity activity, int row, int item) {
        activity.recyclerView.getChildAt(row).findViewById(R.id.btnMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener registered on the latest popup with the chosen item, the same path a
        // user's pick would take.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void listShowsEachCategoryWithItsColour() {
        String[][] rows = {{"Family", "#102030"}, {"Work", "#0c9607"}};
        CategoryActivity activity = open(new Category(rows[0][0], rows[0][1]), new Category(rows[1][0], rows[1][1]));
        for (int i = 0; i < 2; i++) {
            View row = activity.recyclerView.getChildAt(i);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
            // The colour is checked on the tint of the colour view, compared with the stored hex
            // string parsed by Color.
            assertEquals(Color.parseColor(rows[i][1]), row.findViewById(R.id.imgColor).getBackgroundTintList().getDefaultColor());
        }
    }

    @Test
    public void addSavesTitleAsNewCategoryWithColour() {
        CategoryActivity activity = open();
        activity.findViewById(R.id.btnOpenUpdatePage).performClick();
        EditCategoryFragment dialog = waitDialog(activity);
        // The surrounding spaces check that the title is trimmed before it is saved.
        dialog.titleInput.setText("  Friends ");
        dialog.submitButton.performClick();
        Wait.until(() -> activity.recyclerView.getChildCount() == 1);
        Category saved = stored().get(0);
        assertEquals("Friends", saved.title);
        // The colour is generated, so only its form is checked: a # followed by six lower-case hex
        // digits.
        assertTrue(saved.color, saved.color.matches("#[0-9a-f]{6}"));
        // A null lookup shows that the dialog was dismissed after saving.
        assertNull(dialog(activity));
    }

    @Test
    public void blankTitleIsIgnoredAndDialogStays() {
        CategoryActivity activity = open();
        activity.findViewById(R.id.btnOpenUpdatePage).performClick();
        EditCategoryFragment dialog = waitDialog(activity);
        dialog.titleInput.setText("   ");
        dialog.submitButton.performClick();
        // Always true, so this idles the main looper once, which gives any save a chance to be
        // posted before the checks.
        Wait.until(() -> true);
        assertTrue(dialog(activity).getDialog().isShowing());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void menuEditRenamesKeepingColour() {
        CategoryActivity activity = open(new Category("Old", "#123456"));
        menu(activity, 0, R.id.edit);
        EditCategoryFragment dialog = waitDialog(activity);
        assertEquals("Old", dialog.titleInput.getText().toString());
        dialog.titleInput.setText("New");
        dialog.submitButton.performClick();
        // Waits on the stored title, because an edit leaves the row count at one and a count check
        // would not notice it.
        Wait.until(() -> "New".equals(stored().get(0).title));
        // A single row shows that the edit replaced the category instead of adding a second one.
        assertEquals(1, stored().size());
        assertEquals("#123456", stored().get(0).color);
    }

    @Test
    public void menuDeleteRemovesOnlyThatCategory() {
        CategoryActivity activity = open(new Category("Keep", "#111111"), new Category("Drop", "#222222"));
        // Deletes through the second row; the checks below expect only Keep to remain.
        menu(activity, 1, R.id.delete);
        Wait.until(() -> activity.recyclerView.getChildCount() == 1);
        List<Category> all = stored();
        assertEquals(1, all.size());
        assertEquals("Keep", all.get(0).title);
    }
}
