/*
 * Room-backed implementation of CategoryRepository over the categories table. Two statement
 * adapters, built once in the constructor, bind a Category's fields into an INSERT OR REPLACE and
 * into a DELETE by id. Writes run inside a database transaction when the returned Completable is
 * subscribed. Reads return a Flowable that queries the table again on change and maps each cursor
 * row to a new Category. Only id, title and color are stored, so selected is neither written nor
 * read, and loaded categories come back unselected.
 */
package app.category;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryDaoImpl implements CategoryRepository {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<Category> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<Category> deletionAdapter;

  public CategoryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Category>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, Category value) {
        // Binding is 1-based in SQL order: id, title, color. A null string is bound through
        // bindNull(index) without a value.
        statement.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getTitle());
        }
        if (value.getColor() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getColor());
        }
      }

      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL, so a new Category is inserted without an
        // explicit id, while a nonzero id replaces any row that already holds that id.
        return "INSERT OR REPLACE INTO `categories` (`id`,`title`,`color`) VALUES (nullif(?, 0),?,?)";
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Category>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, Category value) {
        // Only the id is bound, so a Category matches its row by id alone, whatever its title or
        // color.
        statement.bindLong(1, value.getId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `categories` WHERE `id` = ?";
      }
    };
  }

  // No type converters are needed, because every column is read and written as a long or a string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Completable insert(final Category category) {
    // Nothing runs until the Completable is subscribed, and each subscription performs the insert
    // again.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        // setTransactionSuccessful() runs inside try after the work, so an exception skips it,
        // while endTransaction() in finally always runs.
        database.beginTransaction();
        try {
          insertionAdapter.insert(category);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public io.reactivex.Flowable<List<Category>> getAll() {
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM categories", 0);
    // The table name list tells Room which table's changes run the query again and emit a fresh
    // list. The false argument means the query is not wrapped in a transaction.
    return RxRoom.createFlowable(database, false, new String[]{"categories"}, new Callable<List<Category>>() {
      @Override
      public List<Category> call() {
        final Cursor cursor = DBUtil.query(database, query, false, null);
        try {
          // Column indices are looked up by name once per query run, so column order in the table
          // does not matter, and a missing column throws.
          final int cursorColumnIndexOrThrow = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
          final int cursorColumnIndexOrThrow_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
          final int cursorColumnIndexOrThrow_2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "color");
          // Sized to the row count, so an empty table gives an empty list rather than null.
          final List<Category> _result = new ArrayList<Category>(cursor.getCount());
          while(cursor.moveToNext()) {
            final Category _item;
            _item = new Category();
            _item.setId(cursor.getLong(cursorColumnIndexOrThrow));
            final String _tmpTitle;
            if (cursor.isNull(cursorColumnIndexOrThrow_1)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = cursor.getString(cursorColumnIndexOrThrow_1);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpColor;
            if (cursor.isNull(cursorColumnIndexOrThrow_2)) {
              _tmpColor = null;
            } else {
              _tmpColor = cursor.getString(cursorColumnIndexOrThrow_2);
            }
            _item.setColor(_tmpColor);
            _result.add(_item);
          }
          return _result;
        } finally {
          cursor.close();
        }
      }

      // Returns the pooled query object to Room when this callable is finalized.
      @Override
      public void finalize() {
        query.release();
      }
    });
  }

  @Override
  public Completable delete(final Category category) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        database.beginTransaction();
        try {
          // handle runs the DELETE. An id with no matching row deletes nothing and raises no
          // error.
          deletionAdapter.handle(category);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }
}
