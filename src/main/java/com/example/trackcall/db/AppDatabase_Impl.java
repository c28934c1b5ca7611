package com.example.trackcall.db;

import a.p.h0;
import a.p.r0;
import a.p.z;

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

/**
 * Three tables: contacts, messages and categories. Each DAO is created on first request and then
 * reused.
 */
public final class AppDatabase_Impl extends AppDatabase {
  public volatile CategoryRepository categoryDao;
  public volatile ContactDao contactDao;
  public volatile MessageDao messageDao;

  @Override
  public a.r.a.c_2 a(z config) {
    final r0 _openCallback = new r0(config, new r0.a_2(7) {
      @Override
      public void a(a.r.a.b_2 _db) {
        // Contacts are keyed by their number text, so a second row with the same number breaks the
        // primary key.
        _db.a("CREATE TABLE IF NOT EXISTS `contacts` (`number` TEXT NOT NULL, `name` TEXT, `catId` INTEGER, `addedDate` INTEGER, `description` TEXT, PRIMARY KEY(`number`))");
        _db.a("CREATE TABLE IF NOT EXISTS `messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `text` TEXT, `isSelected` INTEGER NOT NULL)");
        _db.a("CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `color` TEXT)");
        _db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal is the same one passed first to r0 at the end of this callback.
        // Changing only one of the two makes them differ.
        _db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '179deee845fac4df1a080c4f29679e1f')");
      }

      @Override
      public void b(a.r.a.b_2 _db) {
        // All three tables are dropped before each callback registered in h is told.
        _db.a("DROP TABLE IF EXISTS `contacts`");
        _db.a("DROP TABLE IF EXISTS `messages`");
        _db.a("DROP TABLE IF EXISTS `categories`");
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(a.r.a.b_2 _db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(a.r.a.b_2 _db) {
        // a_4 is set before a(_db) and the callbacks run, so they already see the open database.
        AppDatabase_Impl.this.a_4 = _db;
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(a.r.a.b_2 _db) {
      }

      @Override
      public void f(a.r.a.b_2 _db) {
        a.p.z0.c_2.a(_db);
      }

      // Checks each table on disk against the layout expected here. It returns at the first
      // mismatch, so later tables are not checked, and the message shows both the expected and the
      // found layout.
      @Override
      public r0.b_2 g(a.r.a.b_2 _db) {
        final HashMap<String, a.p.z0.f.a_2> _columnsContacts = new HashMap<String, a.p.z0.f.a_2>(5);
        // The boolean matches NOT NULL in the CREATE statements above, and 1 marks the primary key
        // column. Editing one side without the other makes this check fail.
        _columnsContacts.put("number", new a.p.z0.f.a_2("number", "TEXT", true, 1, null, 1));
        _columnsContacts.put("name", new a.p.z0.f.a_2("name", "TEXT", false, 0, null, 1));
        _columnsContacts.put("catId", new a.p.z0.f.a_2("catId", "INTEGER", false, 0, null, 1));
        _columnsContacts.put("addedDate", new a.p.z0.f.a_2("addedDate", "INTEGER", false, 0, null, 1));
        _columnsContacts.put("description", new a.p.z0.f.a_2("description", "TEXT", false, 0, null, 1));
        final HashSet<a.p.z0.f.b_2> _foreignKeysContacts = new HashSet<a.p.z0.f.b_2>(0);
        final HashSet<a.p.z0.f.d_2> _indicesContacts = new HashSet<a.p.z0.f.d_2>(0);
        final a.p.z0.f _infoContacts = new a.p.z0.f("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        final a.p.z0.f _existingContacts = a.p.z0.f.a(_db, "contacts");
        if (! _infoContacts.equals(_existingContacts)) {
          return new r0.b_2(false, "contacts(com.example.trackcall.contact.Contact).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        final HashMap<String, a.p.z0.f.a_2> _columnsMessages = new HashMap<String, a.p.z0.f.a_2>(4);
        _columnsMessages.put("id", new a.p.z0.f.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsMessages.put("title", new a.p.z0.f.a_2("title", "TEXT", false, 0, null, 1));
        _columnsMessages.put("text", new a.p.z0.f.a_2("text", "TEXT", false, 0, null, 1));
        // isSelected is flagged true because its column is declared NOT NULL, even though it is
        // not a key.
        _columnsMessages.put("isSelected", new a.p.z0.f.a_2("isSelected", "INTEGER", true, 0, null, 1));
        final HashSet<a.p.z0.f.b_2> _foreignKeysMessages = new HashSet<a.p.z0.f.b_2>(0);
        final HashSet<a.p.z0.f.d_2> _indicesMessages = new HashSet<a.p.z0.f.d_2>(0);
        final a.p.z0.f _infoMessages = new a.p.z0.f("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
        final a.p.z0.f _existingMessages = a.p.z0.f.a(_db, "messages");
        if (! _infoMessages.equals(_existingMessages)) {
          return new r0.b_2(false, "messages(com.example.trackcall.message.Message).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }
        final HashMap<String, a.p.z0.f.a_2> _columnsCategories = new HashMap<String, a.p.z0.f.a_2>(3);
        _columnsCategories.put("id", new a.p.z0.f.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsCategories.put("title", new a.p.z0.f.a_2("title", "TEXT", false, 0, null, 1));
        _columnsCategories.put("color", new a.p.z0.f.a_2("color", "TEXT", false, 0, null, 1));
        final HashSet<a.p.z0.f.b_2> _foreignKeysCategories = new HashSet<a.p.z0.f.b_2>(0);
        final HashSet<a.p.z0.f.d_2> _indicesCategories = new HashSet<a.p.z0.f.d_2>(0);
        final a.p.z0.f _infoCategories = new a.p.z0.f("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final a.p.z0.f _existingCategories = a.p.z0.f.a(_db, "categories");
        if (! _infoCategories.equals(_existingCategories)) {
          return new r0.b_2(false, "categories(com.example.trackcall.category.Category).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        // Reached only when all three tables match.
        return new r0.b_2(true, null);
      }
    }, "179deee845fac4df1a080c4f29679e1f", "8ec8666319c941cac1014432ee70ea7a");
    final a.r.a.c_2.b_2.a_2 _sqliteConfigBuilder = a.r.a.c_2.b_2.a(config.b);
    _sqliteConfigBuilder.a(config.c);
    _sqliteConfigBuilder.a(_openCallback);
    final a.r.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final a.r.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public h0 d() {
    // There are no shadow tables or views. The trailing names are the tables that get tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new h0(this, _shadowTablesMap, _viewTables, "contacts","messages","categories");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> j() {
    // Each DAO interface maps to the converter list of its own implementation.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ContactDao.class, ContactDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CategoryRepository.class, CategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MessageDao.class, MessageDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * The volatile field lets callers skip the lock once the DAO exists. The second null check
   * inside the lock stops two threads from each creating one.
   */
  @Override
  public CategoryRepository categoryDao() {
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
