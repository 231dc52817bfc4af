/*
 * Plain holder for one video folder's id, name, date, path and count.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

public final class AlbumInfo {
    long bucketId;
    String bucketName;
    String dateTaken;
    String filePath;
    int videoCount;
}
