package app.contacts;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.example.trackcall.contact.Contact;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * insert and save both replace the row that has the same number. findByPhone fails with an
 * EmptyResultSetException when no row has the number.
 */
public interface ContactDao {

    /**
     * Emits the whole table again after each change to the contacts table.
     */
    Flowable<List<Contact>> getAll();

    Completable insert(Contact contact);

    Completable save(Contact contact);

    /**
     * Matches the row by number alone; the other fields are not compared.
     */
    Completable delete(Contact contact);

    Single<Contact> findByPhone(String number);

    /**
     * Runs a raw query on the calling thread and returns the first column of its first row.
     */
    int checkpoint(SupportSQLiteQuery query);
}
