/*
 * Holds one favourite entry (typeid, user_id, type) and carries it between Android components as a
 * Parcelable. It also turns the entry into ContentValues for a database row, stamped with the
 * current time.
 */
package com.pellelix.lkjs.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Favor implements Parcelable {
    private int typeid;
    private int user_id;
    private String type;

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Favor{");
        sb.append("typeid=").append(typeid);
        sb.append(", user_id=").append(user_id);
        sb.append(", type='").append(type).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * createFromParcel must read in the same order writeToParcel writes: typeid, user_id, then
     * type. Changing one side without the other puts values into the wrong fields.
     */
    public static final Creator<Favor> CREATOR = new Creator<Favor>() {
        @Override
        public Favor[] newArray(int size) {
            return new Favor[size];
        }

        @Override
        public Favor createFromParcel(Parcel source) {
            Favor favor = new Favor();
            favor.setTypeid(source.readInt());
            favor.setUser_id(source.readInt());
            favor.setType(source.readString());

            return favor;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeid);
        dest.writeInt(user_id);
        dest.writeString(type);
    }

    public static ContentValues beanToContentValues(Favor favor) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("typeid", favor.getTypeid());
        contentValues.put("user_id", favor.getUser_id());
        contentValues.put("type", favor.getType());
        // favtime is not a field of the bean. It is the epoch milliseconds at the moment of
        // conversion, so each call produces a new timestamp.
        contentValues.put("favtime", new Date().getTime());

        return contentValues;
    }
}
