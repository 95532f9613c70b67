/*
 * Builds byte content in a List<Byte>. writeString appends a string's UTF-8 bytes to the list, and
 * writeToFile copies the list into an array and writes it to a path, replacing any existing file
 * content.
 */
package com.melnodex.duoduocartoon.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Collects bytes in a list and writes them to a file.
 */
public class BinaryFileUtil {

    public static void writeString(String s, List<Byte> out) {
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            out.add(b);
        }
    }

    public static void writeToFile(String path, List<Byte> bytes) throws IOException {
        byte[] data = new byte[bytes.size()];
        for (int i = 0; i < data.length; i++) {
            // Each element is unboxed, so a null entry throws NullPointerException before anything
            // is written.
            data[i] = bytes.get(i);
        }
        // The stream is closed even when write fails; the IOException goes to the caller.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
