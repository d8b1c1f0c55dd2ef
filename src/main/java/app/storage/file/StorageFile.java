/*
 * A minimal file abstraction over document URIs, so backup code can walk and create folders
 * without java.io.File.
 */
package app.storage.file;

import android.net.Uri;

/**
 * 通过SAF访问的文件
 */
public interface StorageFile {

    Uri getUri();

    boolean exists();

    boolean isDirectory();

    StorageFile[] listFiles();

    StorageFile child(String name);

    StorageFile createChild(String name);

    long getLength();
}
