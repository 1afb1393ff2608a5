/*
 * Listens for DownloadManager's completion broadcast and, when the id matches the one given to
 * setDownloadId, asks DownloadManager for the file's Uri and starts the package installer on it.
 */
package com.zenlevex.cloud.sign.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Registered by HomeActivity for the update package it gave DownloadManager: when that download
 * completes, opens the package for installing. Other downloads are ignored.
 */
public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Only a broadcast carrying this id is acted on; the value is -1 until setDownloadId is
     * called.
     */
    private long downloadId = -1;

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id != downloadId) {
            return;
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = dm.getUriForDownloadedFile(id);
        // No Uri means the download failed: nothing to install.
        if (uri != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because a receiver's context is not an activity, and the read
            // grant lets the installer open the downloaded file's Uri.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
