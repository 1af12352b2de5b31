package com.tm.uone.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tm.uone.ubenefits.entity.UserAddress;

/**
 * The delivery addresses of the points shop, database address.db: each user's addresses, one of
 * them the default (isDefault 1).
 */
public class AddressDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "address";
    private static AddressDatabase instance;

    public static synchronized AddressDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AddressDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private AddressDatabase(Context context) {
        super(context, "address.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE + " (id integer primary key autoincrement, userId text, "
                + "name text, contactPhoneNumber text, address text, isDefault integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long getAddressCount(String userId) {
        Cursor cursor = getReadableDatabase().rawQuery("select count(*) from " + TABLE + " where userId = ?",
                new String[] { userId });
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The id of the user's default address, or 0 when there is none (OrderInfoActivity asks for one then). */
    public long getDefaultAddressId(String userId) {
        Cursor cursor = queryDefault(userId);
        try {
            return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("id")) : 0;
        } finally {
            cursor.close();
        }
    }

    public UserAddress getDefaultAddress(String userId) {
        Cursor cursor = queryDefault(userId);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserAddress address = new UserAddress();
            address.setName(cursor.getString(cursor.getColumnIndex("name")));
            address.setContactPhoneNumber(cursor.getString(cursor.getColumnIndex("contactPhoneNumber")));
            address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            return address;
        } finally {
            cursor.close();
        }
    }

    public void deleteAddress(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[] { id });
    }

    private Cursor queryDefault(String userId) {
        return getReadableDatabase().query(TABLE, null, "userId = ? and isDefault = 1", new String[] { userId },
                null, null, null);
    }
}
