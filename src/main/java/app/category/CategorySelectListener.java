/*
 * Callback that receives the Category built when the edit dialog is submitted.
 */
package app.category;

public interface CategorySelectListener {

    void onCategoryPicked(Category category);
}
