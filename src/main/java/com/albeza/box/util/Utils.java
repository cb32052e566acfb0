/*
 * Lists image files in a directory by extension and decodes a local image, returning null instead
 * of throwing when either fails.
 */
package com.albeza.box.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图片文件工具
 */
public class Utils {

    /**
     * 目录中图片文件的文件名（不含路径，按名称排序）；目录不存在时返回 null
     */
    public static List<String> getImageListName(String folderPath) {
        File folder = new File(folderPath);
        String[] names = folder.list();
        // list() returns null for a path that is not a directory or cannot be read.
        if (!folder.isDirectory() || names == null) {
            return null;
        }
        // Sorted before filtering, so the result keeps case-sensitive name order, e.g. "B.png"
        // before "a.jpg".
        Arrays.sort(names);
        List<String> list = new ArrayList<String>();
        for (String name : names) {
            String lower = name.toLowerCase();
            // Lower-casing lets ".JPG" match; the isFile check drops subdirectories whose names
            // end in an image extension.
            if ((lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                    || lower.endsWith(".bmp") || lower.endsWith(".webp")) && new File(folder, name).isFile()) {
                list.add(name);
            }
        }
        return list;
    }

    /**
     * 读取本地图片，失败返回 null
     */
    public static Bitmap getLoacalBitmap(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Throwable e) {
            return null;
        }
    }
}
