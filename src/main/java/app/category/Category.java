/*
 * Category record with an id, a title, a color string and a selected flag, passed between screens
 * as a Parcelable. The Parcel constructor and writeToParcel must read and write the same fields in
 * the same order. CREATOR rebuilds instances through that constructor.
 */
package app.category;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements android.os.Parcelable {


    public long id;
    public String title;
    public String color;
    public boolean selected;

    public Category() {
    }

    /**
     * Reads in writeToParcel order: the long id, the title, the color, then one byte where any
     * nonzero value means selected.
     */
    public Category(Parcel in) {
        id = in.readLong();
        title = in.readString();
        color = in.readString();
        selected = in.readByte() != 0;
    }

    /**
     * Leaves id at 0 and selected false, and the DAO inserts an id of 0 as a new row.
     */
    public Category(String title, String color) {
        this.title = title;
        this.color = color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(long id) {
        this.id = id;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getColor() {
        return color;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(color);
        dest.writeByte((byte) (selected ? 1 : 0));
    }


}
