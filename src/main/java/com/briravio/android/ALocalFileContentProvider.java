/*
 * A read-only content provider that maps a URI's path to a file and guesses the file's type from
 * the URL's extension. Subclasses supply only the base directory, and query, insert, update and
 * delete do nothing.
 */
package com.briravio.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the player's files, read only: content://<authority>/<path> is the file at that path
 * under getBasePath(), or at that absolute path when it names an existing file.
 */
public abstract class ALocalFileContentProvider extends ContentProvider {

    public abstract String getBasePath();

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true reports that the provider loaded.
        return true;
    }

    File fileOf(Uri uri) {
        String path = uri.getPath();
        File absolute = new File(path);
        // An existing file at the path as given is used first. Otherwise the path is resolved
        // under getBasePath(): "/a.mp3" becomes <base>/a.mp3 when /a.mp3 itself is not a file.
        return absolute.isFile() ? absolute : new File(getBasePath(), path);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored and the file is opened read only. A missing file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // Returns null when the URL has no extension or its extension has no known type.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
