/*
 * A lazily created single instance whose createDir makes a folder, along with any missing parent
 * folders, and returns its File.
 */
package cc.vv.lkdouble.utils;

import java.io.File;

/**
 * 文件夹工具
 */
public class FileUtils {
    private static FileUtils instance;

    public static FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /**
     * 创建文件夹（含上级），返回该文件夹
     */
    public File createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
