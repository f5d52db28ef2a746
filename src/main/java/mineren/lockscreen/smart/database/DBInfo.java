/*
 * Names the theme table, its columns and the SQL column types that DBHelper uses to create and
 * query it.
 */
package mineren.lockscreen.smart.database;

public class DBInfo {

    /**
     * SQL type strings that are paired with columns in the TYPES arrays.
     */
    private static final String TYPE_PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String TYPE_BOOLEAN = "INTEGER(1)";
    private static final String TYPE_DATE = "DATE";
    private static final String TYPE_TIME = "TIME";
    private static final String TYPE_INT = "INTEGER";
    private static final String TYPE_INT_UNIQUE = "INTEGER UNIQUE";
    private static final String TYPE_TEXT = "TEXT";
    private static final String TYPE_BLOB = "BLOB";
    private static final String TYPE_TEXT_NOT_NULL = "TEXT NOT NULL";

    private static final String TYPE_LONG = "LONG";

    public static class Theme_Detail {
        public static final String TABLE_THEME_DETAIL = "rma_table_theme_detail";

        //table_theme_detail
        public static final String _ID = "_id";
        public static final String THEME_ID = "theme_id";
        public static final String THEME_LAYOUT = "theme_layout";
        public static final String DISPLAY_IMAGE = "display_image";
        public static final String THEME_URL = "theme_url";
        public static final String THEME_BACK = "theme_back";
        public static final String CATEGORY_ID = "category_id";
        public static final String SELECT_FLAG = "select_flag";
        public static final String DOWNLOAD_FLAG = "download_flag";



        /**
         * COLUMNS and TYPES are matched by index and must stay the same length (9 each); adding a
         * column means adding its type at the same position.
         */
        public static final String[] COLUMNS = {_ID, THEME_ID, THEME_LAYOUT,
                DISPLAY_IMAGE, THEME_URL, THEME_BACK, CATEGORY_ID,
                SELECT_FLAG, DOWNLOAD_FLAG};

        /**
         * createTable runs only when the database is first created, so changing these leaves an
         * existing table's layout as it was unless the version in DBHelper is raised.
         */
        public static final String[] TYPES = {TYPE_PRIMARY_KEY, TYPE_INT, TYPE_TEXT,
                TYPE_TEXT, TYPE_TEXT, TYPE_BLOB, TYPE_INT,
                TYPE_INT, TYPE_INT};
    }

}
