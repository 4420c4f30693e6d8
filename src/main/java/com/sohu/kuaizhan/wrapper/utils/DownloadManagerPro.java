/*
 * Wraps the system DownloadManager to look up one download's status by id.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.DownloadManager;
import android.database.Cursor;

public class DownloadManagerPro {
    private final DownloadManager mDownloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        mDownloadManager = downloadManager;
    }

    /** 下载状态(DownloadManager.STATUS_*), 找不到时为 -1 */
    public int getStatusById(long downloadId) {
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return -1;
        }
        try {
            // Returns -1 when no row matches. The finally block closes the cursor even if reading
            // the status column throws.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : -1;
        } finally {
            cursor.close();
        }
    }
}
