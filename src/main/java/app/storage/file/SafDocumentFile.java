/*
 * Implements StorageFile over the Storage Access Framework. Each property is a new single-column
 * query on the document URI. Children are listed through the tree's child-documents URI and
 * wrapped with this object as their parent. A lookup by name scans all children and compares
 * display names. Failures show up as null, false or 0 rather than as exceptions.
 */
package app.storage.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

/**
 * 授权目录树中的一个文档，通过ContentResolver查询
 */
public class SafDocumentFile implements StorageFile {

    public final StorageFile parent;
    private final Context context;
    private final Uri uri;

    public SafDocumentFile(StorageFile parent, Context context, Uri uri) {
        this.parent = parent;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public boolean exists() {
        // A document that cannot be queried, or that returns no row, counts as missing.
        return query(Document.COLUMN_DOCUMENT_ID) != null;
    }

    @Override
    public boolean isDirectory() {
        return Document.MIME_TYPE_DIR.equals(query(Document.COLUMN_MIME_TYPE));
    }

    @Override
    public long getLength() {
        String size = query(Document.COLUMN_SIZE);
        // An unknown size reads as 0.
        return size == null ? 0 : Long.parseLong(size);
    }

    @Override
    public StorageFile[] listFiles() {
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        try (Cursor cursor = context.getContentResolver().query(childrenUri, new String[]{Document.COLUMN_DOCUMENT_ID}, null, null)) {
            // The array is sized from the row count before iteration starts, so each row fills one
            // slot.
            StorageFile[] files = new StorageFile[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                // Child URIs are built against the same tree URI, so they stay inside the granted
                // tree.
                files[i] = new SafDocumentFile(this, context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)));
            }
            return files;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public StorageFile child(String name) {
        StorageFile[] files = listFiles();
        if (files != null) {
            for (StorageFile file : files) {
                // Each comparison is one more query, so finding a name in a folder of n entries
                // costs n + 1 queries.
                if (name.equals(((SafDocumentFile) file).query(Document.COLUMN_DISPLAY_NAME))) {
                    return file;
                }
            }
        }
        return null;
    }

    @Override
    public StorageFile createChild(String name) {
        try {
            // Always creates a directory, never a plain file, inside this document.
            Uri child = DocumentsContract.createDocument(context.getContentResolver(), uri, Document.MIME_TYPE_DIR, name);
            return child == null ? null : new SafDocumentFile(this, context, child);
        } catch (Exception e) {
            return null;
        }
    }

    private String query(String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null)) {
            // An empty result gives null, the same as a failed query.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
