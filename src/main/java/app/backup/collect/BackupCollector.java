/*
 * Collects the files to back up for one package and zips them into the app cache directory.
 * collectAndZip drives the work: app-data patterns go through collectPaths as plain Files, or,
 * with ScopedStorage off, through resolveDocumentFile and the recursive walkDocumentTree, which
 * filters each storage document with addIfIncluded. OBB patterns always use collectPaths. The
 * collected entries go to ZipWriter.zipToFile, and finishZip reports the outcome to the
 * TaskCallback. The URI helpers build provider tree and document URIs for Android/data or
 * Android/obb and map documents back to Files.
 */
package app.backup.collect;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.game_archive.tool.app.App;
import com.lion.tool.ynbs.R;

import app.backup.ScopedStorage;
import app.backup.ZipManager;
import app.backup.model.BackupConfig;
import app.backup.model.BackupFileEntry;
import app.storage.StoragePathManager;
import app.storage.file.SafDocumentFile;
import app.storage.file.StorageFile;
import app.storage.file.StorageRoots;
import app.task.TaskCallback;
import app.ui.CacheDirs;
import app.ui.ToastHelper;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BackupCollector {

    /**
     * 开始备份
     */
    public static void startBackup(Context ctx, String packageName, BackupConfig backupConfig, TaskCallback callback) {
        collectAndZip(ctx, packageName, backupConfig, callback);
    }

    /**
     * Each pattern is formatted with the package name and resolved against the package's base
     * path; for example "Android/data/%s/files" with "com.x" gives "Android/data/com.x/files".
     * Entries are added without an existence check and carry no StorageFile, so ZipWriter walks
     * them as File trees.
     */
    public static void collectPaths(String packageName, List<BackupFileEntry> entries, List<String> inc, List<String> exc) {
        StoragePathManager pathManager = StoragePathManager.getInstance();
        String basePath = pathManager.getBasePath(packageName);
        List<String> excPaths = new ArrayList<>();
        for (String p : exc) {
            excPaths.add(new File(basePath, String.format(String.format(p, packageName))).getAbsolutePath());
        }
        for (String s : inc) {
            File f = new File(basePath, String.format(String.format(s, packageName)));
            addFileIfAllowed(entries, f, excPaths);
        }
    }

    /**
     * Returns false only for an excluded path, which also stops walkDocumentTree from descending.
     * With checkAll false (the walk root) it adds nothing and returns true. Matching is by
     * substring, since contains already covers both the prefix and suffix tests. A file is added
     * when a target matches; directories are never added, only their files.
     */
    public static boolean addIfIncluded(List<BackupFileEntry> entries, StorageFile documentFile, File file, HashSet<String> targets, HashSet<String> exc, boolean checkAll, boolean isDir) {
        if (checkAll) {
            String absolutePath = file.getAbsolutePath();
            if (!exc.isEmpty()) {
                for (String t : exc) {
                    if (absolutePath.endsWith(t)
                            || absolutePath.startsWith(t)
                            || absolutePath.contains(t)) {
                        return false;
                    }
                }
            }
            // with no targets everything is included; a parent of a target is walked but not added
            boolean included = targets.isEmpty();
            for (String t : targets) {
                if (absolutePath.endsWith(t)
                        || absolutePath.startsWith(t)
                        || absolutePath.contains(t)) {
                    included = true;
                    break;
                }
                // The walked path is an ancestor of this target, so the walk may continue toward
                // it; later targets are not checked.
                if (t.startsWith(absolutePath)) {
                    return true;
                }
            }
            if (!isDir && included) {
                entries.add(BackupFileEntry.create(file, documentFile));
            }
        }
        return true;
    }

    public static final String TREE_PATH = "tree";
    public static final String DOCUMENT_PATH = "document";
    public static final String PRIMARY_PREFIX = "primary:";
    public static final String ANDROID_DATA_DIR = "Android/data";
    public static final String ANDROID_OBB_DIR = "Android/obb";

    /**
     * From API S_V2 the package folder is opened by a document URI inside a tree rooted at that
     * same folder, and documents are mapped with treeToFile when that folder exists, else with
     * documentToFile. Below that level the StorageRoots child is used, created when missing, with
     * documentToFile mapping. The root is walked with isChild false, so it is never filtered.
     */
    public static StorageFile resolveDocumentFile(Context ctx, List<BackupFileEntry> entries, HashSet<String> inc, HashSet<String> exc, boolean isObb, String packageName) {
        boolean isTree = false;
        StorageFile baseDocument;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            Uri documentUri = buildDocumentUri(packageName, isObb);
            baseDocument = new SafDocumentFile(null,ctx, documentUri);
            isTree = baseDocument.exists();
        } else {
            StorageRoots storageRoots = StorageRoots.getInstance();
            StorageFile parent = isObb ? storageRoots.getObbRoot() : storageRoots.getDataRoot();
            baseDocument = parent.child(packageName);
            if (baseDocument == null || !baseDocument.exists()) {
                baseDocument = parent.createChild(packageName);
            }
        }
        walkDocumentTree(entries, baseDocument, inc, exc, isObb, false, isTree, packageName);
        return baseDocument;
    }

    public static void walkDocumentTree(List<BackupFileEntry> entries, StorageFile documentFile, HashSet<String> inc, HashSet<String> exc, boolean isObb, boolean isChild, boolean isTree, String packageName) {
        // The include and exclude paths are matched against this File view, and it is stored with
        // the document in each entry.
        File file = isTree ? treeToFile(documentFile, packageName, isObb) : documentToFile(documentFile);
        boolean isDir = documentFile.isDirectory() || file.isDirectory();
        boolean added = addIfIncluded(entries, documentFile, file, inc, exc, isChild, isDir);
        // Children are walked with isChild true, so each descendant is filtered.
        if (!added || !isDir) {
            return;
        }
        StorageFile[] children = documentFile.listFiles();
        if (children == null) {
            return;
        }
        for (StorageFile child : children) {
            walkDocumentTree(entries, child, inc, exc, isObb, true, isTree, packageName);
        }
    }

    /**
     * With an empty exclude list every file is added; a path containing any exclude string is
     * dropped.
     */
    public static void addFileIfAllowed(List<BackupFileEntry> entries, File file, List<String> exc) {
        String absolutePath = file.getAbsolutePath();
        if (!exc.isEmpty()) {
            for (String target : exc) {
                if (absolutePath.endsWith(target)
                        || absolutePath.startsWith(target)
                        || absolutePath.contains(target)) {
                    return;
                }
            }
        }
        entries.add(BackupFileEntry.create(file, null));
    }

    /**
     * Strips the tree root prefix if it is present, otherwise cuts off the document root prefix by
     * its length alone. It then percent-decodes the rest and resolves it under external storage.
     */
    public static File documentToFile(StorageFile documentFile) {
        String rawPath = documentFile.getUri().toString();
        if (rawPath.startsWith(StorageRoots.TREE_ROOT_PREFIX)) {
            rawPath = rawPath.substring(StorageRoots.TREE_ROOT_PREFIX.length());
        } else {
            rawPath = rawPath.substring(StorageRoots.DOCUMENT_ROOT_PREFIX.length());
        }
        rawPath = URLDecoder.decode(rawPath);
        File sdcard = Environment.getExternalStorageDirectory();
        return new File(sdcard, rawPath);
    }

    /**
     * The document URI must start with the string from buildTreeUri, which ends in
     * document/primary%3A. For example, a document ending in
     * primary%3AAndroid%2Fdata%2Fcom.x%2Fa.sav leaves Android%2Fdata%2Fcom.x%2Fa.sav, which
     * decodes to Android/data/com.x/a.sav under external storage.
     */
    public static File treeToFile(StorageFile documentFile, String packageName, boolean isObb) {
        Uri treeUri = buildTreeUri(packageName, isObb);
        String uriPrefix = treeUri.toString();
        String documentUri = documentFile.getUri().toString();
        String rawPath = documentUri.substring(uriPrefix.length());
        rawPath = URLDecoder.decode(rawPath);
        File sdcard = Environment.getExternalStorageDirectory();
        return new File(sdcard, rawPath);
    }

    public static String buildAndroidDir(String packageName, boolean isObb) {
        String rootDir = isObb ? ANDROID_OBB_DIR : ANDROID_DATA_DIR;
        return rootDir + "/" + packageName;
    }

    /**
     * Uri.Builder encodes each segment, so ':' becomes %3A and '/' becomes %2F. The bare
     * "primary:" document part makes this URI the prefix that treeToFile removes.
     */
    public static Uri buildTreeUri(String packageName, boolean isObb) {
        String androidDir = buildAndroidDir(packageName, isObb);
        String encodedDir = encodePrimaryPath(androidDir);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.android.externalstorage.documents")
                .appendPath(TREE_PATH)
                .appendPath(encodedDir)
                .appendPath(DOCUMENT_PATH)
                .appendPath(PRIMARY_PREFIX)
                .build();
    }

    /**
     * The document ID repeats the tree root, so this URI names the package folder itself.
     */
    public static Uri buildDocumentUri(String packageName, boolean isObb) {
        String androidDir = buildAndroidDir(packageName, isObb);
        String encodedDir = encodePrimaryPath(androidDir);
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.android.externalstorage.documents")
                .appendPath(TREE_PATH)
                .appendPath(encodedDir)
                .appendPath(DOCUMENT_PATH)
                .appendPath(encodedDir)
                .build();
    }

    /**
     * For a path like Android/data/com.x the encode/decode round trip returns it unchanged, giving
     * "primary:Android/data/com.x".
     */
    public static String encodePrimaryPath(String path) {
        String encodedPath = URLEncoder.encode(path);
        encodedPath = URLDecoder.decode(encodedPath);
        return PRIMARY_PREFIX + encodedPath;
    }

    /**
     * Shows the progress that finishZip later dismisses, then has ZipManager zip the current
     * package. ZipCallback routes the result on to ZipBackupTask or collectAndZip.
     */
    public static void zipExternalData(Context ctx, TaskCallback callback) {
        callback.showProgress(App.getInstance().getString(R.string.dlg_ziping));
        String currentPkg = StoragePathManager.getInstance().getCurrentPackage();
        ZipManager.getInstance().zipPackage(currentPkg, new ZipCallback(currentPkg, callback, ctx));
    }

    /**
     * Runs on a Runnable posted through App. Progress is dismissed in both cases. Only success
     * hands the file to onFinished; failure shows a toast instead, so zipFile may be null there.
     */
    public static void finishZip(boolean success, File zipFile, TaskCallback callback) {
        App.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.dismiss();
                if (success) {
                    callback.onFinished(zipFile);
                } else {
                    ToastHelper.getInstance().show(App.getInstance().getString(R.string.text_zip_archive_fail));
                }
            }
        });
    }

    /**
     * Runs synchronously. App data is skipped when its include list is empty. With ScopedStorage
     * off, its patterns become absolute paths under external storage that filter a document walk
     * of Android/data. The zip is written even when there are no entries, and it is named by the
     * current time.
     */
    public static void collectAndZip(Context ctx, String packageName, BackupConfig backupConfig, TaskCallback callback) {
        File externalDir = App.getInstance().getObbDir();
        File externalCacheDir = App.getInstance().getExternalCacheDir();
        List<BackupFileEntry> allEntries = new ArrayList<>();
        if (!backupConfig.appData.includeDataPaths.isEmpty()) {
            if (ScopedStorage.isEnabled()) {
                collectPaths(packageName, allEntries, backupConfig.appData.includeDataPaths, backupConfig.appData.excludeDataPaths);
            } else {
                HashSet<String> excSet = new HashSet<>();
                HashSet<String> incSet = new HashSet<>();
                for (String p : backupConfig.appData.excludeDataPaths) {
                    File f = new File(Environment.getExternalStorageDirectory(), String.format(String.format(p, packageName)));
                    excSet.add(f.getAbsolutePath());
                }
                for (String s : backupConfig.appData.includeDataPaths) {
                    File f = new File(Environment.getExternalStorageDirectory(), String.format(String.format(s, packageName)));
                    incSet.add(f.getAbsolutePath());
                }
                resolveDocumentFile(ctx, allEntries, incSet, excSet, false, packageName);
            }
        }
        if (!backupConfig.appData.includeObbPaths.isEmpty()) {
            collectPaths(packageName, allEntries, backupConfig.appData.includeObbPaths, backupConfig.appData.excludeObbPaths);
        }
        File zipOutFile = new File(CacheDirs.getDir(App.getInstance(), false), System.currentTimeMillis() + ".zip");
        boolean success = ZipWriter.zipToFile(allEntries, zipOutFile);
        finishZip(success, zipOutFile, callback);
    }
}
