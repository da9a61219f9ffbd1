/*
 * Stores one row of metadata per recorded call in a single SQLite table and reads the rows back as
 * Recordings objects. CallRecordingService adds a row after each recording. The update and delete
 * methods find rows by the phone_number column, which holds the number@HH_mm key that is also the
 * audio file's base name. The three list readers map columns by position, so they depend on the
 * column order set in onCreate and return their rows in reverse cursor order.
 */
package project.app.creativeminds.autocallrecorder;

import Constants.Constants;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SQLite store of recording metadata. Passing a path as the name puts the database file under
 * Constants.DirectoryPath.
 */
public class DatabaseManager extends SQLiteOpenHelper
{
    /**
     * Raising this runs onUpgrade, which drops the table and every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "data0";
    private static final String TABLE_RECORDINGS = "recordingsTable";

    public static final String KEY_PH_NO = "phone_number";
    public static final String KEY_NAME = "name";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_DATE = "date";
    public static final String KEY_TIME = "time";
    public static final String KEY_SEEN = "seen";
    public static final String KEY_SAVED = "saved";
    public static final String KEY_IMAGE_URI = "image_uri";
    public static final String KEY_DATE_STR = "date_str";

    /**
     * Because the name is a full path, the database file sits beside the dd-MM-yyyy audio folders
     * rather than in the app's private database folder.
     */
    public DatabaseManager(Context context) {
        super(context, Constants.DirectoryPath + File.separator + DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key keeps keys unique. The column order fixes the indices 0 to 8 read by the
        // list methods, so any new column must go at the end.
        String CREATE_RECORDINGS_TABLE = "CREATE TABLE " + TABLE_RECORDINGS  + " ("
                + KEY_PH_NO + " TEXT PRIMARY KEY ,"
                + KEY_NAME + " TEXT,"
                + KEY_DURATION + " TEXT,"
                + KEY_DATE + " TEXT,"
                + KEY_TIME + " TEXT,"
                + KEY_SEEN + " INTEGER,"
                + KEY_SAVED + " INTEGER,"
                + KEY_IMAGE_URI + " TEXT,"
                + KEY_DATE_STR + " TEXT" + ")";
        db.execSQL(CREATE_RECORDINGS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all data rather than migrating it, then rebuilds the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDINGS);
        onCreate(db);
    }
    
    public int getDatabaseCount() {
        // Counts by loading every row into a cursor; an empty table gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_RECORDINGS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /*
     * CURD Operations
     */

    //Adding new record
    public void addRecording(Recordings rec) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PH_NO, rec.get_phoneNumber());
        values.put(KEY_NAME, rec.get_name());
        values.put(KEY_DURATION, rec.get_duration());
        values.put(KEY_DATE, rec.get_date());
        values.put(KEY_TIME, rec.get_time());
        // The seen column receives the incoming flag, which the list methods read back from index
        // 5 into isIncoming.
        values.put(KEY_SEEN, rec.get_isIncoming());
        values.put(KEY_SAVED, rec.get_isSaved());
        values.put(KEY_IMAGE_URI, rec.get_imageURI());
        values.put(KEY_DATE_STR, rec.get_datestr());

        // SQLiteDatabase.insert returns -1 instead of throwing when the key already exists, so a
        // duplicate key keeps the old row and drops the new one.
        db.insert(TABLE_RECORDINGS, null, values);
        db.close();
    }

    //Deleting record
    public boolean deleteRecording(Recordings rec) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns true when a row had that key; because the column is the primary key, at most one
        // row is removed.
        int isDeleted = db.delete(TABLE_RECORDINGS, KEY_PH_NO + " = ?",
                new String[] { rec.get_phoneNumber() });

