package com.syrovel.enny.storage;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Offline resources under the app's files folder. Each downloaded set has its own folder (named
 * with TextUtil.buildFileName), which holds its text file and its media files.
 */
public class ResourceManager {
    private static final String CHARACTER_CODE = "UTF-8";

    /**
     * A resource counts as present once its folder holds at least one file. An empty folder, as
     * left by buildFilePath before anything was downloaded, does not count.
     */
    public static boolean resourceExist(Context context, String folderName) {
        String[] files = new File(context.getFilesDir(), folderName).list();
        return files != null && files.length > 0;
    }

    /**
     * Full path of folderName/fileName + extension. The folder is created, so the path can be
     * written to at once.
     */
    public static String buildFilePath(Context context, String folderName, String fileName, String extension) {
        File folder = new File(context.getFilesDir(), folderName);
        folder.mkdirs();
        return new File(folder, fileName + extension).getAbsolutePath();
    }

    public static void writeTextFile(Context context, String folderName, String fileName, String content) {
        try {
            FileOutputStream out = new FileOutputStream(buildFilePath(context, folderName, fileName, ""));
            out.write(content.getBytes(CHARACTER_CODE));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the file is absent or cannot be read.
     */
    public static String readTextFile(Context context, String folderName, String fileName) {
        File file = new File(new File(context.getFilesDir(), folderName), fileName);
        if (!file.isFile()) {
            return "";
        }
        try {
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
            in.close();
            return new String(data, CHARACTER_CODE);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
