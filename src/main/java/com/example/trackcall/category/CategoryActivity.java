/*
 * Lists the rows of the category table and lets the user add, edit and delete them through an edit
 * dialog, writing each change back through the category DAO. loadCategories subscribes to the
 * DAO's getAll stream and builds a fresh adapter for each list it delivers; the adapter reports
 * row clicks and deletes back to this activity. Edits from the dialog go to insertCategory and
 * deletes go to deleteCategory. Every subscription is kept in one CompositeDisposable that
 * onDestroy disposes. onCreate binds the views before anything uses them and creates that
 * container before the first load.
 */
package com.example.trackcall.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.category.Category;
import app.category.CategoryActionListener;
import app.category.CategoryAdapter;
import app.category.EditCategoryFragment;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.example.trackcall.db.AppDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.novintadbir.crm.R;


public class CategoryActivity extends AppCompatActivity implements PermissionCallback, CategoryActionListener, View.OnClickListener {

    public PermissionHelper permissionHelper;
    /**
     * Collects every Rx subscription so that onDestroy can cancel them together, keeping late
     * results from reaching a destroyed screen.
     */
    public CompositeDisposable disposables;
    public AppDatabase database;
    public RecyclerView recyclerView;
    public FloatingActionButton updateButton;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        database = AppDatabase.getInstance(this);
        permissionHelper = new PermissionHelper(this, this, true);
        // Must run before setupRecyclerView and the listener calls below, which dereference the
        // fields it fills.
        bindViews();
        setupRecyclerView();
        toolbar.setNavigationOnClickListener(view -> finish());
        updateButton.setOnClickListener(this);
        // Created before loadCategories, whose subscription is added to it straight away.
        disposables = new CompositeDisposable();
        loadCategories();
        String direction = getString(R.string.direction);
        // Only a direction string of rtl, in any letter case, forces right-to-left layout; any
        // other value leaves the default.
        if (direction.equalsIgnoreCase("rtl")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system's result to the helper, which was built with this activity as its
        // callback.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public final void loadCategories() {
        // Schedulers.single keeps the query off the main thread, and observeOn brings each list
        // back to the main thread because setAdapter touches views.
        Disposable disposable = database.categoryDao().getAll().subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
                    // Passing this as listener routes row clicks and deletes to onCategoryClick
                    // and onCategoryDelete.
                    CategoryAdapter categoryAdapter = new CategoryAdapter(this, 2, list, this);
                    recyclerView.setAdapter(categoryAdapter);
                });
        disposables.add(disposable);
    }

    public final void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    public final void bindViews() {
        recyclerView = findViewById(R.id.rvCategory);
        updateButton = findViewById(R.id.btnOpenUpdatePage);
        toolbar = findViewById(R.id.toolbar);
    }

    public final void onReload() {

    }


    @Override
    public void onGranted() {
        onReload();
    }

    @Override
    public void onDenied() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2020) {
            onReload();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnOpenUpdatePage) {
            // The add button opens the same dialog as a row click, but with null in place of an
            // existing category.
            showCategoryDialog(null);
        }
    }

    @Override
    public void onCategoryClick(Category category) {
        showCategoryDialog(category);
    }

    @Override
    public void onCategoryDelete(Category category) {
        // The adapter's Delete removes the row, while dialog saves go through insertCategory.
        deleteCategory(category);
    }

    public final void insertCategory(Category category) {
        // Uses the same single-thread scheduler as the query and delete, so these database calls
        // run one at a time in the order they were subscribed.
        Disposable disposable = database.categoryDao().insert(category).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {

                }).subscribe();
        disposables.add(disposable);
    }

    public final void showCategoryDialog(Category category) {
        EditCategoryFragment editCategoryFragment = EditCategoryFragment.newInstance(category);
        // Whatever the dialog returns is passed to insert, which adds it or replaces its id's row.
        editCategoryFragment.setListener(this::insertCategory);
        editCategoryFragment.show(getSupportFragmentManager(), "");
    }

    public final void deleteCategory(Category category) {
        Disposable disposable = database.categoryDao().delete(category).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
        }).subscribe();
        disposables.add(disposable);
    }
}
