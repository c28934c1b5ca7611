/*
 * Reads and writes SMS templates for one RoomDatabase. insert and delete each wrap a prepared
 * statement adapter in a transaction that runs when the Completable is subscribed. getAll maps
 * every row of the messages table to a Message and emits again after each change to that table.
 * The id bound on insert decides whether a row is added or replaced, as the comment at the query
 * explains.
 */
package app.messages;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps Message to the messages table with columns id, title, text and isSelected.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDaoImpl implements MessageDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<Message> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<Message> deletionAdapter;

  public MessageDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Message>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, Message value) {
        // Values are bound in column order. The boolean is bound as the integer 1 or 0.
        SimpleSQLiteQuery.bind(statement, new Object[]{value.getId(), value.getTitle(),
            value.getText(), value.isSelected()});
      }

      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL, so the row gets a new id.
        return "INSERT OR REPLACE INTO `messages` (`id`,`title`,`text`,`isSelected`) VALUES (nullif(?, 0),?,?,?)";
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Message>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, Message value) {
        // Only the id fills the placeholder, so a template is deleted by its id whatever its title
        // or text.
        statement.bindLong(1, value.getId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `messages` WHERE `id` = ?";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Flowable<List<Message>> getAll() {
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM messages", 0);
    // Observing the messages table makes the Flowable run the query again and emit a new list
    // after each write.
    return RxRoom.createFlowable(database, false, new String[]{"messages"}, new Callable<List<Message>>() {
      @Override
      public List<Message> call() {
        final Cursor cursor = DBUtil.query(database, query, false, null);
        try {
          final int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
          final int title = CursorUtil.getColumnIndexOrThrow(cursor, "title");
          final int text = CursorUtil.getColumnIndexOrThrow(cursor, "text");
          final int isSelected = CursorUtil.getColumnIndexOrThrow(cursor, "isSelected");
          final List<Message> result = new ArrayList<Message>(cursor.getCount());
          while (cursor.moveToNext()) {
            // isSelected is stored as an integer, and any non-zero value is read as true.
            final Message item = new Message(cursor.getString(title), cursor.getString(text),
                cursor.getInt(isSelected) != 0);
            // The id is set after construction because the Message constructor takes no id.
            item.setId(cursor.getLong(id));
            result.add(item);
          }
          return result;
        } finally {
          cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the pooled query to Room once the callable is garbage-collected.
        query.release();
      }
    });
  }

  @Override
  public Completable insert(final Message message) {
    // Deferred until subscription, and the transaction commits or rolls back the single statement.
    return Completable.fromAction(() -> database.runInTransaction(() -> {
      insertionAdapter.insert(message);
    }));
  }

  @Override
  public Completable delete(final Message message) {
    return Completable.fromAction(() -> database.runInTransaction(() -> {
      deletionAdapter.handle(message);
    }));
  }
}
