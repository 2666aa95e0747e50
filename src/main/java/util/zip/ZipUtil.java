/*
 * Opens the app's own package file and has ZipDirectoryLocator find the end record. It then reads
 * the whole central directory from that offset and keeps its CRC32 in a static field.
 */
package util.zip;

import android.content.Context;

import java.io.RandomAccessFile;
import java.util.zip.CRC32;

/**
 * Reads the app's own APK and keeps the CRC32 of its central directory.
 */
public class ZipUtil {

    /**
     * Stays 0 until init has run successfully, and stays 0 if any step throws.
     */
    private static long centralDirectoryCrc;

    public static void init(Context context) {
        try {
            RandomAccessFile file = new RandomAccessFile(context.getPackageCodePath(), "r");
            try {
                ZipEndRecord record = ZipDirectoryLocator.findEndOfCentralDirectory(file);
                // The size is narrowed to int, and the whole directory is held in memory at once.
                byte[] directory = new byte[(int) record.centralDirectorySize];
                file.seek(record.centralDirectoryOffset);
                file.readFully(directory);
                CRC32 crc = new CRC32();
                crc.update(directory);
                centralDirectoryCrc = crc.getValue();
            } finally {
                file.close();
            }
        } catch (Exception e) {
            // the tool starts without it
            e.printStackTrace();
        }
    }
}
