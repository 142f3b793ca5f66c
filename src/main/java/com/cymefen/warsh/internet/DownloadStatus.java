/*
 * Possible outcomes of a DownloadTask, from the pre-checks through to the final transfer result.
 */
package com.cymefen.warsh.internet;

public enum DownloadStatus {
    BAD_REQUEST,
    NOT_ENOUGH_STORAGE,
    DOWNLOADING,
    COMPLETED,
    CANCELLED,
    FAILED
}
