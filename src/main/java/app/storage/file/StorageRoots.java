/*
 * Builds StorageFile handles for the data and obb roots from fixed URI prefixes, and opens a
 * content stream for any StorageFile. Both roots are parentless SafDocumentFile objects whose
 * encoded document path is appended to TREE_ROOT_PREFIX.
 */
package app.storage.file;

import android.net.Uri;

import com.game_archive.tool.app.App;

import java.io.InputStream;

/**
 * Android/data和Android/obb的根目录，都在授权的目录树primary:Android下
 */
public class StorageRoots {

    /**
     * Appending an encoded path such as Android%2Fdata completes the document id inside the tree.
     */
    public static final String TREE_ROOT_PREFIX = "content://com.android.externalstorage.documents/tree/primary%3AAndroid/document/primary%3A";
    /**
     * The plain document form, without the tree part; the test maps both forms back to the same
     * external storage file.
     */
    public static final String DOCUMENT_ROOT_PREFIX = "content://com.android.externalstorage.documents/document/primary%3A";

    private static final StorageRoots instance = new StorageRoots();

    public static StorageRoots getInstance() {
        return instance;
    }

    public StorageFile getDataRoot() {
        return new SafDocumentFile(null, App.getInstance(), Uri.parse(TREE_ROOT_PREFIX + "Android%2Fdata"));
    }

    public StorageFile getObbRoot() {
        return new SafDocumentFile(null, App.getInstance(), Uri.parse(TREE_ROOT_PREFIX + "Android%2Fobb"));
    }

    public static InputStream openStream(StorageFile file) throws Exception {
        // The caller owns the returned stream and must close it.
        return App.getInstance().getContentResolver().openInputStream(file.getUri());
    }
}
