/*
 * Shows a caller card for the number in the "Phone" extra, filling name, initial and description
 * from the stored contact. It also lists message templates and categories horizontally, with
 * buttons to call, open a chat, pay, edit the name and save the contact. Data flows from onCreate
 * to loadContact, which, on success or error, calls setupLists to load both lists. The selected
 * category comes either from a click or from the contact's stored category ID, and
 * buildContactFromViews reads it with the text views when saving. The login token and user status
 * in the "Prefs" preferences decide which actions are offered. Without a token, sending and saving
 * show a login alert; status 1 hides payment and allows saving; other statuses show a free-version
 * alert. All database subscriptions share one CompositeDisposable disposed in onDestroy.
 */
package com.example.trackcall.window;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppUtils;
import app.category.Category;
import app.category.CategoryAdapter;
import app.category.CategoryActionListener;
import app.messages.Message;
import app.messages.MessageActionListener;
import app.messages.MessageAdapter;
import app.edit.NameEditFragment;
import app.edit.NameEditListener;
import app.util.UiUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.example.trackcall.category.CategoryActivity;
import com.example.trackcall.contact.Contact;
import com.example.trackcall.db.AppDatabase;
import com.example.trackcall.message.MessageActivity;

import ir.novintadbir.crm.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class WindowActivity extends AppCompatActivity implements View.OnClickListener, MessageActionListener, CategoryActionListener, NameEditListener {

    public ImageView updateButton, callButton, paymentButton, whatsappButton;
    public RecyclerView messageList, categoryList;
    public String phoneNumber;
    public String loginToken = "";
    public TextView nameView, numberView, initialView, descriptionView;
    public AppDatabase database;
    public io.reactivex.disposables.CompositeDisposable disposables;
    public Category selectedCategory;
    /**
     * Holds the activity itself; used wherever a Context is needed, such as preference reads and
     * alerts.
     */
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, android.R.anim.fade_out);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature must come before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_window);
        database = AppDatabase.getInstance(this);
        disposables = new io.reactivex.disposables.CompositeDisposable();
        context = this;

        bindViews();
        setupClickListeners();

        // Only this read fills the loginToken field, which the payment URL uses later; sendSmsTo
        // and saveContact re-read the preferences each time.
        final SharedPreferences prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        loginToken = prefs.getString("LoginToken", "");
        // The default applies when no status is stored and matches neither 0 nor 1.
        final int userStatus = prefs.getInt("UserStatus", -2);
        // Trace: an empty token hides payment whatever the status; a token with status 1 also
        // hides it; a token with status 0 or the default keeps it visible.
        if (loginToken.equalsIgnoreCase("") || userStatus == 1) {
            paymentButton.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        // Without the extra, phoneNumber stays null and loadContact never runs, so setupLists is
        // never called and both lists stay empty.
        if (intent != null && intent.hasExtra("Phone")) {
            phoneNumber = intent.getStringExtra("Phone");
            numberView.setText(phoneNumber);
            loadContact(phoneNumber);
        }
        if (getString(R.string.direction).equalsIgnoreCase("rtl"))
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public final void openCategoryPage() {
        Intent intent = new Intent(WindowActivity.this, CategoryActivity.class);
        startActivity(intent);
    }

    public final void openMessagePage() {
        Intent intent = new Intent(this, MessageActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCategoryClick(Category category) {
        // The trailing item added in setupCategories carries the show_all title, so tapping it
        // opens the category page instead of selecting it. Any category with that same title acts
        // the same way.
        if (category.getTitle().equals(getString(R.string.show_all))) {
            openCategoryPage();
        } else {
            selectedCategory = category;
        }
    }

    @Override
    public void onCategoryDelete(Category category) {
    }

    @Override
    public void onMessageDelete(Message message) {
    }

    public final void sendSmsTo(final String phoneNumber, final Message message) {
        // The custom template's text equals the custom string, so tapping it opens the template
        // page. The write-a-message entry has empty text, so it takes the SMS path.
        if (message.getText().equals(getString(R.string.custom))) {
            openMessagePage();
        } else {
            final SharedPreferences prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
            final String loginToken = prefs.getString("LoginToken", "");
            final int userStatus = prefs.getInt("UserStatus", -2);
            // Status 0 shows the free-version alert, and the SMS screen still opens after it.
            // Other statuses open it with no alert.
            if (!loginToken.equalsIgnoreCase("")) {
                if (userStatus == 0)
                    AppUtils.showAlert(context, getString(R.string.error), getString(R.string.free_version_sms), true);
                final Intent sms = new Intent(Intent.ACTION_SENDTO);
                sms.setData(Uri.parse("smsto:" + phoneNumber));
                // The extra carries the template's text; "write a message" has none.
                sms.putExtra(Intent.EXTRA_TEXT, message.getText());
                startActivity(sms);
            } else {
                AppUtils.showAlert(context, getString(R.string.error), getString(R.string.login_message), true);
            }

        }
    }

    @Override
    public void onMessageClick(Message message) {
        sendSmsTo(phoneNumber, message);
    }

    @Override
    public void onSubmit(String name, String description) { //Name change
        // An empty name leaves the name and initial as they were. The check also keeps charAt(0)
        // from failing.
        if (!name.isEmpty()) {
            initialView.setText(String.valueOf(name.charAt(0)).toUpperCase());
            nameView.setText(name);
        }
        // These changes only touch the views; nothing is stored until the update button calls
        // saveContact.
        if (description.isEmpty()) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
    }

    public final void loadContact(String number) {
        // Both outcomes lead to setupLists: a found contact also fills the card and pre-selects
        // its category, while an error builds the lists with no contact, so nothing is
        // pre-selected.
        io.reactivex.disposables.Disposable disposable = database.contactDao()
                .findByPhone(number)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        contact -> {
                            nameView.setText(contact.getName());
                            initialView.setText(contact.getFirstChar());
                            String description = contact.getDescription();
                            if (description.isEmpty())
                                descriptionView.setVisibility(View.GONE);
                            else {
                                descriptionView.setVisibility(View.VISIBLE);
                                descriptionView.setText(description);
                            }
                            setupLists(contact);
                        }
                        , throwable -> {
                            setupLists(null);
                        }
                );
        disposables.add(disposable);
    }

    public final void showEditContactDialog(String name, String description) {
        // The placeholder name is cleared, so the dialog opens with an empty field rather than the
        // placeholder text.
        if (name.equals(getString(R.string.unknown))) name = "";
        NameEditFragment dialog = NameEditFragment.newInstance(name, description);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "");
    }

    public final void dialPhone(String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_VIEW);
        // Uses ACTION_VIEW on a tel: URI rather than ACTION_CALL, so no call permission is needed
        // and the call does not start on its own.
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(callIntent);
    }

    public final void openUrl(String url) {
        Intent urlIntent = new Intent(Intent.ACTION_VIEW);
        urlIntent.setData(Uri.parse(url));
        startActivity(urlIntent);
    }

    public final void setupCategories(final Contact contact) {
        io.reactivex.disposables.Disposable disposable = database.categoryDao()
                .getAll()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    final CategoryAdapter adapter = new CategoryAdapter(this, 1, result, this);
                    if (contact != null) {
                        for (int i = 0; i < result.size(); i++) {
                            // A contact with no category ID matches no row, so no position is
                            // checked.
                            if (contact.getCatId() == null) continue;
                            // A matching row is both checked in the adapter and stored as
                            // selectedCategory, so saving keeps it unless the user picks another.
                            // If several rows matched, the last one would win.
                            if (result.get(i).getId() == contact.getCatId()) {
                                adapter.setCheckedPosition(i);
                                selectedCategory = result.get(i);
                            }
                        }
                    }
                    // Appended after the matching loop, so the checked index refers to a real
                    // category and not to this show-all entry.
                    result.add(result.size(), new Category(getString(R.string.show_all), "#41476a"));
                    categoryList.setAdapter(adapter);
                });
        disposables.add(disposable);
    }

    public final void openWhatsapp(String number) {
        // numbers without a leading "+" get the +98 prefix in place of their first digit
        if (!number.startsWith("+"))
            number = "+98" + number.substring(1);
        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
        String uri = "https://api.whatsapp.com/send?phone=" + number;
        // Restricting the intent to one package keeps the link from opening in a browser.
        shareIntent.setPackage("com.whatsapp");
        shareIntent.setData(Uri.parse(uri));
        startActivity(shareIntent);
    }

    public final void setupLists(Contact contact) {
        messageList.setHasFixedSize(true);
        // Both lists scroll horizontally. Each loader sets its adapter only when its query
        // delivers.
        messageList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        loadMessageOptions();
        categoryList.setHasFixedSize(true);
        categoryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        setupCategories(contact);
    }

    public final void saveContact(Contact contact) {
        final SharedPreferences prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        final String loginToken = prefs.getString("LoginToken", "");
        final int userStatus = prefs.getInt("UserStatus", -2);
        if (!loginToken.equalsIgnoreCase("")) {
            if (userStatus == 1) {
                // Only status 1 with a non-empty token reaches the save. Trace: with no token, the
                // login alert; a token with status 0 or the default, the free-version alert.
                io.reactivex.disposables.Disposable disposable = database.contactDao().save(contact)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> {
                                    // The window closes only once the save completes, so it stays
                                    // open if the save never finishes.
                                    WindowActivity.this.finish();
                                }
                        ).subscribe();
                disposables.add(disposable);
            } else {
                AppUtils.showAlert(context, getString(R.string.error), getString(R.string.free_version_save), true);
            }
        } else {
            AppUtils.showAlert(context, getString(R.string.error), getString(R.string.login_message), true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOpenWhatsapp:
                openWhatsapp(phoneNumber);
                break;
            case R.id.btnOpenCall:
                dialPhone(phoneNumber);
                break;
            case R.id.btnPayment:
                try {
                    // The token is URL-encoded before going into the query string. UTF-8 is always
                    // supported, so the catch branch is not expected to run.
                    openUrl(getString(R.string.payment_url) + "?Token=" + URLEncoder.encode(loginToken, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // The initial badge and the name text both open the same edit dialog.
            case R.id.imgName:
            case R.id.txtName:
                showEditContactDialog(nameView.getText().toString(), descriptionView.getText().toString());
                break;
            case R.id.btnUpdate:
                saveContact(buildContactFromViews());
                break;
        }
    }

    public final Contact buildContactFromViews() {
        final String name = nameView.getText().toString();
        final String description = descriptionView.getText().toString();
        final String phone = numberView.getText().toString();
        // Creation time in epoch milliseconds, taken at the moment of saving.
        final Long date = (new Date()).getTime();
        Long catId = null;
        // With no category selected, the contact is saved with a null category ID.
        if (selectedCategory != null)
            catId = selectedCategory.getId();
        return new Contact(name, phone, catId, date, description);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, so the window setup is applied again each time the activity becomes
        // visible.
        UiUtils.setBottomSheetWindow(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    public final void setupClickListeners() {
        updateButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        paymentButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        // The initial badge and the name text both route through onClick to the edit dialog.
        initialView.setOnClickListener(this);
        nameView.setOnClickListener(this);
    }

    public final void loadMessageOptions() {
        io.reactivex.disposables.Disposable disposable = database.messageDao()
                .getAll()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            // Trace: if the database returns [A, B], the adapter shows
                            // [write-a-message, A, B, custom]. The first entry has empty text and
                            // the last one's text is the custom string that sendSmsTo checks.
                            Message writeMessage = new Message(getString(R.string.write_a_message), "", true);
                            result.add(0, writeMessage);
                            Message customMessage = new Message(getString(R.string.custom), getString(R.string.custom), true);
                            result.add(result.size(), customMessage);
                            final MessageAdapter adapter = new MessageAdapter(this, 1, result, this);
                            messageList.setAdapter(adapter);
                        }
                );
        disposables.add(disposable);
    }

    public final void bindViews() {
        nameView = findViewById(R.id.txtName);
        numberView = findViewById(R.id.txtNumber);
        descriptionView = findViewById(R.id.txtDescription);
        updateButton = findViewById(R.id.btnUpdate);
        initialView = findViewById(R.id.imgName);
        whatsappButton = findViewById(R.id.btnOpenWhatsapp);
        callButton = findViewById(R.id.btnOpenCall);
        paymentButton = findViewById(R.id.btnPayment);
        messageList = findViewById(R.id.rvMessage);
        categoryList = findViewById(R.id.rvCategory);
    }
}
