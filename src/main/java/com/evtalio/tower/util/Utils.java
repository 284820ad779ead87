/*
 * Static helpers for line-based text files and zip extraction. Line n written by writeFiles comes
 * back from readFileToMap under key "n", which is how UpdateManager stores a package version.
 * uncompressZip unpacks an archive beneath a directory.
 */
package com.evtalio.tower.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件读写与解压工具
 */
public class Utils {

    /**
     * 每个元素写一行，替换原有内容，父目录不存在时创建
     */
    public static void writeFiles(String path, String[] lines) throws IOException {
        File file = new File(path);
        // The path needs a parent directory component, since getParentFile returns null otherwise.
        file.getParentFile().mkdirs();
        try (PrintWriter writer = new PrintWriter(file, AppConsts.getInstance().getEncoding())) {
            for (String line : lines) {
                writer.println(line);
            }
        }
    }

    /**
     * 读取文件到map，key为行号（"0"、"1"…），文件不存在时为空
     */
    public static Map<String, String> readFileToMap(File file) throws IOException {
        Map<String, String> data = new HashMap<>();
        if (!file.exists()) {
            return data;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), AppConsts.getInstance().getEncoding()))) {
            String line;
            while (null != (line = reader.readLine())) {
                // Keys come from the current map size, so they run "0", "1", and so on in file
                // order; a file holding "3" and a line end gives {"0"="3"}, because readLine
                // strips the end that println wrote.
                data.put(String.valueOf(data.size()), line);
            }
        }
        return data;
    }

    /**
     * 将zip文件（目录与文件）解压到指定目录
     */
    public static void uncompressZip(String zipFilePath, String dstDirectory) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while (null != (entry = zip.getNextEntry())) {
                File target = new File(dstDirectory, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry may come without a directory entry for its parent, as in a zip
                // holding only dir/b.txt, so parents are created here too.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int readSize;
                    // read returns -1 at the end of the current entry, not of the archive, so the
                    // outer loop continues with the next entry.
                    while (-1 != (readSize = zip.read(buffer))) {
                        out.write(buffer, 0, readSize);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException stops extraction and is only logged; files already written stay in
            // place.
            Log.d(AppConsts.getInstance().getLogTag(), "Utils.uncompressZip " + zipFilePath + ": " + e);
        }
    }
}
