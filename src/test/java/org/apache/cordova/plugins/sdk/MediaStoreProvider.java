/*
 * A content provider that MediaTest registers under the authority "media", so the media store
 * calls the camera path makes get an answer. Only call does any work: it returns a Bundle whose
 * EXTRA_STREAM is the file Uri of the path given as arg. query, getType and insert return null,
 * and delete and update return 0.
 */
package org.apache.cordova.plugins.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/** The device's media provider, as far as starting a camera needs it: a scanned file keeps its file Uri. */
public class MediaStoreProvider extends ContentProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return result;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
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
