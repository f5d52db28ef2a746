/*
 * Inserts three theme rows through DBHelper before each test, then checks the category queries and
 * the per-theme download flag, which is read with checkDownload and changed with updateRecord.
 */
package mineren.lockscreen.smart.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import mineren.lockscreen.smart.LockScreenTestRunner;

@RunWith(LockScreenTestRunner.class)
public class DBHelperTest {
    DBHelper dbHelper;

    @Before
    public void storeThemes() {
        dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        // Each row is the theme id, category and download flag. Themes 1 and 2 are in category 1,
        // theme 3 is in category 4, and only theme 2 is marked as downloaded.
        int[][] themes = {{1, 1, 0}, {2, 1, 1}, {3, 4, 0}};
        for (int[] theme : themes) {
            ContentValues row = new ContentValues();
            row.put(DBInfo.Theme_Detail.THEME_ID, theme[0]);
            row.put(DBInfo.Theme_Detail.CATEGORY_ID, theme[1]);
            row.put(DBInfo.Theme_Detail.DOWNLOAD_FLAG, theme[2]);
            dbHelper.insertRecord(DBInfo.Theme_Detail.TABLE_THEME_DETAIL, row);
        }
    }

    @Test
    public void categoryListsHoldOnlyTheirRowsAndNoneOutsideOneToSeven() {
        assertEquals(2, dbHelper.getThemeDetail(1).size());
        assertEquals(3, dbHelper.getThemeDetail(4).get(0).getTheme_id());
        // Category 0 has no rows, and by the test's name 0 also falls outside the one to seven
        // range that getThemeDetail covers.
        assertTrue(dbHelper.getThemeDetail(0).isEmpty());
        assertEquals(3, dbHelper.getAllTheme().size());
    }

    @Test
    public void downloadFlagIsReadAndUpdatedPerTheme() {
        assertEquals(1, dbHelper.checkDownload(2));
        // An id with no row reads as 0, the same as a theme that has not been downloaded.
        assertEquals(0, dbHelper.checkDownload(9));
        ContentValues downloaded = new ContentValues();
        downloaded.put(DBInfo.Theme_Detail.DOWNLOAD_FLAG, 1);
        // The where value is passed as the string "3", and only the row of theme 3 is changed, as
        // the check on theme 1 shows.
        dbHelper.updateRecord(DBInfo.Theme_Detail.TABLE_THEME_DETAIL, downloaded, DBInfo.Theme_Detail.THEME_ID, "3");
        assertEquals(1, dbHelper.checkDownload(3));
        assertEquals(0, dbHelper.checkDownload(1));
    }
}
