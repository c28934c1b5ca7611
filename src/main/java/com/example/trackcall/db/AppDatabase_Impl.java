/*
 * Implements the abstract database on top of Room's open helper. It creates, drops and validates
 * the three tables, sets up the invalidation tracker and hands out data-access objects, each built
 * lazily. When the helper opens the file, Room compares the stored version and identity hash with
 * the values given here. Depending on the result, it creates the tables, runs the migration hooks
 * or validates the schema column by column. Each data-access object is made once under the
 * instance lock and then shared by later callers. clearAllTables empties the rows but keeps the
 * tables.
 */
package com.example.trackcall.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;

import app.category.CategoryDaoImpl;
import app.category.CategoryRepository;
import app.contacts.ContactDao;
import app.contacts.ContactDaoImpl;
import app.messages.MessageDao;
import app.messages.MessageDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked first read in each accessor sees an object that another thread
   * has fully published through its locked write.
   */
  public volatile CategoryRepository categoryDao;
  public volatile ContactDao contactDao;
  public volatile MessageDao messageDao;

  @Override
  public androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 7 passed to the delegate is the schema version Room compares with the file's version to
    // choose between create, migrate or destructive rebuild. Of the two strings passed after the
    // delegate, Room checks the first against the stored identity hash and accepts the second as
    // an older-format fallback.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The number text is the primary key of contacts, so a second row with the same number
        // collides with the key instead of adding a duplicate. catId and addedDate are nullable
        // integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`number` TEXT NOT NULL, `name` TEXT, `catId` INTEGER, `addedDate` INTEGER, `description` TEXT, PRIMARY KEY(`number`))");
        // isSelected must be a non-null INTEGER. id comes from AUTOINCREMENT, so SQLite does not
        // hand out an id again after its row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `text` TEXT, `isSelected` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `color` TEXT)");
        // room_master_table keeps a single row under key 42, which holds the schema identity hash
        // that later opens read back.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal is the same one passed first to RoomOpenHelper at the end of this
        // callback. Changing only one of the two makes them differ.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '179deee845fac4df1a080c4f29679e1f')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // All three tables are dropped before each callback registered in mCallbacks is told.
        _db.execSQL("DROP TABLE IF EXISTS `contacts`");
        _db.execSQL("DROP TABLE IF EXISTS `messages`");
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after the tables are first created in a new file. It forwards to callbacks registered
      // through the builder, such as the one added in AppDatabase.getInstance.
      @Override
      public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // mDatabase is set before internalInitInvalidationTracker(_db) and the callbacks run, so
        // they already see the open database.
        AppDatabase_Impl.this.mDatabase = _db;
        // Initializing the tracker on this connection lets later writes through the data-access
        // objects notify observers of the tables listed in createInvalidationTracker.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before a migration starts.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Each Column gives the name, the declared type, the not-null flag and the position in the
        // primary key, where 0 means not part of it. The expected TableInfo built from these is
        // compared with the layout TableInfo.read takes from the file.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsContacts = new HashMap<String, androidx.room.util.TableInfo.Column>(5);
        _columnsContacts.put("number", new androidx.room.util.TableInfo.Column("number", "TEXT", true, 1, null, 1));
        _columnsContacts.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsContacts.put("catId", new androidx.room.util.TableInfo.Column("catId", "INTEGER", false, 0, null, 1));
        _columnsContacts.put("addedDate", new androidx.room.util.TableInfo.Column("addedDate", "INTEGER", false, 0, null, 1));
        _columnsContacts.put("description", new androidx.room.util.TableInfo.Column("description", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesContacts = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoContacts = new androidx.room.util.TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        final androidx.room.util.TableInfo _existingContacts = androidx.room.util.TableInfo.read(_db, "contacts");
        // Tables are checked in the order contacts, messages, categories, and the first mismatch
        // returns at once. A mismatch in contacts therefore hides any in later tables. The message
        // shows both the expected and the found layout.
        if (! _infoContacts.equals(_existingContacts)) {
          return new RoomOpenHelper.ValidationResult(false, "contacts(com.example.trackcall.contact.Contact).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsMessages = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsMessages.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsMessages.put("title", new androidx.room.util.TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsMessages.put("text", new androidx.room.util.TableInfo.Column("text", "TEXT", false, 0, null, 1));
        _columnsMessages.put("isSelected", new androidx.room.util.TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesMessages = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoMessages = new androidx.room.util.TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
        final androidx.room.util.TableInfo _existingMessages = androidx.room.util.TableInfo.read(_db, "messages");
        if (! _infoMessages.equals(_existingMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "messages(com.example.trackcall.message.Message).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsCategories = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsCategories.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCategories.put("title", new androidx.room.util.TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsCategories.put("color", new androidx.room.util.TableInfo.Column("color", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesCategories = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoCategories = new androidx.room.util.TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final androidx.room.util.TableInfo _existingCategories = androidx.room.util.TableInfo.read(_db, "categories");
        if (! _infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories(com.example.trackcall.category.Category).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        // Reached only when all three tables match. A false result above makes Room refuse to open
        // the database and throw instead.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "179deee845fac4df1a080c4f29679e1f", "8ec8666319c941cac1014432ee70ea7a");
    // The configuration's helper factory builds the real SQLite open helper from the database name
    // and this callback, so create, upgrade and open events reach the delegate above.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The observed names must match the SQL table names exactly. No shadow tables or views are
    // tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contacts","messages","categories");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each data-access interface to the converter classes its implementation asks for, which
    // Room checks against the converters given to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ContactDao.class, ContactDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CategoryRepository.class, CategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MessageDao.class, MessageDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    final androidx.sqlite.db.SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    // Running the three deletes in one transaction means that a failing statement rolls back the
    // earlier deletes, so either every table is emptied or none is.
    runInTransaction(() -> {
      _db.execSQL("DELETE FROM `contacts`");
      _db.execSQL("DELETE FROM `messages`");
      _db.execSQL("DELETE FROM `categories`");
    });
  }

  @Override
  public CategoryRepository categoryDao() {
    // Double-checked creation: once the field is set, the fast path skips the lock. The second
    // null test inside the lock stops two threads that both saw null from building two instances.
    // contactDao and messageDao follow the same pattern.
    if (categoryDao != null) {
      return categoryDao;
    } else {
      synchronized(this) {
        if(categoryDao == null) {
          categoryDao = new CategoryDaoImpl(this);
        }
        return categoryDao;
      }
    }
  }

  @Override
  public ContactDao contactDao() {
    if (contactDao != null) {
      return contactDao;
    } else {
      synchronized(this) {
        if(contactDao == null) {
          contactDao = new ContactDaoImpl(this);
        }
        return contactDao;
      }
    }
  }

  @Override
  public MessageDao messageDao() {
    if (messageDao != null) {
      return messageDao;
    } else {
      synchronized(this) {
        if(messageDao == null) {
          messageDao = new MessageDaoImpl(this);
        }
        return messageDao;
      }
    }
  }
}
