package com.example.trackcall.db;

import a.p.o0;
import a.p.p0;

import android.content.Context;

import app.category.CategoryRepository;
import app.contacts.ContactDao;
import app.messages.MessageDao;

public abstract class AppDatabase extends p0 {

    public static AppDatabase instance;

    /**
     * Builds the database once and hands back the same instance afterwards. The application
     * context is used so the instance holds no activity.
     */
    public static AppDatabase getInstance(final Context context) {
        if (instance == null) {
            // The file name is "contacts_db"; a different name opens a separate, empty database
            // file.
            p0.a_2 builder = o0.a(context.getApplicationContext(),
                            AppDatabase.class, "contacts_db");
            builder.a();
            builder.c();
            builder.a(p0.c_2.TRUNCATE);
            builder.a(new p0.b_2() {
                @Override
                public void a(a.r.a.b_2 db) {
                    super.a(db);
                }
            });
            instance = (AppDatabase) builder.b();
        }
        return instance;
    }

    public abstract CategoryRepository categoryDao();

    public abstract ContactDao contactDao();

    public abstract MessageDao messageDao();
}
