// Stand-in for the app framework's file helper (not served): the bundle folders and zip handling.
package com.benmu.framework.manager.impl;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileManager {

    private static final String TAG = "FileManager";

    public static File getTempBundleDir(Context context) {
        return dir(context, "bundle_temp");
    }

    public static File getBundleDir(Context context) {
        return dir(context, "bundle");
    }

    private static File dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    // the index-th file of the folder, in name order
    public static File getFileInDir(File dir, int index) {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        return files[index];
    }

    public static boolean unZip(File zip, File dir) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    in.transferTo(os);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "unzip failed: " + zip, e);
            return false;
        }
    }

    // the text of one entry of the zip, or null when it has none
    public static String extractZip(File zip, String name) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry(name);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zipFile.getInputStream(entry)) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (IOException e) {
            Log.e(TAG, "unreadable zip: " + zip, e);
            return null;
        }
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static boolean renameFile(File dir, String from, String to) {
        return new File(dir, from).renameTo(new File(dir, to));
    }
}
