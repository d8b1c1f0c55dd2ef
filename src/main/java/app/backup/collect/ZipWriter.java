/*
 * Serialises BackupFileEntry lists into one zip that is built in memory and then written to a
 * file. zipToFile passes each entry to writeEntry, which recurses into either a StorageFile tree
 * or a File tree. Both walkers feed each file into writeStreamEntry with a name rebuilt to start
 * with "sdcard/". The sizes the walkers return are summed into a 4-byte header placed before the
 * zip data.
 */
package app.backup.collect;

import android.os.Environment;

import app.backup.ScopedStorage;
import app.backup.model.BackupFileEntry;
import app.storage.StoragePathManager;
import app.storage.file.StorageFile;
import app.storage.file.StorageRoots;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipWriter {

    public static final String TAG = ZipWriter.class.getSimpleName();

    public static long writeEntry(ZipOutputStream zipStream, BackupFileEntry f, byte[] buf) throws Exception {
        if (f == null) return 0;
        if (f.storageFile != null) {
            return writeDocumentFile(zipStream, f.storageFile, buf);
        } else {
            return writeFileTree(zipStream, f.file, buf);
        }
    }

    /**
     * A leading '/' is dropped so names are relative. The stream is closed in every case, but
     * closeEntry runs only after a full copy. With the default deflate method, closeEntry compares
     * the size set here with the bytes read and throws on a mismatch.
     */
    public static void writeStreamEntry(ZipOutputStream zipOut, InputStream is, String fullEntryName, long length, byte[] buf) throws Exception {
        if (fullEntryName.startsWith("/")) {
            fullEntryName = fullEntryName.substring(1);
        }
        ZipEntry entry = new ZipEntry(fullEntryName);
        try {
            zipOut.putNextEntry(entry);
            int byteCount;
            while ((byteCount = is.read(buf)) != -1) {
                zipOut.write(buf, 0, byteCount);
            }
            entry.setSize(length);
        } finally {
            is.close();
        }
        zipOut.closeEntry();
    }

    /**
     * The whole archive is built in a ByteArrayOutputStream. Any exception prints its trace and
     * returns false before the output file is written.
     */
    public static boolean zipToFile(List<BackupFileEntry> files, File outputFile) {
        long totalOriginSize = 0;
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        ZipOutputStream zipStream = new ZipOutputStream(bao);
        try {
            byte[] buf = new byte[1024 * 8];
            // leading 4 bytes hold the total uncompressed size
            byte[] writeSize = new byte[4];
            // These bytes are written before any entry, so the zip data starts at offset 4.
            bao.write(writeSize);
            for (BackupFileEntry file : files) {
                totalOriginSize += writeEntry(zipStream, file, buf);
            }
            zipStream.close();
            byte[] bytes = bao.toByteArray();
            // Stores the low 32 bits of the total, big-endian: 70000 (0x00011170) gives 00 01 11
            // 70, and a total above 4 GiB keeps only those bits.
            bytes[0] = (byte) (totalOriginSize >> 24);
            bytes[1] = (byte) (totalOriginSize >> 16);
            bytes[2] = (byte) (totalOriginSize >> 8);
            bytes[3] = (byte) (totalOriginSize >> 0);
            ScopedStorage.finalizeHeader(bytes);
            try (FileOutputStream os = new FileOutputStream(outputFile)) {
                os.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Empty or unlistable directories add nothing. For a file, the decoded URI is cut after its
     * last "primary:", then "sdcard/" is prepended. For example,
     * .../document/primary:Android/data/com.x/a.sav becomes Android/data/com.x/a.sav and then
     * sdcard/Android/data/com.x/a.sav. The returned size is the document's length.
     */
    public static long writeDocumentFile(ZipOutputStream zipStream, StorageFile f, byte[] buf) throws Exception {
        long totalOriginSize = 0;
        if (f.isDirectory()) {
            StorageFile[] files = f.listFiles();
            if (files == null || files.length == 0) {
                return totalOriginSize;
            }
            for (StorageFile file : files) {
                totalOriginSize += writeDocumentFile(zipStream, file, buf);
            }
        } else {
            InputStream fis = StorageRoots.openStream(f);
            String uri = URLDecoder.decode(f.getUri().toString());
            int lastIndexOf = uri.lastIndexOf(BackupCollector.PRIMARY_PREFIX);
            uri = uri.substring(lastIndexOf + BackupCollector.PRIMARY_PREFIX.length());
            if (!uri.startsWith("sdcard")) {
                uri = "sdcard/" + uri;
            }
            totalOriginSize = f.getLength();
            writeStreamEntry(zipStream, fis, uri, totalOriginSize, buf);
        }
        return totalOriginSize;
    }

    public static long writeFileTree(ZipOutputStream zipOut, File file, byte[] buf) throws Exception {
        long totalOriginSize = 0;
        if (!file.exists()) {
            return totalOriginSize;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return totalOriginSize;
            }
            for (File subFile : files) {
                totalOriginSize += writeFileTree(zipOut, subFile, buf);
            }
        } else {
            FileInputStream fis = new FileInputStream(file);
            String absolutePath = file.getAbsolutePath();
            // Paths under the current package's root are named relative to that root, and anything
            // else relative to external storage; that prefix is then replaced by "sdcard". For
            // example, with external storage as the root, /storage/emulated/0/Android/data/com.x/f
            // becomes sdcard/Android/data/com.x/f.
            String currentPkgRoot = StoragePathManager.getInstance().getPackageRoot(StoragePathManager.getInstance().getCurrentPackage());
            if (!absolutePath.startsWith(currentPkgRoot)) {
                currentPkgRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            absolutePath = absolutePath.replace(currentPkgRoot, "sdcard");
            totalOriginSize = file.length();
            writeStreamEntry(zipOut, fis, absolutePath, totalOriginSize, buf);
        }
        return totalOriginSize;
    }
}
