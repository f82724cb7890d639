/*
 * Stand-in for the device-manager app's content provider content://com.milera.manager.DataProvider
 * (another app on the school's tablets, not to be had). It keeps the row a run inserts into dataInfo
 * (column "tactics", the school policy JSON) and serves it to queries; before any insert it has no row.
 */
package com.milera.manager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class DataProvider extends ContentProvider {

    private ContentValues row;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"tactics"});
        if (row != null) {
            cursor.addRow(new Object[]{row.getAsString("tactics")});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        row = new ContentValues(values);
        return ContentUris.withAppendedId(uri, 1);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
