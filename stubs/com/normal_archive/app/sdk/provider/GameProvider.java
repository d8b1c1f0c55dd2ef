package com.normal_archive.app.sdk.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import app.archive.function.NormalArchiveFunction;
import app.backup.collect.ZipWriter;
import app.backup.model.BackupFileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the archive SDK inside a game (another app): its provider answers method_link_new by
 * linking the game's NormalArchiveFunction back through the tool's provider; the function really
 * collects the game's files and zips them (handing on to the tool's ZipWriter). It takes the tool's
 * provider's keys and empty data methods.
 */
public class GameProvider extends com.game_archive.tool.provider.GameProvider {

    private final ArchiveFunction function = new ArchiveFunction();
    private String gamePackage;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        gamePackage = info.packageName;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"method_link_new".equals(method)) {
            return null;
        }
        try {
            String toolPackage = extras.getString(KEY_PACKAGE);
            ComponentName toolProvider = new ComponentName(toolPackage, com.game_archive.tool.provider.GameProvider.class.getName());
            String authority = getContext().getPackageManager().getProviderInfo(toolProvider, 0).authority;
            Bundle reply = getContext().getContentResolver().call(new Uri.Builder().scheme("content").authority(authority).build(), method, null, null);
            NormalArchiveFunction tool = NormalArchiveFunction.Stub.asInterface(reply.getBinder(KEY_BINDER));
            tool.setLinkFunction(gamePackage, function);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public class ArchiveFunction extends NormalArchiveFunction.Stub {

        public volatile boolean active = true;

        /**
         * Absolute when external, else under the game's data folder.
         */
        private File resolve(boolean external, String path) {
            return external ? new File(path) : new File(getContext().getDataDir(), path);
        }

        private void addFiles(List<String> files, File file, List<String> excluded) {
            for (String except : excluded) {
                if (file.getAbsolutePath().startsWith(except)) {
                    return;
                }
            }
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addFiles(files, child, excluded);
                }
            } else if (file.isFile()) {
                files.add(file.getAbsolutePath());
            }
        }

        @Override
        public String[] collect(String pkg, boolean external, String[] includeDir, String[] exceptDir) {
            List<String> excluded = new ArrayList<>();
            for (String path : exceptDir) {
                excluded.add(resolve(external, path).getAbsolutePath());
            }
            List<String> files = new ArrayList<>();
            for (String path : includeDir) {
                addFiles(files, resolve(external, path), excluded);
            }
            return files.toArray(new String[0]);
        }

        @Override
        public boolean zipFile(String pkg, boolean external, String sourcePath, String[] targetPaths) {
            List<BackupFileEntry> entries = new ArrayList<>();
            for (String path : targetPaths) {
                entries.add(BackupFileEntry.create(new File(path), null));
            }
            return ZipWriter.zipToFile(entries, new File(sourcePath));
        }

        @Override
        public boolean isGameActive(String pkg) {
            return active;
        }

        @Override
        public void exitGame(String pkg) {
            active = false;
        }

        @Override
        public void setLinkFunction(String pkg, NormalArchiveFunction function) {
        }
    }
}
