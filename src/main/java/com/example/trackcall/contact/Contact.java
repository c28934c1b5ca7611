/*
 * A contact as stored in the database and as passed between screens. It holds the number, the
 * name, an optional category id and an optional added date, both kept as boxed Longs so they can
 * be null, and a description. writeToParcel and the Parcel constructor use a fixed positional
 * order, and the two Long fields go through writeValue and readValue so that null survives the
 * round trip.
 */
package com.example.trackcall.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the contacts table, keyed by its number. It travels between screens as the "CONTACT"
 * extra.
 */
public class Contact implements Parcelable {

    public String number;
    public String name;
    public Long catId;
    public Long addedDate;
    public String description;

    /**
     * The parameters come name first and then number, unlike the field order and the parcel order,
     * which both start with the number.
     */
    public Contact(String name, String number, Long catId, Long addedDate, String description) {
        this.name = name;
        this.number = number;
        this.catId = catId;
        this.addedDate = addedDate;
        this.description = description;
    }

    /**
     * The reads mirror writeToParcel.
     */
    public Contact(Parcel in) {
        number = in.readString();
        name = in.readString();
        // readValue gives back null when null was written, which readLong could not do, so a
        // contact without a category stays without one.
        catId = (Long) in.readValue(Long.class.getClassLoader());
        addedDate = (Long) in.readValue(Long.class.getClassLoader());
        description = in.readString();
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public Long getCatId() {
        return catId;
    }

    public Long getAddedDate() {
        return addedDate;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The initial shown for the contact: the name's first character, upper-cased, or "" without a
     * name.
     */
    public String getFirstChar() {
        // For example, "rose" gives "R", while null and "" both give "". toUpperCase uses the
        // default locale.
        return name == null || name.isEmpty() ? "" : String.valueOf(name.charAt(0)).toUpperCase();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(name);
        // writeValue writes a type tag before the value, which keeps null distinct from 0 for the
        // two Long fields.
        dest.writeValue(catId);
        dest.writeValue(addedDate);
        dest.writeString(description);
    }
}
