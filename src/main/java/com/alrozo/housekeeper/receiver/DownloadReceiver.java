/*
 * Clears the shared downloading flag when the system download manager reports that the download
 * with the id stored in preferences has completed. It then resets the stored id to -1, so a later
 * broadcast for that id no longer matches.
 */
package com.alrozo.housekeeper.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrozo.housekeeper.readwrite.PreferManager;
import com.alrozo.housekeeper.util.Global;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferManager.getString("download_file_name", "");
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            long savedId = PreferManager.getLong("download_id", -1);
            if (downId == savedId) {
                PreferManager.setLong("download_id", -1);

                Global global = Global.getInstance(context);
                global.setDownloading(false);
            }
        }
    }
}
