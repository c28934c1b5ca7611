/*
 * Reads and writes contacts for one RoomDatabase. The constructor builds two statement adapters:
 * an INSERT OR REPLACE that covers all five columns, and a DELETE by number. insert, save and
 * delete run one of them inside a transaction when the returned Completable is subscribed. Reads
 * share read(), which maps every cursor row to a Contact. getAll wraps read() in a Flowable that
 * runs again after changes to the contacts table, and findByPhone wraps it in a Single.
 */
package app.contacts;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import com.example.trackcall.contact.Contact;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps Contact to the contacts table with columns number, name, catId, addedDate and description.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDaoImpl implements ContactDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<Contact> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<Contact> deletionAdapter;

  public ContactDaoImpl(RoomDatabase database) {
    this.database = database;
    // Values are bound in the column order of the INSERT below: number, name, catId, addedDate,
    // description. A null catId or addedDate is bound as SQL NULL.
    this.insertionAdapter = new EntityInsertionAdapter<Contact>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, Contact value) {
        SimpleSQLiteQuery.bind(statement, new Object[]{value.getNumber(), value.getName(),
            value.getCatId(), value.getAddedDate(), value.getDescription()});
      }

      @Override
      public String createQuery() {
        // OR REPLACE makes a second write of the same number overwrite the earlier row instead of
        // failing, which is why save can simply call insert.
        return "INSERT OR REPLACE INTO `contacts` (`number`,`name`,`catId`,`addedDate`,`description`) VALUES (?,?,?,?,?)";
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Contact>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, Contact value) {
        // Only the number fills the single placeholder, so the other fields of the contact passed
        // in play no part in which row is deleted.
        statement.bindString(1, value.getNumber());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `contacts` WHERE `number` = ?";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Flowable<List<Contact>> getAll() {
    // The query has no arguments, so the Flowable can run it again unchanged each time the table
    // changes.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM contacts", 0);
    // Observing the contacts table makes the Flowable emit a fresh list after each write to that
    // table.
    return RxRoom.createFlowable(database, false, new String[]{"contacts"}, new Callable<List<Contact>>() {
      @Override
      public List<Contact> call() {
        return read(query);
      }

      @Override
      public void finalize() {
        // Returns the pooled query to Room once the callable is garbage-collected.
        query.release();
      }
    });
  }

  @Override
  public Completable insert(final Contact contact) {
    // Nothing runs until subscription, and the transaction commits or rolls back the insert as one
    // unit.
    return Completable.fromAction(() -> database.runInTransaction(() -> {
      insertionAdapter.insert(contact);
    }));
  }

  @Override
  public Completable save(final Contact contact) {
    return insert(contact);
  }

  @Override
  public Completable delete(final Contact contact) {
    return Completable.fromAction(() -> database.runInTransaction(() -> {
      deletionAdapter.handle(contact);
    }));
  }

  @Override
  public Single<Contact> findByPhone(final String number) {
    // The number is bound once, here, when the Single is built, and not at subscription.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM contacts WHERE number = ?", 1);
    query.bindString(1, number);
    return RxRoom.createSingle(new Callable<Contact>() {
      @Override
      public Contact call() {
        final List<Contact> contacts = read(query);
        // An empty result becomes an error, so the Single never emits null. When rows are found,
        // only the first is returned.
        if (contacts.isEmpty()) {
          throw new EmptyResultSetException("No contact has the number " + number);
        }
        return contacts.get(0);
      }

      @Override
      public void finalize() {
        query.release();
      }
    });
  }

  @Override
  public int checkpoint(SupportSQLiteQuery query) {
    // Runs synchronously on the caller's thread. An empty result gives 0 instead of an error.
    final Cursor cursor = DBUtil.query(database, query, false, null);
    try {
      return cursor.moveToFirst() ? cursor.getInt(0) : 0;
    } finally {
      cursor.close();
    }
  }

  public List<Contact> read(SupportSQLiteQuery query) {
    final Cursor cursor = DBUtil.query(database, query, false, null);
    try {
      // The indexes of the two nullable Long columns are resolved once before the loop; the three
      // string columns are resolved inside the loop for each row.
      final int catId = CursorUtil.getColumnIndexOrThrow(cursor, "catId");
      final int addedDate = CursorUtil.getColumnIndexOrThrow(cursor, "addedDate");
      final List<Contact> result = new ArrayList<Contact>(cursor.getCount());
      while (cursor.moveToNext()) {
        // The Contact constructor takes the name first and then the number, the reverse of the
        // column order used for writes.
        result.add(new Contact(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")),
            cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "number")),
            cursor.isNull(catId) ? null : cursor.getLong(catId),
            cursor.isNull(addedDate) ? null : cursor.getLong(addedDate),
            cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "description"))));
      }
      return result;
    } finally {
      cursor.close();
    }
  }
}
