/*
 * Creates a contact, or edits one passed in under the "CONTACT" extra, and lets the user pick a
 * category. In edit mode the name, description and number fields are filled from the contact,
 * categoryId takes its category and the toolbar is retitled. A horizontal category list sets
 * categoryId on click, and its trailing "show all" entry opens the category screen. The submit
 * item builds a Contact from the trimmed inputs and rejects an empty name or number. Otherwise it
 * inserts the new contact or replaces the edited one on the io scheduler, and closes the screen
 * when the write completes.
 */
package com.example.trackcall.contact;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.category.Category;
import app.category.CategoryActionListener;
import app.category.CategoryAdapter;
import app.util.UiUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.example.trackcall.category.CategoryActivity;
import com.example.trackcall.db.AppDatabase;

import ir.novintadbir.crm.R;

import java.util.Date;

public class UpdateContactActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener,
        CategoryActionListener {

    public Toolbar toolbar;
    public AppDatabase database;
    public EditText numberInput;
    public EditText nameInput;
    public EditText descriptionInput;
    public RecyclerView categoryList;
    public io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Null means add mode. onMenuItemClick uses it to choose between saveNewContact and
     * updateContact.
     */
    public Contact contact;

    /**
     * The category saved with the contact. It stays null until set from the extra or by a click,
     * so a new contact saved without a pick is built with a null category.
     */
    public Long categoryId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_contact);
        disposables = new io.reactivex.disposables.CompositeDisposable();
        database = AppDatabase.getInstance(this);
        bindViews();
        // The navigation icon closes the screen without saving.
        toolbar.setNavigationOnClickListener(view -> finish());
        toolbar.setOnMenuItemClickListener(this);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("CONTACT")) {
            this.contact = intent.getParcelableExtra("CONTACT");
            categoryId = this.contact.getCatId();
            nameInput.setText(this.contact.getName());
            descriptionInput.setText(this.contact.getDescription());
            numberInput.setText(this.contact.getNumber());

            toolbar.setTitle(getString(R.string.update_contact));
        }

        // In add mode contact is null, so loadCategories marks no category as selected.
        setupCategoryList(contact);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the category subscription and any pending save, whose finish() then does not run.
        disposables.dispose();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.submit:
                if (contact == null) {
                    saveNewContact();
                } else {
                    updateContact(contact);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    public final void openCategoryPage() {
        Intent intent = new Intent(this, CategoryActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCategoryClick(Category category) {
        // The "show all" entry is found by matching its title against the R.string.show_all text,
        // which loadCategories uses when it appends that entry.
        if (category.getTitle().equals(getString(R.string.show_all))){
            openCategoryPage();
        }else {
            // Any other click replaces categoryId. There is no path here that clears it back to
            // null.
            categoryId = category.getId();
        }
    }

    @Override
    public void onCategoryDelete(Category category) {

    }

    public final void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        numberInput = findViewById(R.id.edtNumber);
        nameInput = findViewById(R.id.edtName);
        descriptionInput = findViewById(R.id.edtDescription);
        categoryList = findViewById(R.id.rvCategory);
    }

    public final void saveNewContact() {
        Contact contact = buildContactFromInputs();
        // Inputs are trimmed, so a name or number of only spaces counts as empty. The description
        // may be empty.
        if (contact.getName().isEmpty() || contact.getNumber().isEmpty()) {
            Toast.makeText(this, getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
        } else {
            io.reactivex.disposables.Disposable disposable = database.contactDao().insert(contact)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> {
                        // finish() runs on the main thread only after the insert completes, so the
                        // screen stays open while the write is pending.
                        finish();
                    }).subscribe();
            disposables.add(disposable);
        }
    }

    public final void updateContact(Contact contact) {
        Contact updatedContact = buildContactFromInputs();
        if (updatedContact.getName().isEmpty() || updatedContact.getNumber().isEmpty()) {
            Toast.makeText(this, getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
        } else {

            // The row of the contact passed in is deleted, then a new Contact built from the inputs
            // is inserted, so an edited number leaves no old row behind.
            io.reactivex.disposables.Disposable disposable = database.contactDao().delete(contact).andThen(database.contactDao().insert(updatedContact))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> {
                        finish();
                    }).subscribe();
            disposables.add(disposable);
        }
    }

    public final Contact buildContactFromInputs() {
        String name = UiUtils.getTrimmedText(nameInput);
        String number = UiUtils.getTrimmedText(numberInput);
        String description = UiUtils.getTrimmedText(descriptionInput);
        // The creation time is taken on every build, so an edited contact gets a new createdDate.
        Long createdDate = new Date().getTime();
        return new Contact(name, number,  categoryId, createdDate, description);
    }

    public final void loadCategories(Contact contact) {
        io.reactivex.disposables.Disposable disposable = database.categoryDao().getAll()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categories -> {
                    CategoryAdapter adapter = new CategoryAdapter(this, 1, categories, this);
                    // Only in edit mode is the contact's current category marked as selected. A
                    // contact with a null catId marks nothing.
                    if (contact != null) {
                        for (int i = 0; i < categories.size(); i++) {

                            if (contact.getCatId() != null && categories.get(i).getId() == contact.getCatId()) {
                                adapter.setCheckedPosition(i);
                            }
                        }
                    }

                    // Appended after the selection loop, so the checked index refers to the real
                    // categories. The extra entry sits last in the list.
                    categories.add(categories.size(), new Category(getString(R.string.show_all),
                            "#41476a"));
                    categoryList.setAdapter(adapter);

                });
        disposables.add(disposable);
    }

    public final void setupCategoryList(Contact contact) {
        categoryList.setHasFixedSize(true);
        // Horizontal and not reversed, so categories run in list order with "show all" at the end.
        categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        loadCategories(contact);
    }


}
