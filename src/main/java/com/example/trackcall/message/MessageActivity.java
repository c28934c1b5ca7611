/*
 * Shows the stored message templates and lets the user add, edit or delete them, while making sure
 * the background call service is running. Database calls run through RxJava on the io scheduler
 * and deliver on the main thread, and every subscription is kept in one CompositeDisposable that
 * onDestroy disposes. Starting the service depends on the phone-state and call-log permissions
 * and, on Android 6.0 and later, the overlay permission. checkPermissionsAndStart re-checks both
 * each time it runs: at creation, when the helper reports a grant, and when the overlay settings
 * screen returns. Template clicks and deletes arrive through the adapter's listener callbacks, and
 * the add button opens the same edit dialog with no message.
 */
package com.example.trackcall.message;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.messages.EditMessageFragment;
import app.messages.Message;
import app.messages.MessageAdapter;
import app.messages.MessageActionListener;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

import com.example.trackcall.db.AppDatabase;
import com.example.trackcall.service.AppService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.novintadbir.crm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageActivity extends AppCompatActivity implements PermissionCallback, MessageActionListener, View.OnClickListener {

    /**
     * Runtime permissions that must all be granted before the service starts; the overlay
     * permission is checked separately because it is not a runtime permission.
     */
    public List<String> requiredPermissions = new ArrayList<>(Arrays.asList(
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_CALL_LOG
    ));
    public PermissionHelper permissionManager;
    public RecyclerView messageList;
    public FloatingActionButton fabOpenUpdate;
    public Toolbar toolbar;
    public AppDatabase database;
    public io.reactivex.disposables.CompositeDisposable disposables;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        database = AppDatabase.getInstance(this);
        // The activity is both the host and the PermissionCallback, so the helper's results come
        // back to onGranted and onDenied here.
        permissionManager = new PermissionHelper(this, this, true);
        // Views must be bound before setupRecyclerView and loadMessageList use messageList and
        // before the listeners below are attached.
        bindViews();
        setupRecyclerView();
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });
        fabOpenUpdate.setOnClickListener(this);
        // Must exist before loadMessageList runs, because that method adds its subscription to it.
        disposables = new io.reactivex.disposables.CompositeDisposable();
        loadMessageList();
        checkPermissionsAndStart();
        // The direction string resource decides layout direction, so a locale whose value is "rtl"
        // mirrors the whole window.
        if (getString(R.string.direction).equalsIgnoreCase("rtl"))
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending database work, so no subscriber touches views after the activity is
        // gone.
        disposables.dispose();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the helper call onGranted or onDenied.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * On each emission of getAll a new adapter is built from that list and replaces the current
     * one, so the list always shows the latest result delivered.
     */
    public final void loadMessageList() {
        io.reactivex.disposables.Disposable disposable = database.messageDao()
                .getAll()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    MessageAdapter adapter = new MessageAdapter(this, 2, list, this);
                    messageList.setAdapter(adapter);
                });
        disposables.add(disposable);
    }

    public final void setupRecyclerView() {
        messageList.setHasFixedSize(true);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    public final void bindViews() {
        messageList = findViewById(R.id.rvMessage);
        fabOpenUpdate = findViewById(R.id.btnOpenUpdatePage);
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * Traces: permissions missing means nothing starts here. Permissions granted but overlay
     * denied sends the user to settings. Both granted starts the service. Below Android 6.0
     * canDrawOverlays stays true, so granted permissions alone start it.
     */
    public final void checkPermissionsAndStart() {
        boolean allGranted = permissionManager.checkPermissions(requiredPermissions);
        boolean canDrawOverlays = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canDrawOverlays = Settings.canDrawOverlays(this);
        if (allGranted && !canDrawOverlays) {
           requestOverlayPermission();

        } else if (allGranted && canDrawOverlays){
            startAppService();
        }
    }

    public final void requestOverlayPermission() {
        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        // Request code 2020 is what onActivityResult matches to run the check again after the user
        // leaves the settings screen.
        startActivityForResult(myIntent, 2020);
    }

    @Override
    public void onGranted() {
        // Runs the full check again rather than starting the service directly, because the overlay
        // permission may still be missing.
        checkPermissionsAndStart();
    }

    @Override
    public void onDenied() {
    }

    /**
     * From Android 8.0 the service must be started as a foreground service, which requires it to
     * call startForeground soon after; AppService does this in onCreate.
     */
    public final void startAppService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent serviceIntent = new Intent(this, AppService.class);
            startForegroundService(serviceIntent);
        } else {
            Intent serviceIntent = new Intent(this, AppService.class);
            startService(serviceIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the overlay permission screen
        if (requestCode == 2020)
            checkPermissionsAndStart();
    }

    @Override
    public void onClick(View v) {
        // Only the add button registers this listener, so one case is enough.
        switch (v.getId()) {
            case R.id.btnOpenUpdatePage:
                // A null message makes the dialog create a new template rather than edit one.
                showMessageDialog(null);
                break;
        }
    }

    @Override
    public void onMessageDelete(Message message) {
        deleteMessage(message);
    }

    /**
     * Deletes the message. The result is ignored.
     */
    public final void deleteMessage(final Message message) {
        io.reactivex.disposables.Disposable disposable = database.messageDao()
                .delete(message)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> {}).subscribe();
        disposables.add(disposable);
    }

    @Override
    public void onMessageClick(Message message) {
        showMessageDialog(message);
    }

    public final void showMessageDialog(final Message message) {
        // The save listener reaches saveMessage both for new templates and for edits of an
        // existing one.
        EditMessageFragment fragment = EditMessageFragment.newInstance(message);
        fragment.setOnSaveListener(result -> {
            saveMessage(result);
        });
        fragment.show(getSupportFragmentManager(), "");
    }

    public final void saveMessage(final Message result) {
        // Runs on the io scheduler; as with delete, completion does nothing, and the list is
        // refreshed only through what getAll emits.
        io.reactivex.disposables.Disposable disposable = database.messageDao()
                .insert(result)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                }).subscribe();
        disposables.add(disposable);
    }
}
