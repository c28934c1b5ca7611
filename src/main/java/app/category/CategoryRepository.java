package app.category;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.List;

/**
 * Every operation returns a b_2 or f wrapper rather than a direct result.
 */
public interface CategoryRepository {

    Completable insert(Category category);

    Flowable<List<Category>> getAll();

    Completable delete(Category category);

}
