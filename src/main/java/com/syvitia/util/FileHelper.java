package com.syvitia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file text reads and writes (UTF-8).
 */
public class FileHelper {

    /**
     * Creates the file and its missing parent folders; true when the file exists afterwards.
     */
    public static boolean createFileIfNotExist(String path) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.createNewFile();
    }

    /**
     * Replaces the file's content with the text.
     */
    public static void writeStringToFile(String path, String content) throws IOException {
        OutputStream out = new FileOutputStream(path, false);
        try {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * The file's text, or "" when there is no such file.
     */
    public static String readStringFromFile(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
