/*
 * Callbacks the category list raises for a tapped row and for a delete request.
 */
package app.category;

public interface CategoryActionListener {
    void onCategoryClick(Category category);
    void onCategoryDelete(Category category);

}