        return isDeleted > 0;
    }

    //Updating saved info of record the record
    public boolean updateRecordingSaved(Recordings rec) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Always sets saved to 1, which moves the row from getUnsavedRecordings to
        // getSavedRecordings; only the key is read from rec.
        values.put(KEY_SAVED, 1);

        int isUpdated = db.update(TABLE_RECORDINGS, values, KEY_PH_NO + " = ?",
                new String[] { rec.get_phoneNumber() });

        return isUpdated > 0;
    }

    //Updating name of the record
    public boolean updateRecordingName(Recordings rec) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only the name changes; the key, and with it the file name, stays the same.
        values.put(KEY_NAME, rec.get_name());

        int isUpdated = db.update(TABLE_RECORDINGS, values, KEY_PH_NO + " = ?",
                new String[] { rec.get_phoneNumber() });

        return isUpdated > 0;
    }

    //Updating iamge uri of the record
    public boolean updateRecordingImageURI(Recordings rec) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Replaces only the image URI, which the recording service first stores as null.
        values.put(KEY_IMAGE_URI, rec.get_imageURI());

        int isUpdated = db.update(TABLE_RECORDINGS, values, KEY_PH_NO + " = ?",
                new String[] { rec.get_phoneNumber() });

        return isUpdated > 0;
    }

    //Get all recordings
    public List<Recordings> getAllRecordings() {

        List<Recordings> list = new ArrayList<Recordings>();

        try{
            // Select All Query
            String selectQuery = "SELECT  * FROM " + TABLE_RECORDINGS;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // An empty table leaves moveToFirst false and the list empty.
            if (cursor.moveToFirst()) {
                do {
                    Recordings ref = new Recordings();

                    // Indices follow the column order in onCreate.
                    ref.set_phoneNumber(cursor.getString(0));
                    ref.set_name(cursor.getString(1));
                    ref.set_duration(cursor.getString(2));
                    ref.set_date(cursor.getString(3));
                    ref.set_time(cursor.getString(4));
                    ref.set_isIncoming(cursor.getInt(5));
                    ref.set_isSaved(cursor.getInt(6));
                    ref.set_imageURI(cursor.getString(7));
                    ref.set_datestr(cursor.getString(8));

                    // Adding recording to list
                    list.add(ref);
                } while (cursor.moveToNext());
            }
            // Any exception is swallowed, and the rows read up to that point are still returned.
            cursor.close();

            db.close();
        } catch (Exception e)
        {

        }
        // return recordings list
        Collections.reverse(list);
        // The cursor's order is reversed, so the last row read comes first in the list.
        return list;
    }

    //Get only Unsaved recordings
    public List<Recordings> getUnsavedRecordings() {
        List<Recordings> recList = new ArrayList<Recordings>();
        try{
            String selectQuery = "SELECT  * FROM " + TABLE_RECORDINGS + " WHERE " + KEY_SAVED + " = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            // Binds 0 as text; the INTEGER affinity of the saved column converts it, so it still
            // matches rows stored with 0.
            Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(0)});
            if (cursor.moveToFirst()) {
                do {
                    Recordings ref = new Recordings();

                    ref.set_phoneNumber(cursor.getString(0));
                    ref.set_name(cursor.getString(1));
                    ref.set_duration(cursor.getString(2));
                    ref.set_date(cursor.getString(3));
                    ref.set_time(cursor.getString(4));
                    ref.set_isIncoming(cursor.getInt(5));
                    ref.set_isSaved(cursor.getInt(6));
                    ref.set_imageURI(cursor.getString(7));
                    ref.set_datestr(cursor.getString(8));

                    // Adding recording to list
                    recList.add(ref);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e){
        }
        Collections.reverse(recList);
        return recList;
    }

    //Get only Saved recordings
    public List<Recordings> getSavedRecordings() {
        List<Recordings> recList = new ArrayList<Recordings>();
        try{
            String selectQuery = "SELECT  * FROM " + TABLE_RECORDINGS  + " WHERE " + KEY_SAVED + " = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            // Works like getUnsavedRecordings but selects saved = 1, the rows marked by
            // updateRecordingSaved.
            Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(1)});

            if (cursor.moveToFirst()) {
                do {
                    Recordings ref = new Recordings();

                    ref.set_phoneNumber(cursor.getString(0));
                    ref.set_name(cursor.getString(1));
                    ref.set_duration(cursor.getString(2));
                    ref.set_date(cursor.getString(3));
                    ref.set_time(cursor.getString(4));
                    ref.set_isIncoming(cursor.getInt(5));
                    ref.set_isSaved(cursor.getInt(6));
                    ref.set_imageURI(cursor.getString(7));
                    ref.set_datestr(cursor.getString(8));

                    // Adding recording to list
                    recList.add(ref);
                } while (cursor.moveToNext());
            }
            cursor.close();

            db.close();
        } catch (Exception e){
        }
        // return recordings list
        Collections.reverse(recList);
        // Reversed like the other lists; it is empty when nothing is saved or the query failed.
        return recList;
    }

}
