/*
 * Holds only the rows that callers insert, in an in-memory SQLite database created fresh by each
 * onCreate. A URI ending in digits drops the caller's selection and matches that _id alone.
 */
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for Android's media provider (MediaStore) in tests: every collection shares one SQLite
 * table of file rows, and a row's content is the file at its _data path.
 */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a new, empty provider as the "media" authority. */
    public static void install() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, _size INTEGER, date_modified INTEGER, title TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.getLastPathSegment().matches("\\d+")) {
            selection = "_id=?";
            args = new String[]{uri.getLastPathSegment()};
        }
        return db.query("files", projection, selection, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return column(uri, MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    /**
     * Unlike Android's media provider, this stub throws on both delete and update.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, MediaStore.MediaColumns.DATA);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private String column(Uri uri, String column) {
        try (Cursor c = query(uri, new String[]{column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
