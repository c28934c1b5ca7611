package app.category;

import c.a.b_2;
import c.a.f;

import java.util.List;

/**
 * Every operation returns a b_2 or f wrapper rather than a direct result.
 */
public interface CategoryRepository {

    b_2 insert(Category category);

    f<List<Category>> getCategories();

    b_2 delete(Category category);

}
