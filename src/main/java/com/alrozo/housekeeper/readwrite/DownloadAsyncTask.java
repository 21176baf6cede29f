/*
 * Downloads an upgrade APK on a background thread, shows its progress in a notification and hands
 * the finished file to the installer. The constructor prepares the notification manager and a
 * builder with the download title. onPreExecute shows a toast. doInBackground then builds a GET
 * download request into the APK folder from SDCardManager and runs it synchronously, so the
 * background work lasts as long as the download. The listener keeps the shared Global downloading
 * flag in step with the transfer, updates notification 0 on each progress tick and posts each tick
 * on EventBus as a DownloadInfo.
 */
package com.alrozo.housekeeper.readwrite;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.models.UpgradeInfo;
import com.alrozo.housekeeper.util.Global;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.util.AlrozoLog;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DefaultDownloadRequest;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.download.SyncDownloadExecutor;

import org.greenrobot.eventbus.EventBus;

public class DownloadAsyncTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private UpgradeInfo upgradeInfo;
    private NotificationManager manager;
    /**
     * The same builder is reused across progress callbacks, so each notify only changes the text
     * and bar value of one notification.
     */
    private NotificationCompat.Builder builder;

    public DownloadAsyncTask(Context context, UpgradeInfo upgradeInfo) {
        this.mContext = context;
        this.upgradeInfo = upgradeInfo;
        this.manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("美窝管家下载");
    }

    @Override
    protected void onPreExecute() {
        WeToast.showToast("下载中，请稍候...");
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        final Global global = Global.getInstance(mContext);

        // The file is saved in the APK folder, which getApkPath creates if needed, under the name
        // from the upgrade info. The two trailing flags are passed to the NoHttp request as given.
        DownloadRequest request = new DefaultDownloadRequest(upgradeInfo.dowmloadUrl, RequestMethod.GET,
                SDCardManager.getApkPath(mContext), upgradeInfo.apkName, true, true);

        // The synchronous executor blocks this worker thread until the download ends, so the null
        // below is returned only after a finish, error or cancel callback. The what value 0 is
        // passed back to each callback.
        SyncDownloadExecutor.INSTANCE.execute(0, request, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                global.setDownloading(false);
                // Id 0 is the id that onProgress posts under, so this removes the progress
                // notification.
                manager.cancel(0);
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                global.setDownloading(true);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                global.setDownloading(true);
                // The bar maximum is 100 because progress is a percentage. For progress 42 the
                // text ends in 42% and the bar stands at 42 of 100.
                builder.setContentText("下载进度 " + progress + "%").setProgress(100, progress, false);
                manager.notify(0, builder.build());
                // Subscribers receive the same percentage together with the speed reported by the
                // downloader.
                EventBus.getDefault().post(new UpdateTypeModel(UpdateType.DOWNLOAD_PROGRESS, new DownloadInfo(speed, progress)));
            }

            @Override
            public void onFinish(int what, String filePath) {
                global.setDownloading(false);
                // Installation starts from the path the downloader reports for the saved APK,
                // before the progress notification is removed.
                Utils.install(mContext, filePath);
                AlrozoLog.info("下载完成");
                manager.cancel(0);
            }

            @Override
            public void onCancel(int what) {
                global.setDownloading(false);
            }
        });

        return null;
    }
}
