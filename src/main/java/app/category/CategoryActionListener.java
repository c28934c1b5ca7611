package app.category;

public interface CategoryActionListener {
    void onSelect(Category category);
    void onEdit(Category category);

}
