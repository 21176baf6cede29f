/*
 * Offers an app update and reports download progress. showDialog fills in the version text and,
 * for a forced update, hides every way to close. Tapping upgrade either installs an APK already
 * saved under the app's APK path or posts a download request on the default EventBus. Progress
 * events coming back over the same bus drive the progress bar. The dialog registers with the bus
 * once its views are set up and unregisters when it is dismissed.
 */
package com.alrozo.housekeeper.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseDialog;
import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.models.UpgradeInfo;
import com.alrozo.housekeeper.readwrite.DownloadInfo;
import com.alrozo.housekeeper.readwrite.SDCardManager;
import com.alrozo.housekeeper.util.Utils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description: app更新的dialog
 */

public class UpgradeDialog extends BaseDialog implements DialogInterface.OnDismissListener {

    private TextView tv_content, tv_upgrade, tv_cancel;
    private ProgressBar progressBar;
    private ImageView iv_close;
    private View view_line;
    private UpgradeInfo upgradeInfo;
    private EventBus eventBus;

    public UpgradeDialog(Context mContext) {
        super(mContext, R.layout.dlg_upgrade);
    }

    @Override
    public void initViewAfterOnCreate() {
        progressBar = $(R.id.progressBar);
        tv_content = $(R.id.tv_content);
        tv_upgrade = $(R.id.tv_upgrade);
        iv_close = $(R.id.iv_close);
        view_line = $(R.id.view_line);
        tv_cancel = $(R.id.tv_cancel);

        tv_cancel.setOnClickListener(this);
        tv_upgrade.setOnClickListener(this);
        iv_close.setOnClickListener(this);

        // Paired with the unregister in onDismiss; the dismiss listener set below ends event
        // delivery when the dialog closes.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        setOnDismissListener(this);
    }

    public void showDialog(UpgradeInfo upgradeInfo) {
        tv_content.setText(upgradeInfo.versionDesc);
        // An isForce of 1 hides cancel, its divider and the close icon, which leaves only the
        // upgrade button; any other value shows all three. In both cases setCancelable(false)
        // keeps the back key from closing the dialog.
        tv_cancel.setVisibility(upgradeInfo.isForce == 1 ? View.GONE : View.VISIBLE);
        view_line.setVisibility(upgradeInfo.isForce == 1 ? View.GONE : View.VISIBLE);
        iv_close.setVisibility(upgradeInfo.isForce == 1 ? View.GONE : View.VISIBLE);
        this.upgradeInfo = upgradeInfo;
        setCancelable(false);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_upgrade:
                progressBar.setVisibility(View.VISIBLE);
                if (!Utils.netWorkAvailable(mContext)) {
                    showToast("当前网络不可用");
                    return;
                }
                // Uses the shared global state to refuse a second request while a download is
                // running.
                if (global.isDownloading()) {//下载中
                    showToast("正在下载，请耐心等一会儿");
                    return;
                }
                // For a version_name of 2.3.0 this yields App_2.3.0.apk. The name is also stored
                // on upgradeInfo, which travels with the posted event.
                String apkName = "App_" + upgradeInfo.version_name + ".apk";
                upgradeInfo.apkName = apkName;
                File file = new File(SDCardManager.getApkPath(mContext) + File.separator + apkName);
                // If a file with that name already exists, it is installed directly and no
                // download request is posted.
                if (file.exists()) {//存在
                    Utils.install(mContext, file.getAbsolutePath());
                    return;
                }
                //下载新版本
                progressBar.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new UpdateTypeModel(UpdateType.DOWNLOAD_ALROZO_NEWVESION, upgradeInfo));

                break;
        }

        super.onClick(v);
    }

    @Subscribe
    public void onEvent(UpdateTypeModel updateTypeModel) {
        // Every UpdateTypeModel on the bus arrives here. Only DOWNLOAD_PROGRESS is handled, and
        // its data must be a DownloadInfo or the cast fails.
        if (updateTypeModel.updateType == UpdateType.DOWNLOAD_PROGRESS) {
            DownloadInfo downloadInfo = (DownloadInfo) updateTypeModel.data;
            progressBar.setProgress(downloadInfo.progress);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        eventBus.unregister(this);
    }
}
