package app.category;

import a.p.c0;
import a.p.d0;
import a.p.p0;
import a.p.s0;
import a.p.t0;
import a.p.z0.c_2;
import a.r.a.f;

import android.database.Cursor;

import c.a.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps Category to the categories table with columns id, title and color. The selected flag is
 * never stored.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryDaoImpl implements CategoryRepository {
  public final p0 database;

  public final d0<Category> insertionAdapter;

  public final c0<Category> deletionAdapter;

  public CategoryDaoImpl(p0 database) {
    this.database = database;
    this.insertionAdapter = new d0<Category>(database) {
      @Override
      public void a(f statement, Category value) {
        // Binding is 1-based in SQL order: id, title, color. A null string is bound through
        // a(index) without a value.
        statement.a(1, value.getId());
        if (value.getTitle() == null) {
          statement.a(2);
        } else {
          statement.a(2, value.getTitle());
        }
        if (value.getColor() == null) {
          statement.a(3);
        } else {
          statement.a(3, value.getColor());
        }
      }

      @Override
      public String d() {
        // An id of 0 is bound as NULL. OR REPLACE overwrites any row that has the same id.
        return "INSERT OR REPLACE INTO `categories` (`id`,`title`,`color`) VALUES (nullif(?, 0),?,?)";
      }
    };
    this.deletionAdapter = new c0<Category>(database) {
      @Override
      public void a(f statement, Category value) {
        statement.a(1, value.getId());
      }

      @Override
      public String d() {
        // Matches on id only. The title and color are ignored.
        return "DELETE FROM `categories` WHERE `id` = ?";
      }
    };
  }

  public static List<Class<?>> getDependencyClasses() {
    return Collections.emptyList();
  }

  @Override
  public b_2 insert(final Category category) {
    return b_2.a(new Callable<Void>() {
      @Override
      public Void call() {
        // p() runs inside try after the work, so an exception skips it, while e() in finally
        // always runs.
        database.c();
        try {
          deletionAdapter.a(category);
          database.p();
          return null;
        } finally {
          database.e();
        }
      }
    });
  }

  @Override
  public c.a.f<List<Category>> getCategories() {
    // The query takes no arguments, which is why the bind count is 0.
    final s0 query = s0.b("SELECT * FROM categories", 0);
    return t0.a(database, false, new String[]{"categories"}, new Callable<List<Category>>() {
      @Override
      public List<Category> call() {
        final Cursor cursor = c_2.a(database, query, false, null);
        try {
          final int cursorColumnIndexOrThrow = a.p.z0.b_2.c(cursor, "id");
          final int cursorColumnIndexOrThrow_1 = a.p.z0.b_2.c(cursor, "title");
          final int cursorColumnIndexOrThrow_2 = a.p.z0.b_2.c(cursor, "color");
          // Pre-sized from the row count to avoid growing the list.
          final List<Category> _result = new ArrayList<Category>(cursor.getCount());
          while(cursor.moveToNext()) {
            final Category _item;
            _item = new Category();
            // The id is read without an isNull check, unlike title and color.
            _item.setId(cursor.getLong(cursorColumnIndexOrThrow));
            final String _tmpTitle;
            // The isNull check keeps a NULL column as null on the Category instead of converting
            // it.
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
          // The cursor is closed even when mapping a row throws.
          cursor.close();
        }
      }

      @Override
      public void finalize() {
        query.b();
      }
    });
  }

  @Override
  public b_2 delete(final Category category) {
    return b_2.a(new Callable<Void>() {
      @Override
      public Void call() {
        database.c();
        try {
          insertionAdapter.a(category);
          database.p();
          return null;
        } finally {
          database.e();
        }
      }
    });
  }
}
