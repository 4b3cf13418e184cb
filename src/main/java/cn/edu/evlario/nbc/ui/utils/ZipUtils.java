/*
 * Writes the given files and directory trees into one zip archive, skipping missing paths and the
 * archive's own path. zip is the public entry and turns any IOException into a logged false
 * result. zipOrThrow opens the output and walks the sources, and add recurses into directories,
 * naming each entry by its path below the source's own name.
 */
package cn.edu.evlario.nbc.ui.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把若干文件或目录打包成一个 zip 文件。
 */
public class ZipUtils {

    private ZipUtils() {
    }

    /**
     * 打包 srcPaths 中存在的文件和目录（目录连同其内容，以目录名为前缀）到 zipPath。
     * 不存在的路径跳过。打包成功返回 true，出错时记录日志并返回 false。
     */
    public static boolean zip(String[] srcPaths, String zipPath) {
        try {
            zipOrThrow(srcPaths, zipPath);
            return true;
        } catch (IOException e) {
            android.util.Log.e("ZipUtils", "zip failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * The mkdirs result is not checked; if the folder still does not exist, FileOutputStream
     * throws and zip returns false.
     */
    private static void zipOrThrow(String[] srcPaths, String zipPath) throws IOException {
        File zipFile = new File(zipPath);
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // try-with-resources closes the stream on every exit, which finishes the archive by
        // writing its central directory.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            if (srcPaths == null) {
                return;
            }
            for (String path : srcPaths) {
                if (path == null) {
                    continue;
                }
                File src = new File(path);
                // Absolute paths are compared so the archive is not read into itself when it is
                // listed among the sources.
                if (!src.exists() || src.getAbsolutePath().equals(zipFile.getAbsolutePath())) {
                    continue;
                }
                add(out, src, src.getName());
            }
        }
    }

    /**
     * A directory "logs" holding a.txt and sub/b.txt gives the entries logs/, logs/a.txt,
     * logs/sub/ and logs/sub/b.txt; the trailing slash marks an entry as a directory.
     */
    private static void add(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            // listFiles is null when the directory cannot be read; the directory entry is still
            // written, just empty.
            File[] children = file.listFiles();
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    add(out, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        // Two sources with the same name, such as two files called a.txt, make putNextEntry throw
        // ZipException, and the whole zip call returns false.
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            // Copies in 8 KB chunks, writing only the n bytes each read filled.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
