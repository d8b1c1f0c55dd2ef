/*
 * A content provider whose only real work is call. Whatever the method and arguments, call returns
 * a Bundle holding the connector's binder under KEY_BINDER. All other provider operations are
 * stubs returning null or 0.
 */
package com.game_archive.tool.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.sdk.client.GameServiceConnector;

/**
 * 游戏通过这里拿到工具的binder，再用setLinkFunction把自己连上来
 */
public class GameProvider extends ContentProvider {

    public static final String KEY_PACKAGE = "package_name";
    public static final String KEY_BINDER = "binder";

    public static void putPackageName(Bundle bundle, String packageName) {
        // Stores a package name under KEY_PACKAGE in a caller's bundle.
        bundle.putString(KEY_PACKAGE, packageName);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putBinder(KEY_BINDER, GameServiceConnector.getIns());
        return bundle;
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up; true reports that the provider loaded.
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
