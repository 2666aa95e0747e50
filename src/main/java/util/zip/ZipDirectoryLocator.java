package util.zip;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

final class ZipDirectoryLocator {

    static ZipEndRecord findEndOfCentralDirectory(RandomAccessFile file) throws IOException {
        long offset = file.length() - 22L;
        if (offset < 0L) {
            StringBuilder builder = new StringBuilder();
            builder.append("File too short to be a zip file: ");
            builder.append(file.length());
            throw new ZipException(builder.toString());
        } else {
            long stopOffset = offset - 65536L;
            if (stopOffset < 0L) {
                stopOffset = 0L;
            }

            // end of central directory signature, read as little endian
            int signature = Integer.reverseBytes(101010256);

            do {
                file.seek(offset);
                if (file.readInt() == signature) {
                    file.skipBytes(2);
                    file.skipBytes(2);
                    file.skipBytes(2);
                    file.skipBytes(2);
                    ZipEndRecord record = new ZipEndRecord();
                    record.centralDirectorySize = (long)Integer.reverseBytes(file.readInt()) & 4294967295L;
                    record.centralDirectoryOffset = (long)Integer.reverseBytes(file.readInt()) & 4294967295L;
                    return record;
                }

                --offset;
            } while (offset >= stopOffset);

            throw new ZipException("End Of Central Directory signature not found");
        }
    }
}
