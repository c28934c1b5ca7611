/*
 * An SMS template that Android can carry between components in a Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order (id, title, text, and then selected as a
 * single byte), because a Parcel holds values by position only.
 */
package app.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An SMS template of the messages table. The id stays 0 until it is set, and the DAO writes 0 as
 * NULL so that a new row gets the next id.
 */
public class Message implements Parcelable {

    public long id;
    public String title;
    public String text;
    public boolean selected;

    public Message(String title, String text, boolean selected) {
        this.title = title;
        this.text = text;
        this.selected = selected;
    }

    public Message(Parcel in) {
        id = in.readLong();
        title = in.readString();
        text = in.readString();
        // Any non-zero byte is read as selected, while writeToParcel only ever writes 1 or 0.
        selected = in.readByte() != 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so there are no content flags to
        // report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
