/*
 * Writes byte arrays to files, creating missing parent folders, and copies a file by reading it
 * whole into memory and writing it out.
 */
package me.ixvelin.single.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class FileCopier {

    public static void writeToFile(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    public static void copy(File src, File dst) {
        try {
            writeToFile(dst, Files.readAllBytes(src.toPath()));
        } catch (IOException e) {
            // A failed copy is only printed, so callers cannot tell it from success.
            e.printStackTrace();
        }
    }
}
