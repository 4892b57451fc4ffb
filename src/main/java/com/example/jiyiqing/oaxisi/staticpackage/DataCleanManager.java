/*
 * Measures and empties the app's internal cache directory, plus the external cache directory when
 * storage is mounted. Sizes are summed recursively in bytes and then formatted as K, M or G with
 * at most two decimals. Clearing deletes each child recursively and leaves the cache roots in
 * place.
 */
package com.example.jiyiqing.oaxisi.staticpackage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小统计与清除: the app's internal cache folder, and the external one when storage is mounted.
 */
public class DataCleanManager {

    /**
     * Total cache size as text, for example "0K", "12.5K", "1.3M".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null, and getFolderSize counts that as 0.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * Deletes everything inside the cache folders; the folders themselves are kept.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    // 删除文件夹里的内容
    private static void deleteContents(File dir) {
        // A null dir, a plain file or a failed listFiles call (which returns null) all make this
        // do nothing.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteDir(child);
        }
    }

    private static boolean deleteDir(File file) {
        if (file.isDirectory()) {
            // File.delete cannot remove a directory that still has contents, so the contents go
            // first. A false result from delete is ignored by deleteContents.
            deleteContents(file);
        }
        return file.delete();
    }

    // 文件夹大小(字节)
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            // A plain file adds its byte length. A directory adds the sum of its children.
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    // 格式化大小，最多两位小数
    private static String getFormatSize(double size) {
        // 1000 bytes gives 0.98 K, which is below 1, so the result is "0K". 3,000,000 bytes gives
        // 2929.69 K, then 2.861 M, which formats as "2.86M".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "M";
        }
        return format(gigaByte) + "G";
    }

    private static String format(double value) {
        // Using Double.toString avoids the long binary expansion that new BigDecimal(double) would
        // give. Scale 2 with HALF_UP and stripped zeros turns 12.50 into "12.5". toPlainString
        // keeps 20.00 as "20" instead of "2E+1".
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}
