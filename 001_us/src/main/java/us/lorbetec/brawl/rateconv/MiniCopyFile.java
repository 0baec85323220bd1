/*
 * Copies a file by reading its entire contents into one byte array and then writing that array to
 * the destination. Sources longer than Integer.MAX_VALUE bytes are rejected with an IOException
 * before any read.
 */
package us.lorbetec.brawl.rateconv;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MiniCopyFile {
    public static void copyFile(File srcFile, File destFile) throws IOException {
        if (srcFile.length() > Integer.MAX_VALUE) {
            throw new IOException("MiniCopyFile can't deal with files that big due to lazy programming");
        }
        
        // The buffer is sized from length() measured before opening the file.
        byte[] buffer = new byte[(int)srcFile.length()];

        try (FileInputStream fis = new FileInputStream(srcFile)) {
            new DataInputStream(fis).readFully(buffer);
        }
        
        try (FileOutputStream fos = new FileOutputStream(destFile)) {
            fos.write(buffer);
        }
    }
}
