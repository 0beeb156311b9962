/*
 * Answers contacts queries in tests. install fills a static cursor and registers the provider
 * under the contacts authority. Every query, whatever its URI or arguments, answers with that
 * cursor.
 */
package com.zalvolio.sitech;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The phone's address book (a device): a provider answering the rows the test put in. */
public class Phonebook extends ContentProvider {
    /**
     * Static because Robolectric creates the provider instance itself. It is null until install
     * runs, so query returns null before then.
     */
    private static MatrixCursor rows;

    /** Installs the address book with these entries, each a number and a name. */
    public static void install(String[]... entries) {
        // Columns are number then name, so each entry must give exactly those two values in that
        // order.
        rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
        for (String[] entry : entries) {
            rows.addRow(entry);
        }
        Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are ignored and report that no row changed.
     */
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
