/*
 * Shows the saved contacts in a list once a stored login token is found, and routes clicks from
 * the toolbar, the add button and the list to other screens, the dialer, a database import or
 * backup, or logout. On creation it reads the token, gets the database handle, makes a container
 * for Rx subscriptions, binds the views and subscribes to the contact stream, which builds a new
 * adapter for each list it emits. The overlay permission is asked for only after the listed phone
 * permissions check as granted. Import and backup both need storage permission and, from Android
 * 11, all-files access. They then flush the write-ahead log and copy the database file to or from
 * a folder named after the app.
 */
package com.example.trackcall.category;

import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.LayoutDirection;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ImportCallback;
import app.ui.ImportFragment;
import app.contacts.ContactAdapter;
import app.contacts.ContactListener;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.util.UiUtils;

import com.example.trackcall.contact.Contact;
import com.example.trackcall.contact.UpdateContactActivity;
import com.example.trackcall.db.AppDatabase;
import com.example.trackcall.login.LoginActivity;
import com.example.trackcall.message.MessageActivity;
import com.example.trackcall.window.WindowActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.novintadbir.crm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity implements PermissionCallback,
        ContactListener, View.OnClickListener, Toolbar.OnMenuItemClickListener, ImportCallback {

    public Context context;
    public FloatingActionButton addButton;
    public RecyclerView recyclerView;
    public PermissionHelper permissionHelper;
    /**
     * Passed to PermissionHelper.checkPermissions in checkOverlayPermission. The overlay settings
     * page is opened only when that check returns true.
     */
    public List<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG));
    /**
     * Collects each Rx subscription made in this activity. It is disposed in onDestroy, so results
     * that arrive late are not delivered to a destroyed screen.
     */
    public io.reactivex.disposables.CompositeDisposable disposables;
    public AppDatabase database;
    public Toolbar toolbar;
    public String loginToken;
    Boolean showRationale = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        // Same file and key that logout writes an empty string to. The empty default here also
        // means "not logged in".
        SharedPreferences mPrefs = context.getSharedPreferences("Prefs", MODE_PRIVATE);
        loginToken = mPrefs.getString("LoginToken", "");

        // An empty token opens the login screen and finishes this activity, so Back does not show
        // the list without a login; a successful login starts it again.
        if (TextUtils.isEmpty(loginToken)) {
            Intent i = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
        }

        // finish() does not return from onCreate, so the setup below still runs when the token is
        // empty.
        database = AppDatabase.getInstance(this);
        disposables = new io.reactivex.disposables.CompositeDisposable();
        permissionHelper = new PermissionHelper(this, this, true);
        bindViews();
        setupRecyclerView();
        toolbar.setOnMenuItemClickListener(this);
        addButton.setOnClickListener(this);
        // Runs on every creation. When the phone permissions check as granted but overlays are not
        // allowed, this opens the system overlay settings page.
        checkOverlayPermission();
        loadContacts();
        // The direction comes from a string resource compared without case, so a locale whose
        // value is "rtl" or "RTL" lays the whole window out right to left.
        if (getString(R.string.direction).equalsIgnoreCase("rtl")){
            getWindow().getDecorView().setLayoutDirection(LayoutDirection.RTL);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to PermissionHelper, which was built with this activity as its callback.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the contact stream from loadContacts and any delete still pending.
        disposables.dispose();
    }

    @Override
    public void onGranted() {
        // After a runtime grant the overlay check runs again, so the overlay settings page can
        // follow straight after the permission dialog.
        checkOverlayPermission();
    }

    @Override
    public void onDenied() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2020 is the request code used by requestOverlayPermission. If overlays are still not
        // allowed on return, checkOverlayPermission opens the page again.
        if (requestCode == 2020) {
            checkOverlayPermission();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOpenUpdatePage:
                openUpdateContactPage();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Handled items return true. Any other id reaches default and returns false, so the
        // toolbar treats it as unhandled.
        switch (menuItem.getItemId()) {
            case R.id.menu_import_db:
                showImportDialog();
                break;
            case R.id.menu_backup_db:
                backupDatabase();
                break;
            case R.id.menu_add_category:
                openCategoryPage();
                break;
            case R.id.menu_add_message:
                openMessagePage();
                break;
            case R.id.menu_exit:
                logout();
                break;

            default:
                return false;
        }

        return true;
    }

    public final void bindViews() {
        recyclerView = findViewById(R.id.rvContacts);
        addButton = findViewById(R.id.btnOpenUpdatePage);
        toolbar = findViewById(R.id.toolbar);
    }

    public final void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public final void checkOverlayPermission(){
        boolean granted = permissionHelper.checkPermissions(permissions);
        // Below API 23 overlay drawing needs no runtime grant, so it counts as allowed.
        // Settings.canDrawOverlays only exists from API 23 and is called only there.
        boolean canDrawOverlays = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);

        if (granted && !canDrawOverlays) {
            requestOverlayPermission();
        }
    }


    public final void openCategoryPage() {
        Intent intent = new Intent(this, CategoryActivity.class);
        startActivity(intent);
    }

    public final void openMessagePage() {
        Intent intent = new Intent(this, MessageActivity.class);
        startActivity(intent);
    }

    public final void requestOverlayPermission() {
        // The "package:" URI opens the overlay setting for this app alone, not the list of all
        // apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 2020);
    }

    public final void openUpdateContactPage() {
        Intent intent = new Intent(this, UpdateContactActivity.class);
        startActivity(intent);
    }

    public final void requestStoragePermission() {
        // Uses request code 1. The result comes back through onRequestPermissionsResult.
        androidx.core.app.ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                },

                1);
    }

    public final void showImportDialog() {
        ImportFragment fragment = new ImportFragment();
        fragment.setListener(this);
        // The fragment reports the file name the user picked through onImport on this activity.
        fragment.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onEdit(Contact contact) {
        editContact(contact);
    }

    @Override
    public void onImport(String fileName) {
        // A null or empty name is ignored: no permission check runs and no file is opened.
        if (fileName != null && !fileName.isEmpty()) {
            importContacts(fileName);
        }

    }

    /**
     * The delete callback is routed to deleteContact, which deletes the contact from the database.
     */
    @Override
    public void onDelete(Contact contact) {
        deleteContact(contact);
    }

    public final void dialNumber(String number) {
        // ACTION_VIEW with a tel: URI shows the number in the dialer and leaves placing the call
        // to the user.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    @Override
    public void onCall(Contact contact) {
        dialNumber(contact.getNumber());
    }

    public final void openCallWindow(String number) {
        Intent intent = new Intent(this, WindowActivity.class);
        intent.putExtra("Phone", number);
        // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onItemClick(Contact contact) {
        openCallWindow(contact.getNumber());
    }

    public final boolean hasStoragePermission() {

        // Returns true only when WRITE_EXTERNAL_STORAGE is granted. On false, importContacts and
        // backupDatabase show showPermissionDialog instead.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // showRationale is set only when the platform says a rationale should be shown; it is
            // never read in this class.
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationale = true;
            }
            return false;
        }

    }

    public final void importContacts(String fileName) {
        if (hasStoragePermission()) {

            // From Android 11 (API 30) all-files access is also needed. Without it the user is
            // sent to that settings screen and nothing is imported on this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivity(intent);
            } else {
                // flush the write-ahead log into the database file
                database.contactDao().checkpoint(new androidx.sqlite.db.SimpleSQLiteQuery("pragma wal_checkpoint(full)"));
                // Resolves "contacts_db" inside the app's database folder. This is the file the
                // import overwrites.
                File currentDB = getDatabasePath("contacts_db");
                // The source is <external storage root>/<app_name>/<fileName>, the same folder
                // backupDatabase writes to. For a chosen name "b1" the path ends in
                // "/<app_name>/b1".
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) +
                        File.separator + fileName;
                File backupDB = new File(path);

                try {
                    // The database is closed and its instance dropped before the file is
                    // overwritten, so no open connection sees the change; the recreated screen
                    // opens the new file.
                    database.close();
                    AppDatabase.instance = null;
                    // The file URI is opened through the content resolver and cast to
                    // FileInputStream, because copyFile reads through a FileChannel.
                    copyFile((FileInputStream) getContentResolver().openInputStream(Uri.fromFile(backupDB)),
                            new FileOutputStream(currentDB));
                    UiUtils.showToast(this, "Contacts imported successfully");
                    // recreate() reads the list again from the imported file; after a failed copy
                    // it reopens the database too.
                    recreate();
                } catch (IOException e) {
                    e.printStackTrace();
                    UiUtils.showToast(this, "Import failed: " + e.getMessage());
                    recreate();
                }
            }
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Copies the source from position 0 for its full size with a single transferTo. The nested
     * finally closes the source channel first and then the target channel, even when closing the
     * source throws.
     */
    public static void copyFile(FileInputStream source, FileOutputStream target) throws IOException {
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            fromChannel = source.getChannel();
            toChannel = target.getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
        } finally {
            try {
                if (null != fromChannel) {
                    fromChannel.close();
                }
            } finally {
                if (null != toChannel) {
                    toChannel.close();
                }
            }
        }
    }

    /**
     * Removes the contact. The empty completion lambda means the list is only refreshed through
     * loadContacts' stream.
     */
    public final void deleteContact(Contact contact) {
        io.reactivex.disposables.Disposable disposable = database.contactDao().delete(contact)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                })
                .subscribe();
        disposables.add(disposable);
    }

    public final void loadContacts() {
        // The lambda runs on the main thread for each list getAll emits. A new ContactAdapter
        // replaces the old one every time, so the screen always shows the latest list.
        io.reactivex.disposables.Disposable disposable = database.contactDao().getAll()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(contacts -> {
                    // The activity is passed as the listener, so the adapter's callbacks reach
                    // this class's onEdit, onDelete, onCall and onItemClick.
                    ContactAdapter adapter = new ContactAdapter(this, contacts, this);
                    recyclerView.setAdapter(adapter);
                });
        disposables.add(disposable);
    }

    public final void editContact(Contact contact) {
        Intent intent = new Intent(this, UpdateContactActivity.class);
        // The contact goes in as a parcelable under "CONTACT". UpdateContactActivity looks for
        // that key to fill its fields and to update rather than insert.
        intent.putExtra("CONTACT", contact);
        startActivity(intent);
    }

    public void showPermissionDialog() {
        // No dialog is shown while the activity is finishing, because the dialog needs a live
        // window.
        if (!isFinishing()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.permission));
            builder.setMessage(getString(R.string.permission_write));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setCancelable(true);
            // The positive button closes the dialog and requests WRITE_EXTERNAL_STORAGE.
            // Cancelling only dismisses it.
            builder.setPositiveButton(getString(R.string.permission), (dialog, which) -> {
                dialog.cancel();
                requestStoragePermission();
            });
            builder.show();
        }
    }

    public final void logout() {
        SharedPreferences MyPrefs = this.context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor MyEditor = MyPrefs.edit();
        // With an empty token, the next onCreate sends the user to the login screen. RandomNumber
        // and UserStatus are reset in the same apply().
        MyEditor.putString("LoginToken", "");
        MyEditor.putString("RandomNumber", "");
        MyEditor.putInt("UserStatus", -10);

        MyEditor.apply();

        Intent i = new Intent(context, LoginActivity.class);
        // CLEAR_TOP, together with finish() below, stops Back from returning to this list after
        // logout.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
        finish();
    }

    public final void backupDatabase() {
        if (hasStoragePermission()) {
            // Same Android 11 all-files check as the import. Without access, nothing is written on
            // this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivity(intent);
            } else {
                // flush the write-ahead log into the database file
                database.contactDao().checkpoint(new androidx.sqlite.db.SimpleSQLiteQuery("pragma wal_checkpoint(full)"));

                File currentDB = getDatabasePath("contacts_db");

                // Backups go to a folder named after app_name at the external storage root. mkdirs
                // also creates any missing parent folders.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name);
                File directory = new File(path);
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                // Two clock reads build the name as date, comma, time, with every ":" replaced by
                // "." for the file system. If formatTime gave "09:30", the name would end
                // ",09.30".
                String fileName = UiUtils.formatDate(System.currentTimeMillis()) + "," +
                        UiUtils.formatTime(System.currentTimeMillis()).replaceAll(":", ".");

                String backupFilePath = directory.getAbsolutePath() + File.separator + fileName;

                File backupDB = new File(backupFilePath);

                try {
                    // createNewFile returns false when the file already exists, so an existing
                    // backup with the same name is not overwritten; the user is told instead.
                    if (backupDB.createNewFile()) {
                        // The database file is streamed in 8192-byte chunks. The loop ends when
                        // read returns -1 at end of file.
                        byte[] buf = new byte[8192];
                        OutputStream out = new FileOutputStream(backupFilePath);
                        InputStream in = new FileInputStream(currentDB);

                        int len;
                        while ((len = in.read(buf, 0, buf.length)) > 0) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                        in.close();
                        out.close();
                        // The toast names the folder, not the file written.
                        UiUtils.showToast(this, "Contacts export to: " + directory.getAbsolutePath());
                    } else {
                        UiUtils.showToast(this, "Backup failed: " + fileName + " exists");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtils.showToast(this, "Backup failed: " + e.getMessage());
                }
            }
        } else {
            showPermissionDialog();
        }

    }

}
