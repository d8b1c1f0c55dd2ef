/*
 * Reads the scoped storage setting fresh on each call and, when it is on, flags a backup header so
 * the archive records which path layout it used.
 */
package app.backup;

import app.manager.core.ConfigManager;

/**
 * 分区存储：开启后存档文件放在游戏自己的目录下
 */
public class ScopedStorage {

    public static boolean isEnabled() {
        return ConfigManager.getInstance().getConfig().isScopedStorage();
    }

    /**
     * 分区存储时把头部第一个字节的最高位置1，表示包内路径的布局
     */
    public static void finalizeHeader(byte[] header) {
        if (isEnabled()) {
            header[0] |= (byte) 0x80;
        }
    }
}
