package com.hyphenate.util;

import android.content.Context;

import java.io.File;

/**
 * 替身：环信 SDK 的文件目录工具。图片、语音目录在应用 files 目录下（EMClient.init 时给出应用）。
 */
public class PathUtil {

    private static final PathUtil instance = new PathUtil();
    private Context context;

    private PathUtil() {
    }

    public static PathUtil getInstance() {
        return instance;
    }

    /** EMClient.init 调用 */
    public void initDirs(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }

    private File dir(String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
