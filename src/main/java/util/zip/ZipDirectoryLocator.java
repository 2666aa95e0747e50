package util.zip;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

/**
 * Locates a zip's end of central directory record. It scans backward one byte at a time from the
 * last place the record can start and returns the central directory's size and offset.
 */
final class ZipDirectoryLocator {

    static ZipEndRecord findEndOfCentralDirectory(RandomAccessFile file) throws IOException {
        // 22 bytes is the fixed size of the record without a comment.
        long offset = file.length() - 22L;
        if (offset < 0L) {
            throw new ZipException("File too short to be a zip file: " + file.length());
        } else {
            // The trailing comment holds at most 65535 bytes, so the search stops 65536 below the
            // start, clamped at 0.
            long stopOffset = offset - 65536L;
            if (stopOffset < 0L) {
                stopOffset = 0L;
            }

            // end of central directory signature, read as little endian
            int signature = Integer.reverseBytes(0x06054b50);

            do {
                file.seek(offset);
                if (file.readInt() == signature) {
                    // Skips four 2-byte fields: disk number, central directory disk, entries on
                    // this disk, and total entries.
                    file.skipBytes(2);
                    file.skipBytes(2);
                    file.skipBytes(2);
                    file.skipBytes(2);
                    ZipEndRecord record = new ZipEndRecord();
                    // The mask reads the field as unsigned, so 0xFFFFFFFF becomes 4294967295
                    // rather than -1.
                    record.centralDirectorySize = (long)Integer.reverseBytes(file.readInt()) & 0xFFFFFFFFL;
                    record.centralDirectoryOffset = (long)Integer.reverseBytes(file.readInt()) & 0xFFFFFFFFL;
                    return record;
                }

                --offset;
            } while (offset >= stopOffset);

            // Reached when no offset from the start down to stopOffset matched.
            throw new ZipException("End Of Central Directory signature not found");
        }
    }
}
