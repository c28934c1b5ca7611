package app.messages;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.List;

public interface MessageDao {

    Flowable<List<Message>> getAll();

    /**
     * Replaces the row with the same id; an id of 0 adds a new row.
     */
    Completable insert(Message message);

    /**
     * Matches the row by id alone.
     */
    Completable delete(Message message);
}
