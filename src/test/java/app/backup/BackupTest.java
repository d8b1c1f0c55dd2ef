/*
 * Robolectric tests of the backup flow from end to end. Each test sets preferences, runs a backup
 * through BackupCollector with a callback that records dismissal and produced files, then unpacks
 * the archive. The archive is a four-byte header followed by a zip. The header's top bit flags
 * scoped storage, and the rest is expected to equal the summed entry sizes. Other tests cover
 * failure toasts, the link with the game through GameServiceConnector, and the path rules of the
 * file walk.
 */
package app.backup;

import static app.Launch.GAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;

import com.game_archive.tool.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.Launch;
import app.backup.collect.BackupCollector;
import app.backup.model.BackupFileEntry;
import app.manager.core.ConfigManager;
import app.sdk.client.GameServiceConnector;
import app.storage.StoragePathManager;
import app.storage.file.SafDocumentFile;
import app.storage.file.StorageRoots;
import app.task.TaskCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Archive entry names are paths rooted at sdcard/ for the test game GAME.
     */
    private static final String DATA = "sdcard/Android/data/" + GAME + "/files/save1.dat";
    private static final String OBB = "sdcard/Android/obb/" + GAME + "/main.obb";

    private final List<File> finished = new ArrayList<>();
    private boolean dismissed;
    private byte[] archive;

    @Before
    public void setUp() throws Exception {
        Launch.setUpHost();
        // Backups act on the current package, so every test starts on GAME.
        StoragePathManager.getInstance().setCurrentPackage(GAME);
        // Clears the registered clients so links made in one test do not carry over into the next.
        GameServiceConnector.getIns().clients.clear();
    }

    private void setting(String key) {
        // commit writes synchronously, so the next getConfig read sees the flag.
        ConfigManager.getInstance().getConfig().preferences.edit().putBoolean(key, true).commit();
    }

    /**
     * Backs up the current package as the start does; returns the archive's entries and sizes.
     */
    private Map<String, Integer> backUp() throws Exception {
        BackupCollector.zipExternalData(App.getInstance(), new TaskCallback() {
            public void showProgress(String message) {
            }

            public void dismiss() {
                dismissed = true;
            }

            public void onFinished(File file) {
                finished.add(file);
            }
        });
        // Waits, bounded by 10000 in runUntil, for the callback's dismiss, then fails if it never
        // came.
        Launch.runUntil(() -> dismissed, 10000);
        assertTrue(dismissed);
        Map<String, Integer> entries = new TreeMap<>();
        // No file means the backup failed; the empty map lets the failure tests assert on that.
        if (finished.isEmpty()) {
            return entries;
        }
        archive = Files.readAllBytes(finished.get(0).toPath());
        // Skips the four-byte header so ZipInputStream starts at the zip data.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive, 4, archive.length - 4));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            // Records each entry's uncompressed size by reading the entry fully.
            entries.put(entry.getName(), zip.readAllBytes().length);
        }
        return entries;
    }

    private static boolean isOpen(File file) throws Exception {
        // Each /proc/self/fd link resolves to a file this process holds open, so a match means the
        // archive was left open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(file.getCanonicalPath())) {
                return true;
            }
        }
        return false;
    }

    private int header() {
        // A big-endian 32-bit value with the flag bit masked out; the bytes 00 00 00 0F give 15.
        return (archive[0] & 0x7f) << 24 | (archive[1] & 0xff) << 16 | (archive[2] & 0xff) << 8 | archive[3] & 0xff;
    }

    @Test
    public void backsUpThroughTheDocumentTree() throws Exception {
        // With default settings, the archive holds the 7-byte data file and the 8-byte obb file.
        assertEquals(Map.of(DATA, 7, OBB, 8), backUp());
        assertFalse(isOpen(finished.get(0)));
        // The header is 15 = 7 + 8, and the flag is clear without scoped storage.
        assertEquals(15, header());
        assertEquals(0, archive[0] & 0x80);
    }

    @Test
    public void scopedStorageTakesThePackageRootAndMarksTheHeader() throws Exception {
        setting(ConfigManager.Config.KEY_SCOPED_STORAGE);
        // With the external copy removed, a 7-byte DATA entry can only have come from under the
        // package root.
        new File(Environment.getExternalStorageDirectory(), "Android/data/" + GAME + "/files/save1.dat").delete();
        // plain files: an exclude drops matching include paths only
        assertTrue(backUp().entrySet().containsAll(Map.of(DATA, 7, OBB, 8).entrySet()));
        // The header is twenty bytes: the two named entries plus 5 from an extra entry, which
        // containsAll allows.
        assertEquals(7 + 8 + 5, header());
        assertEquals(0x80, archive[0] & 0x80);
    }

    @Test
    public void packageWithoutConfigEndsInToast() throws Exception {
        // A package with no backup configuration gives no archive.
        StoragePathManager.getInstance().setCurrentPackage("com.sample.puzzle");
        assertTrue(backUp().isEmpty());
        assertTrue(finished.isEmpty());
        // The failure produces no file, and the toast is the only feedback.
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backsUpThroughTheGameSdk() throws Exception {
        setting(ConfigManager.Config.KEY_SAF);
        Map<String, Integer> entries = backUp();
        // With the SDK setting on, the data file keeps its name, and the second entry comes from
        // the game under a saves folder.
        assertEquals(2, entries.size());
        assertEquals(7, (int) entries.get(DATA));
        assertTrue(entries.keySet().stream().anyMatch(name -> name.endsWith("/saves/slot1.sav")));
    }

    @Test
    public void sdkCollectThatFailsEndsInToast() throws Exception {
        setting(ConfigManager.Config.KEY_SAF);
        // Removing the game from the package manager makes the SDK path fail.
        shadowOf(App.getInstance().getPackageManager()).removePackage(GAME);
        assertTrue(backUp().isEmpty());
        assertTrue(finished.isEmpty());
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksWithTheGameAndTalksToIt() {
        GameServiceConnector connector = GameServiceConnector.getIns();
        // After setup, the game is linked and its binder is alive; exitGame then makes it
        // inactive.
        assertTrue(connector.isGameActive(GAME));
        assertTrue(connector.isClientBinderAlive(GAME));
        connector.exitGame(GAME);
        assertFalse(connector.isGameActive(GAME));
    }

    @Test
    public void pathRulesOfTheWalk() {
        String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Targets and excludes hold absolute paths under external storage.
        HashSet<String> targets = new HashSet<>(Arrays.asList(ext + "/a/b"));
        HashSet<String> exc = new HashSet<>(Arrays.asList(ext + "/a/b/cache"));
        List<BackupFileEntry> entries = new ArrayList<>();
        // the walk root is neither filtered nor added
        assertTrue(BackupCollector.addIfIncluded(entries, null, new File(ext + "/a/b/cache"), targets, exc, false, true));
        // an excluded node stops the walk, an ancestor of a target is walked, directories are not entries
        assertFalse(BackupCollector.addIfIncluded(entries, null, new File(ext + "/a/b/cache/x"), targets, exc, true, false));
        assertTrue(BackupCollector.addIfIncluded(entries, null, new File(ext + "/a"), targets, exc, true, true));
        // /a/b/c is a directory inside the target, so it is walked but not added.
        assertTrue(BackupCollector.addIfIncluded(entries, null, new File(ext + "/a/b/c"), targets, exc, true, true));
        // /a/other is a file outside every target, so the call returns true but adds nothing.
        assertTrue(BackupCollector.addIfIncluded(entries, null, new File(ext + "/a/other"), targets, exc, true, false));
        assertTrue(entries.isEmpty());
        // /a/b/c/d is a file under /a/b and outside /a/b/cache, so it becomes the single entry.
        assertTrue(BackupCollector.addIfIncluded(entries, null, new File(ext + "/a/b/c/d"), targets, exc, true, false));
        assertEquals(1, entries.size());
        // tree and root documents map back to their files under external storage
        Uri child = Uri.parse(BackupCollector.buildTreeUri("pkg", true) + "Android%2Fobb%2Fpkg%2Fmain.obb");
        assertEquals(new File(ext, "Android/obb/pkg/main.obb"), BackupCollector.treeToFile(new SafDocumentFile(null, App.getInstance(), child), "pkg", true));
        // The tree-document and plain-document prefixes must both map to the same directory.
        for (String prefix : new String[]{StorageRoots.TREE_ROOT_PREFIX, StorageRoots.DOCUMENT_ROOT_PREFIX}) {
            SafDocumentFile document = new SafDocumentFile(null, App.getInstance(), Uri.parse(prefix + "Android%2Fdata%2Fpkg"));
            assertEquals(new File(ext, "Android/data/pkg"), BackupCollector.documentToFile(document));
        }
    }
}
