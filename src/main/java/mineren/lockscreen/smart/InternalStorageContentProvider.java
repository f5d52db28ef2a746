/*
 * Serves a single file from the app's internal files folder through a content URI. Every URI opens
 * the same temp photo file, and query, insert, delete and update do nothing.
 */
package mineren.lockscreen.smart;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the camera the theme editor's temp photo file in the app's files folder, for when
 * external storage is not mounted.
 */
public class InternalStorageContentProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://mineren.lockscreen.smart/");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The URI's path is ignored: every request opens the same file.
        File file = new File(getContext().getFilesDir(), ActivityChangeTheme.TEMP_PHOTO_FILE_NAME);
        // parseMode turns the mode string, such as "r" or "rw", into open flags. Opening fails
        // with FileNotFoundException if the file is missing and the mode does not create it.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Not supported: it returns null, and the update and delete methods below return 0 rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
