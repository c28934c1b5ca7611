/*
 * Shows a list of categories in one of two row styles, chosen by mode: checkable rows, or rows
 * with a color swatch and an options menu. Clicks and menu choices are passed on to a
 * CategoryActionListener. In view mode, checkedPosition marks the highlighted row and
 * selectedPosition remembers where it was last drawn, so one click can redraw both the old and the
 * new row. The constructor keeps a reference to the items list, so changes to that list show only
 * after a notify call.
 */
package app.category;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.novintadbir.crm.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Category> items;
    public Context context;
    public CategoryActionListener listener;
    public int mode; // 1 - view mode, otherwise edit mode
    /**
     * Position of the checked row as it was last bound, or -1 when none has been bound yet.
     */
    public int selectedPosition = -1;
    /**
     * Row to draw as checked, or -1 for none. Clicks and setCheckedPosition change it.
     */
    public int checkedPosition = -1;

    public CategoryAdapter(Context context, int mode, List<Category> items, CategoryActionListener listener) {
        this.context = context;
        this.mode = mode;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row in one adapter uses the same layout, because viewType is ignored and only mode
        // decides.
        if (mode == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
            return new CategoryHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_edit_category, parent, false);
            return new EditCategoryHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Category category = items.get(position);
        if (holder instanceof CategoryHolder) {
            CategoryHolder categoryHolder = (CategoryHolder) holder;
            boolean isChecked = position == checkedPosition;
            // A checked row gets white text on a tint of the category color, and other rows get
            // colored text on white. Color.parseColor needs a string such as "#1a2bc7".
            if (isChecked) {
                categoryHolder.title.setTextColor(Color.WHITE);
                categoryHolder.title.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(category.getColor())));
                selectedPosition = position;
            } else {
                categoryHolder.title.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                categoryHolder.title.setTextColor(Color.parseColor(category.getColor()));
            }
            categoryHolder.itemView.setActivated(isChecked);
            // The last item is always drawn in the checked style, whatever checkedPosition is, and
            // the click handler below leaves checkedPosition unchanged when that row is tapped.
            if (position == items.size() - 1) {
                categoryHolder.title.setTextColor(Color.WHITE);
                categoryHolder.title.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(category.getColor())));
            }
            categoryHolder.itemView.setOnClickListener(v -> {
                // getAdapterPosition() is read at click time, because the captured position can go
                // stale after items shift.
                listener.onCategoryClick(items.get(categoryHolder.getAdapterPosition()));
                // Example with six items and row 2 checked: tapping row 4 sets checkedPosition to
                // 4, redraws row 2 through selectedPosition, then redraws row 4, whose rebind
                // moves selectedPosition to 4. Tapping row 4 again sets checkedPosition back to
                // -1.
                if (position != items.size() - 1) {
                    checkedPosition = isChecked ? -1 : categoryHolder.getAdapterPosition();
                    notifyItemChanged(selectedPosition);
                }
                notifyItemChanged(categoryHolder.getAdapterPosition());
            });
            categoryHolder.bind(category);
        } else {
            EditCategoryHolder editHolder = (EditCategoryHolder) holder;
            editHolder.bind(category);
        }
    }

    public class EditCategoryHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View colorView;
        public ImageView moreButton;

        public EditCategoryHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtTitle);
            colorView = itemView.findViewById(R.id.imgColor);
            moreButton = itemView.findViewById(R.id.btnMore);
            // The menu is built anew on each tap of the more button and anchored below its end
            // edge.
            moreButton.setOnClickListener(v -> {
                PopupMenu optionsMenu = new PopupMenu(context, itemView.findViewById(R.id.btnMore), Gravity.BOTTOM | Gravity.END);
                optionsMenu.inflate(R.menu.options);
                optionsMenu.show();
                optionsMenu.setOnMenuItemClickListener(item -> {
                    // The edit item reports through onCategoryClick, and the delete item reports
                    // through onCategoryDelete.
                    switch (item.getItemId()) {
                        case R.id.edit:
                            // The row index is read when the menu item is picked, not when the
                            // holder was created.
                            listener.onCategoryClick(items.get(getAdapterPosition()));
                            return true;
                        case R.id.delete:
                            listener.onCategoryDelete(items.get(getAdapterPosition()));
                            return true;
                        default:
                            return false;
                    }
                });
            });
        }

        public void bind(Category category) {
            title.setText(category.getTitle());
            colorView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(category.getColor())));
        }
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public CategoryHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtCategory);
        }

        public void bind(Category category) {
            title.setText(category.getTitle());
        }
    }

    /**
     * Only the given row is redrawn here, so the previously checked row keeps its look until it is
     * bound again.
     */
    public void setCheckedPosition(int position) {
        this.checkedPosition = position;
        notifyItemChanged(position);
    }
}
