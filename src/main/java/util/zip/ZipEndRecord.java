/*
 * Carries the central directory's byte size and start offset for ZipUtil.
 */
package util.zip;

final class ZipEndRecord {
    long centralDirectorySize;
    long centralDirectoryOffset;
}
