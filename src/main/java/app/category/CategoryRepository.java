package app.category;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.List;

/**
 * Every operation returns a Completable or Flowable wrapper rather than a direct result.
 */
public interface CategoryRepository {

    Completable insert(Category category);

    Flowable<List<Category>> getAll();

    Completable delete(Category category);

}
