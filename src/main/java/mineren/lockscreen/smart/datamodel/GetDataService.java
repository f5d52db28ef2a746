/*
 * Adds new themes from a remote catalog to the local database. On a background thread it downloads
 * a JSON array, collects the theme ids already stored, and inserts a row for each catalog entry
 * whose id is not among them. Rows already in the table are never updated.
 */
package mineren.lockscreen.smart.datamodel;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import mineren.lockscreen.smart.ActivityChangeTheme;
import mineren.lockscreen.smart.database.DBHelper;
import mineren.lockscreen.smart.database.DBInfo;
import mineren.lockscreen.smart.fragment.AllFragment;

/**
 * Reads the theme catalog from the theme server, on its own worker thread, and stores each theme
 * that is not stored yet as a row of rma_table_theme_detail. Stored rows, with their downloads,
 * stay as they are.
 */
public class GetDataService extends IntentService {
    /**
     * The catalog's address is built from the host used by AllFragment.
     */
    public static final String CATALOG_URL = AllFragment.HOST_URL + "catalog.json";

    public GetDataService() {
        super("GetDataService");
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time, so network and database
     * work stay off the UI thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The body must be a JSON array of objects; anything else throws JSONException and
            // nothing is inserted.
            JSONArray themes = new JSONArray(read(CATALOG_URL));
            DBHelper dbHelper = new DBHelper(this);
            // The ids are collected once before the loop and are used to skip themes that are
            // already stored.
            Set<Integer> stored = new HashSet<Integer>();
            for (Theme_Detail_Item item : dbHelper.getAllTheme()) {
                stored.add(item.getTheme_id());
            }
            for (int i = 0; i < themes.length(); i++) {
                JSONObject theme = themes.getJSONObject(i);
                // An entry without one of the read keys throws JSONException; this stops the loop,
                // and rows inserted before it stay.
                if (stored.contains(theme.getInt(DBInfo.Theme_Detail.THEME_ID))) {
                    continue;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put(DBInfo.Theme_Detail.THEME_ID, theme.getInt(DBInfo.Theme_Detail.THEME_ID));
                contentValues.put(DBInfo.Theme_Detail.THEME_LAYOUT, theme.getString(DBInfo.Theme_Detail.THEME_LAYOUT));
                contentValues.put(DBInfo.Theme_Detail.DISPLAY_IMAGE, theme.getString(DBInfo.Theme_Detail.DISPLAY_IMAGE));
                contentValues.put(DBInfo.Theme_Detail.THEME_URL, theme.getString(DBInfo.Theme_Detail.THEME_URL));
                contentValues.put(DBInfo.Theme_Detail.CATEGORY_ID, theme.getInt(DBInfo.Theme_Detail.CATEGORY_ID));
                // New rows start not selected and not downloaded; a download task later sets
                // download_flag to 1.
                contentValues.put(DBInfo.Theme_Detail.SELECT_FLAG, 0);
                contentValues.put(DBInfo.Theme_Detail.DOWNLOAD_FLAG, 0);
                dbHelper.insertRecord(DBInfo.Theme_Detail.TABLE_THEME_DETAIL, contentValues);
            }
        } catch (IOException | JSONException e) {
            // offline or a bad catalog: the stored themes stay as they are
            Log.e("GetDataService", "catalog not read", e);
        }
    }

    /**
     * The whole response is held in memory and decoded as UTF-8; the stream is closed even when
     * copying fails.
     */
    private static String read(String url) throws IOException {
        InputStream is = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ActivityChangeTheme.copyStream(is, out);
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }
}
