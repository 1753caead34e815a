/*
 * File helpers for deleting, creating and moving files and for reading free space.
 */
package com.leo.game.common.utils;

import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtil {

    public static boolean deleteFile(String dir, String name) {
        return deleteFile(new File(dir, name));
    }

    public static boolean deleteFile(File file) {
        // False when the file is null, missing, or can't be deleted.
        return file != null && file.exists() && file.delete();
    }

    public static long getAvailableBytes(File dir) {
        return new StatFs(dir.getPath()).getAvailableBytes();
    }

    /** Creates the parent directories and the empty file. */
    public static boolean createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            // False when the file already exists or can't be created.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Moves a file over dstPath, replacing what is there; copies and deletes when rename fails. */
    public static boolean mvDir(String srcPath, String dstPath) {
        File src = new File(srcPath);
        File dst = new File(dstPath);
        // The target is deleted first so that the rename can take its place.
        deleteFile(dst);
        // Rename is cheap but fails across filesystems; in that case the bytes are copied in 8 KB
        // chunks and the source is then deleted.
        if (src.renameTo(dst)) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // On a copy error the source stays in place and false is returned.
            return false;
        } finally {
            Utility.closeSafely(in);
            Utility.closeSafely(out);
        }
        // True only when the source is also deleted after the copy.
        return src.delete();
    }
}
