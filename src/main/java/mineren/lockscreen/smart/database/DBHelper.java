/*
 * Keeps themes in a local SQLite database with one table whose columns and SQL types come from
 * DBInfo.Theme_Detail. Each write (insert, delete, update) and each read (row count, rows by
 * category, all rows, download flag by theme id) opens the database, runs one statement, catches
 * SQLiteException and closes the database before returning, so no connection is held between
 * calls. Reads turn each row into a Theme_Detail_Item by column name and return an empty list or 0
 * when the query fails or finds nothing.
 */
package mineren.lockscreen.smart.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import mineren.lockscreen.smart.datamodel.Theme_Detail_Item;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "rma_passcodelockscreen.db";

    public DBHelper(Context context) {
        // Schema version 1; onUpgrade runs only when this number is raised.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Builds the statement from the parallel COLUMNS and TYPES arrays, with IF NOT EXISTS so
        // an existing table is left alone.
        db.execSQL(createTable(DBInfo.Theme_Detail.TABLE_THEME_DETAIL, DBInfo.Theme_Detail.COLUMNS,
                DBInfo.Theme_Detail.TYPES, true));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only on a version rise; the theme table and all its rows are removed.
        db.execSQL("DROP TABLE IF EXISTS " + DBInfo.Theme_Detail.TABLE_THEME_DETAIL);
    }

    private String createTable(String table_name, String[] columns, String[] types, boolean create_if_not_exists) {
        // Rejects null arguments, an empty column list and arrays of different length with
        // IllegalArgumentException.
        if (table_name == null || columns == null || types == null
                || types.length != columns.length || types.length == 0) {
            throw new IllegalArgumentException("Invalid parameters for creating table " + table_name);
        }

        StringBuilder sb = new StringBuilder(
                create_if_not_exists ? "CREATE TABLE IF NOT EXISTS " : "CREATE TABLE ");
        sb.append(table_name);
        sb.append(" (");

        // Pairs column n with type n, separated by commas; for table t, columns {a, b} and types
        // {INTEGER, TEXT} the result is "CREATE TABLE IF NOT EXISTS t (a INTEGER, b TEXT);".
        for (int n = 0, count = columns.length; n < count; n++) {
            if (n > 0) {
                sb.append(", ");
            }
            sb.append(columns[n]).append(' ').append(types[n]);
        }

        sb.append(");");

        return sb.toString();
    }

    // For Database Insert Records
    public void insertRecord(String tablename, ContentValues contentValues) {
        // getReadableDatabase hands back the writable database when it can be opened for writing,
        // which insert needs.
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // An SQLiteException here is caught and dropped; the database is closed either way.
            db.insert(tablename, null, contentValues);
            Log.d("Insert Value :: ", contentValues + "");

        } catch (SQLiteException se) {
        } finally {
            if (db != null)
                db.close();
        }
    }

    // For Database Delete Records
    public void deleteRecord(String tablename) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // With no where clause, every row of the named table is deleted.
            db.delete(tablename, null, null);

        } catch (SQLiteException se) {
        } finally {
            if (db != null)
                db.close();
        }
    }

    public int checkData() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        int totalCount = 0;
        try {
            // Counts rows by reading the whole table; 0 covers both an empty table and a failed
            // query.
            cursor = db.rawQuery("SELECT * FROM " + DBInfo.Theme_Detail.TABLE_THEME_DETAIL , null);

            if (cursor != null && cursor.getCount() > 0) {
                totalCount = cursor.getCount();
            }

        } catch (SQLiteException exception) {
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalCount;
    }



    // For Database update 0 Records
    public void updateRecordTheme(String tablename, ContentValues contentValues, String wherec, String wherea) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        // Ignores all four parameters and sets select_flag to 0 on every row of the theme table.
        cv.put(DBInfo.Theme_Detail.SELECT_FLAG, 0);

        try {
            db.update(DBInfo.Theme_Detail.TABLE_THEME_DETAIL, cv, null, null);
        } catch (SQLiteException se) {
        } finally {

            if (db != null)
                db.close();
        }
    }
    // For Database Update Records
    public void updateRecord(String tablename, ContentValues contentValues, String wherec, String wherea) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Matches rows where column wherec equals wherea, passed as a bound argument; for
            // wherec "theme_id" and wherea "5" the update touches rows whose theme_id is 5.
            String where = wherec+ "=?";
            String[] selectionArgs = {String.valueOf(wherea)};
            db.update(tablename, contentValues, where, selectionArgs);
        } catch (SQLiteException se) {
        } finally {
            if (db != null)
                db.close();
        }
    }

    public ArrayList<Theme_Detail_Item> getThemeDetail(int theme_cat_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        ArrayList<Theme_Detail_Item> themeDetailItems = new ArrayList<Theme_Detail_Item>();
        Theme_Detail_Item themeDetailItem;
        int k = 0;
        try {
            // theme_cat_id is an int, so joining it into the SQL adds only digits.
            cursor = db.rawQuery("SELECT * FROM " + DBInfo.Theme_Detail.TABLE_THEME_DETAIL + " WHERE "
                    + DBInfo.Theme_Detail.CATEGORY_ID + "=" + theme_cat_id, null);
            if (cursor != null) {
                Log.e("count",""+cursor.getCount());
                if (cursor.getCount() > 0) {
                    // The cursor starts before the first row, so moveToFirst is needed before the
                    // first read.
                    cursor.moveToFirst();
                    for (k = 0; !cursor.isAfterLast(); k++) {
                        themeDetailItem = new Theme_Detail_Item();

                        themeDetailItem.setTheme_id(cursor.getInt(cursor
                                .getColumnIndex(DBInfo.Theme_Detail.THEME_ID)));
                        themeDetailItem
                                .setTheme_layout(cursor.getString(cursor
                                        .getColumnIndex(DBInfo.Theme_Detail.THEME_LAYOUT)));
                        themeDetailItem.setTheme_url(cursor.getString(cursor
                                .getColumnIndex(DBInfo.Theme_Detail.THEME_URL)));
                        // theme_back is read as raw bytes, matching its BLOB column type.
                        themeDetailItem.setTheme_back(cursor.getBlob(cursor
                                .getColumnIndex(DBInfo.Theme_Detail.THEME_BACK)));
                        themeDetailItem.setDisplay_image(cursor.getString(cursor
                                .getColumnIndex(DBInfo.Theme_Detail.DISPLAY_IMAGE)));
                        themeDetailItem.setCategory_id(cursor.getInt(cursor
                                .getColumnIndex(DBInfo.Theme_Detail.CATEGORY_ID)));

                        themeDetailItem.setSelect_flag(cursor.getInt(cursor
                                .getColumnIndex(DBInfo.Theme_Detail.SELECT_FLAG)));

                        themeDetailItem.setDownload_flag(cursor.getInt(cursor
                                .getColumnIndex(DBInfo.Theme_Detail.DOWNLOAD_FLAG)));

                        // Rows are kept only when theme_cat_id is 1 to 7; for 8 the query may
                        // match rows but the returned list stays empty. k counts loop passes and
                        // added items but is not part of the result.
                        if (theme_cat_id == 1){
                            themeDetailItems.add(themeDetailItem);
                            k++;
                        } else if (theme_cat_id == 2) {
                            themeDetailItems.add(themeDetailItem);
                            k++;
                        }else if (theme_cat_id == 3) {
                            themeDetailItems.add(themeDetailItem);
                            k++;
                        }else if (theme_cat_id == 4) {
                            themeDetailItems.add(themeDetailItem);
                            k++;
                        }else if (theme_cat_id == 5) {
                            themeDetailItems.add(themeDetailItem);
                            k++;
                        }else if (theme_cat_id == 6) {
                            themeDetailItems.add(themeDetailItem);
                            k++;
                        }else if (theme_cat_id == 7) {
                            themeDetailItems.add(themeDetailItem);
                            k++;
                        }
                            // Advancing on every pass, whether the row was added or not, is what
                            // ends the loop at isAfterLast.
                            cursor.moveToNext();

                    }
                }
            }
        } catch (SQLiteException exception) {
        } finally {
            // The database is closed before the cursor; all results were already copied into the
            // list.
            if (db != null)
                db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        return themeDetailItems;
    }
    public ArrayList<Theme_Detail_Item> getAllTheme() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        ArrayList<Theme_Detail_Item> themeDetailItems = new ArrayList<Theme_Detail_Item>();
        int k = 0;
        try {
            // Same column mapping as getThemeDetail, with no category filter and no category
            // check.
            cursor = db.rawQuery("SELECT * FROM " + DBInfo.Theme_Detail.TABLE_THEME_DETAIL  , null);
            Log.d("Count", String.valueOf(cursor.getCount()));
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (k = 0; !cursor.isAfterLast(); k++) {
                        Theme_Detail_Item themeDetailItem = new Theme_Detail_Item();
                        themeDetailItem.setTheme_id(cursor.getInt(cursor.getColumnIndex(DBInfo.Theme_Detail.THEME_ID)));
                        themeDetailItem.setTheme_layout(cursor.getString(cursor.getColumnIndex(DBInfo.Theme_Detail.THEME_LAYOUT)));
                        themeDetailItem.setTheme_url(cursor.getString(cursor.getColumnIndex(DBInfo.Theme_Detail.THEME_URL)));
                        themeDetailItem.setTheme_back(cursor.getBlob(cursor.getColumnIndex(DBInfo.Theme_Detail.THEME_BACK)));
                        themeDetailItem.setDisplay_image(cursor.getString(cursor.getColumnIndex(DBInfo.Theme_Detail.DISPLAY_IMAGE)));
                        themeDetailItem.setCategory_id(cursor.getInt(cursor.getColumnIndex(DBInfo.Theme_Detail.CATEGORY_ID)));
                        themeDetailItem.setSelect_flag(cursor.getInt(cursor.getColumnIndex(DBInfo.Theme_Detail.SELECT_FLAG)));
                        themeDetailItem.setDownload_flag(cursor.getInt(cursor.getColumnIndex(DBInfo.Theme_Detail.DOWNLOAD_FLAG)));
                            themeDetailItems.add(themeDetailItem);
                            k++;
                        cursor.moveToNext();
                    }
                }
            }
        } catch (SQLiteException exception) {
        } finally {
            if (db != null)
                db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        return themeDetailItems;
    }
    public int checkDownload(int theme_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        int downloadFlag = 0;
        try {
            cursor = db.rawQuery("SELECT * FROM " + DBInfo.Theme_Detail.TABLE_THEME_DETAIL + " WHERE "
                    + DBInfo.Theme_Detail.THEME_ID + " = '" + theme_id + "'", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // If several rows share the id, the flag of the last row read is returned; 0 when
                // no row matches or the query fails.
                while (!cursor.isAfterLast()) {
                    downloadFlag = cursor.getInt(cursor.getColumnIndex(DBInfo.Theme_Detail.DOWNLOAD_FLAG));
                    cursor.moveToNext();
                }
            }
        } catch (SQLiteException exception) {

        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadFlag;
    }
}
