/*
 * Keeps one process-wide Room database over the contacts, messages and categories tables. It is
 * built on the first request and reused afterwards, and it exposes accessors for the three
 * data-access objects.
 */
package com.example.trackcall.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import android.content.Context;

import app.category.CategoryRepository;
import app.contacts.ContactDao;
import app.messages.MessageDao;

public abstract class AppDatabase extends RoomDatabase {

    public static AppDatabase instance;

    /**
     * Synchronized so two threads arriving first cannot build two databases. The application
     * context is taken so the singleton does not keep the caller's activity alive.
     */
    public static synchronized AppDatabase getInstance(final Context context) {
        if (instance == null) {
            RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "contacts_db");
            builder.allowMainThreadQueries();
            // When no migration path matches the stored version, Room drops and recreates the
            // tables, and their rows are lost.
            builder.fallbackToDestructiveMigration();
            builder.setJournalMode(RoomDatabase.JournalMode.TRUNCATE);
            builder.addCallback(new RoomDatabase.Callback() {
                @Override
                public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                    super.onCreate(db);
                }
            });
            instance = builder.build();
        }
        return instance;
    }

    public abstract CategoryRepository categoryDao();

    public abstract ContactDao contactDao();

    public abstract MessageDao messageDao();
}
