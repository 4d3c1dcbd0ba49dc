/*
 * Keeps contacts and messages in a local SQLite database through SQLiteOpenHelper, which calls
 * onCreate to build both tables on first open and onUpgrade to rebuild them. Contact methods find
 * rows by uid and message methods by mid, not by the id primary key. The read methods copy cursor
 * rows into ContactHolder or MessageHolder objects and close the cursor, except contactGet, which
 * hands its cursor to the caller. The count_read column tracks read state: messageInsert stores 0,
 * messageUpdate overwrites it, and newMessage reports whether any row still holds 0.
 */
package com.welrovel.zicpix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * The column names below are shared by the create statements, inserts, updates and cursor
     * lookups, so renaming one changes the schema and its reads together.
     */
    public static final String DATABASE_NAME = "zicpix.db";

    public static final String CONTACTS_TABLE_NAME = "contacts";
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_NAME = "name";
    public static final String CONTACTS_COLUMN_UID = "uid";

    public static final String MESSAGE_TABLE_NAME = "messages";
    public static final String MESSAGE_COLUMN_ID = "id";
    public static final String MESSAGE_COLUMN_MID = "mid";
    public static final String MESSAGE_COLUMN_SENDER = "sender";
    public static final String MESSAGE_COLUMN_COUNT_MAX = "count_max";
    public static final String MESSAGE_COLUMN_COUNT_READ = "count_read";
    public static final String MESSAGE_COLUMN_RECEIVED = "received";
    public static final String MESSAGE_COLUMN_FB_ID = "fb_id";
    public static final String MESSAGE_COLUMN_TYPE = "type";

    private HashMap hp;

    public DBHelper(Context context)
    {
        // Version 1 is handed to SQLiteOpenHelper; raising it makes the helper run onUpgrade on
        // databases created under a lower number.
        super(context, DATABASE_NAME , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each id column is an integer primary key, which SQLite fills itself because no insert
        // sets it; uid and mid carry no unique constraint, so duplicates can be stored.
        db.execSQL(
                "create table " + CONTACTS_TABLE_NAME +
                        "(" + CONTACTS_COLUMN_ID + " integer primary key, " + CONTACTS_COLUMN_UID + " integer, " + CONTACTS_COLUMN_NAME + " text)"
        );
        db.execSQL(
                "create table " + MESSAGE_TABLE_NAME +
                        "(" + MESSAGE_COLUMN_ID + " integer primary key, " + MESSAGE_COLUMN_MID + " integer, " + MESSAGE_COLUMN_SENDER + " text, "
                        + MESSAGE_COLUMN_COUNT_MAX + " integer, " + MESSAGE_COLUMN_COUNT_READ + " integer, "
                        + MESSAGE_COLUMN_RECEIVED + " text, " + MESSAGE_COLUMN_FB_ID + " text, " + MESSAGE_COLUMN_TYPE + " text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored contact and message: both tables are dropped, then
        // onCreate recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS messages");
        onCreate(db);
    }

    public boolean contactInsert(int uid , String name) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACTS_COLUMN_UID, uid);
        contentValues.put(CONTACTS_COLUMN_NAME, name);
        // The result of insert is not checked, so true comes back whether or not a row was
        // written.
        db.insert("contacts", null, contentValues);
        return true;
    }

    public Cursor contactGet(int uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor is returned open and before its first row; the caller must move it and close
        // it.
        Cursor res =  db.rawQuery( "select * from contacts where uid=" + uid + "", null );
        return res;
    }

    public ArrayList contactGetAll() {
        ArrayList array_list = new ArrayList();
        Cursor res =  this.getReadableDatabase().rawQuery("select * from contacts", null );
        // On an empty table moveToFirst fails and isAfterLast is true at once, so an empty list is
        // returned.
        res.moveToFirst();
        while(res.isAfterLast() == false){
            ContactHolder ch = new ContactHolder(res.getInt(res.getColumnIndex(DBHelper.CONTACTS_COLUMN_UID)),
                    res.getString(res.getColumnIndex(DBHelper.CONTACTS_COLUMN_NAME)));
            array_list.add(ch);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public int contactNumberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, narrowed here to int.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
        return numRows;
    }

    public boolean contactUpdate (Integer uid, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACTS_COLUMN_NAME, name);
        // Every row with this uid gets the new name; the number of rows changed is ignored, so an
        // unknown uid still returns true.
        db.update("contacts", contentValues, "uid = ? ", new String[] { Integer.toString(uid) } );
        return true;
    }

    public Integer contactDelete() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every contact; the return value is how many rows went.
        return db.delete("contacts", null, null);
    }

    public boolean messageInsert(int mid, String sender, int count_max, int count_read, String received, String fb_id, String type) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(MESSAGE_COLUMN_MID, mid);
        contentValues.put(MESSAGE_COLUMN_SENDER, sender);
        contentValues.put(MESSAGE_COLUMN_COUNT_MAX, count_max);
        // A newly stored message always starts unread
        contentValues.put(MESSAGE_COLUMN_COUNT_READ, 0);
        contentValues.put(MESSAGE_COLUMN_RECEIVED, received);
        contentValues.put(MESSAGE_COLUMN_FB_ID, fb_id);
        contentValues.put(MESSAGE_COLUMN_TYPE, type);
        db.insert(MESSAGE_TABLE_NAME, null, contentValues);
        return true;
    }

    public MessageHolder messageGet(int mid) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The mid must exist: with no matching row moveToFirst returns false and the column reads
        // throw; if several rows share the mid, only the first one returned is used.
        Cursor res =  db.rawQuery( "select * from messages where mid=" + mid + "", null );
        res.moveToFirst();
        MessageHolder mh = new MessageHolder(
                res.getInt(res.getColumnIndex(MESSAGE_COLUMN_MID)), res.getString(res.getColumnIndex(MESSAGE_COLUMN_SENDER)),
                res.getInt(res.getColumnIndex(MESSAGE_COLUMN_COUNT_MAX)), res.getInt(res.getColumnIndex(MESSAGE_COLUMN_COUNT_READ)),
                res.getString(res.getColumnIndex(MESSAGE_COLUMN_RECEIVED)), res.getString(res.getColumnIndex(MESSAGE_COLUMN_FB_ID)),
                res.getString(res.getColumnIndex(MESSAGE_COLUMN_TYPE)));
        res.close();
        return mh;
    }

    public ArrayList messageGetAll() {
        ArrayList array_list = new ArrayList();
        // Sorting by mid descending puts the highest mid first, so stored mids 3, 7, 5 come back
        // as 7, 5, 3.
        Cursor res =  this.getReadableDatabase().rawQuery( "select * from messages order by mid desc", null );
        res.moveToFirst();
        while(res.isAfterLast() == false){
            MessageHolder mh = new MessageHolder(
                    res.getInt(res.getColumnIndex(MESSAGE_COLUMN_MID)), res.getString(res.getColumnIndex(MESSAGE_COLUMN_SENDER)),
                    res.getInt(res.getColumnIndex(MESSAGE_COLUMN_COUNT_MAX)), res.getInt(res.getColumnIndex(MESSAGE_COLUMN_COUNT_READ)),
                    res.getString(res.getColumnIndex(MESSAGE_COLUMN_RECEIVED)), res.getString(res.getColumnIndex(MESSAGE_COLUMN_FB_ID)),
                    res.getString(res.getColumnIndex(MESSAGE_COLUMN_TYPE)));
            array_list.add(mh);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public int messageNumberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, MESSAGE_TABLE_NAME);
        return numRows;
    }

    // True if at least one message has not been read yet
    public boolean newMessage() {
        SQLiteDatabase db = this.getReadableDatabase();
        // A count query always yields exactly one row, so moveToFirst succeeds even on an empty
        // table, giving 0 and false.
        Cursor res =  db.rawQuery( "select count(*) from messages where " + MESSAGE_COLUMN_COUNT_READ + "=0", null );
        res.moveToFirst();
        int count = res.getInt(0);
        res.close();
        return count > 0;
    }

    public boolean messageUpdate (Integer mid, Integer count_read) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MESSAGE_COLUMN_COUNT_READ, count_read);
        // Sets the read count on every row with this mid, as given; passing 0 makes the message
        // count as unread again in newMessage.
        db.update(MESSAGE_TABLE_NAME, contentValues, MESSAGE_COLUMN_MID + " = ? ", new String[] { Integer.toString(mid) } );
        return true;
    }

    public Integer messageDelete (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by mid, not by the id primary key, and returns the number of rows removed, 0
        // when no message matched.
        return db.delete(MESSAGE_TABLE_NAME, MESSAGE_COLUMN_MID + "=?", new String[]{id.toString()});
    }
}
