/*
 * Runs a device firmware update screen, moving it through four fragments: version check, download
 * and upgrade. Each resume while idle asks the firmware manager for firmware info. Its result
 * picks the screen: the check screen, a direct start of the upgrade, or a dialog. The download and
 * upgrade then report progress and results through callbacks, and the device's TCP messages or a
 * disconnect decide the final success or failure dialog. The flags isDowning, isUpgrade,
 * isCheckSum and isDestory are shared by all these callbacks and by the back handling.
 */
package zalribex.com.zk.kids.module.upgrade.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.entity.DeviceUdpMsg;
import com.bravolor.sdk.entity.FirmwareInfo;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.BravolorFirmwareManager;
import org.xutils.common.util.LogUtil;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.upgrade.fragment.FirmCheckVersionFragment;
import zalribex.com.zk.kids.module.upgrade.fragment.FirmDownFragment;
import zalribex.com.zk.kids.module.upgrade.fragment.FirmUpgradeFragment;
import zalribex.com.zk.kids.module.upgrade.fragment.FirmVersionFragment;

/**
 * 设备固件升级管理页面。
 */
public class FirmwareUpdateActivity extends FragmentActivity implements BravolorFirmwareManager.FirmwareDownInterface, BravolorDeviceManager.DeviceInterface {
    // Fragment 标签
    private String FLAG1 = "FIRM_VERSION";
    /**
     * FLAG2 is the only tag that showFragments inspects: showing the check screen clears
     * isDowning.
     */
    private String FLAG2 = "FIRM_CHECK";
    public String FLAG3 = "FIRM_DOWN";
    public String FLAG4 = "FIRM_UPGRADE";
    private ImageView backIco;
    // 上方 标题
    private TextView title;
    // Fragment 管理器
    private FragmentManager mFragMgr;
    // 管理界面
    private Fragment versionFragment;
    /**
     * The four fragments are built once in onCreate and reused for every switch, and the callbacks
     * below cast them back to their concrete types.
     */
    private Fragment checkVersionFragment;
    private Fragment downFragment;
    private Fragment upgradeFragment;
    //对话框
    private ProgressDialog progressDialog;


    /**
     * Order matters here: the fragments exist before the managers are registered, so a callback
     * that arrives early can already cast and update them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyApplication.addActivity(this);

        backIco = (ImageView) findViewById(R.id.back_icon);
        backIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBackStatus();
            }
        });

        //上方标签
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.Deviceupdate));

        mFragMgr = getSupportFragmentManager();
        // 四个不同的弹出界面
        versionFragment = new FirmVersionFragment();
        checkVersionFragment = new FirmCheckVersionFragment();
        downFragment = new FirmDownFragment();
        upgradeFragment = new FirmUpgradeFragment();
        // The activity receives download and device callbacks through these registrations; both
        // are unregistered in onDestroy.
        BravolorFirmwareManager.getInstance().registerFirmwareDownInterface(this);
        BravolorDeviceManager.getInstance().registerDeviceInterface(this);

        // The TCP connection is started only after the device interface is registered, so device
        // callbacks already reach this activity.
        BravolorDeviceManager.getInstance().connectDeviceTcp(true);

        // isDestory is cleared here, and finish() calls in this class set it again, so stale async
        // results are ignored after leaving.
        isDestory = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume during a download or upgrade skips the query, so coming back from the
        // background does not replace the running screen with the check screen.
        if (isUpgrade || isDowning) {
            // 如果是正在升级和正在下载的状态，不用去重新去查看
        } else {
            // 如果不在下载和升级操作中，需要去进行查看
            if (!isDestory) {
                // The wait dialog stays up until onFirmwareResult or onError calls dimssWait.
                showWait(R.string.check_firmware_info);
                BravolorFirmwareManager.getInstance().synFirmwareInfo();
            }
        }
    }

    /**
     * 显示等待框
     * @param msg
     */
    public void showWait(String msg) {
        // Each call closes any earlier dialog before creating a new one, so dimssWait always
        // reaches the dialog on screen.
        dimssWait();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can dismiss the wait dialog, but the query keeps running, and its later result
        // still drives the screen.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BravolorDeviceManager.getInstance().unregisterDeviceInterface(this);
        BravolorFirmwareManager.getInstance().unregisterFirmwareDownInterface(this);
    }

    public void showWait(int text) {
        showWait(getString(text));
    }

    /**
     * Safe to call repeatedly: a dialog that is missing or already hidden is skipped, and the
     * reference is always cleared.
     */
    public void dimssWait() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * 更改Fragment展示的内容固件信息展示界面
     * @param tag
     * @param isBack 是否添加并加入返回栈，否则替换当前界面
     * @param fragment
     */
    public void showFragments(String tag, boolean isBack, Fragment fragment) {
        // Returning to the check screen ends the download state, so back no longer asks to cancel
        // a download.
        if (FLAG2.equalsIgnoreCase(tag)) {
            isDowning = false;
        }
        FragmentTransaction fragmentTransaction = mFragMgr.beginTransaction();
        // With isBack true the fragment is stacked and a back press pops it. With false it
        // replaces the current one; every caller in this class passes false.
        if (isBack) {
            fragmentTransaction.add(R.id.fu_frame, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
        } else {
            fragmentTransaction.replace(R.id.fu_frame, fragment, tag);
        }
        // Manager callbacks can arrive after the activity state is saved, and a plain commit would
        // throw IllegalStateException then.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 下载固件
     * @param firmwareInfo
     */
    public void downFirmware(FirmwareInfo firmwareInfo) {
        // The download screen is shown before the download starts, so onDownloading has a visible
        // fragment to write to. isDowning becomes true only on the first progress callback.
        showFragments(FLAG3, false, downFragment);
        BravolorFirmwareManager.getInstance().downLoadFirmware(firmwareInfo);
    }


    /**
     * 展示版本信息，用于查看该固件信息。
     */
    public void showVersion() {
        showFragments(FLAG2, false, checkVersionFragment);
    }

    /**
     * 固件升级
     * @param fileInfo
     */
    public void upgradeFirmware(FirmwareInfo fileInfo) {
        // The flags are reset for a new run, and isUpgrade is set before the transfer starts, so
        // back handling and onDisconnected treat the device as upgrading from now on.
        isDowning = false;
        isCheckSum = false;
        showFragments(FLAG4, false, upgradeFragment);
        isUpgrade = true;
        BravolorDeviceManager.getInstance().startDeviceUpgrade(fileInfo.getLocalFirmwareFile(), new BravolorDeviceManager.DeviceResultInterface.DeviceUpgradeInterface() {
            @Override
            public void onUploadProgress(String sn, final long upLoaded, final long totalRequired) {
                isUpgrade = true;
                // Progress reaches the screen only when upLoaded is an exact multiple of 1000. For
                // example, 3000 of 12000 gives (3000/12000)*100 = 25.
                if (upLoaded % 1000 == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int progress = (int) (((float) upLoaded / (float) totalRequired) * 100);
                            ((FirmUpgradeFragment) upgradeFragment).updateProgress(progress);
                        }
                    });
                }
            }

            @Override
            public void result(String sn, boolean ok) {
                // The transfer result goes through checkVerification, which marks the checksum
                // stage as reached.
                checkVerification(ok);
            }
        });
    }

    /**
     * 收到 START_UPGRADE_MSG 后开始升级并校验结果。
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only START_UPGRADE_MSG is handled. The isCheckSum guard keeps a result from being
            // verified again once checkVerification has already run.
            if (msg.what == START_UPGRADE_MSG) {
                BravolorDeviceManager.getInstance().startUpgrade(new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
                    @Override
                    public void result(String sn, boolean ok) {
                        if (!isCheckSum) {
                            checkVerification(ok);
                        }
                    }
                });
            }
        }
    };

    /**
     * isCheckSum is set before branching, so onDisconnected can treat a later disconnect as
     * success. On failure, isUpgrade is cleared so back exits freely, and the result dialog closes
     * the page.
     */
    private void checkVerification(boolean ok) {
        isCheckSum = true;
        if (ok) {
            ((FirmUpgradeFragment) upgradeFragment).checkVerificationFirmware();
        } else {
            isUpgrade = false;
            upgradeResultDialog(R.string.check_update_result_fail);
        }
    }

    // 当前状态/////////////////////////////////
    boolean isDowning = false;
    /**
     * isDowning follows download progress, isUpgrade follows the transfer until the completion
     * message or a failure, and isCheckSum marks that a transfer result was verified.
     */
    boolean isUpgrade = false;
    boolean isCheckSum = false;

    /**
     * Message code that the handler compares against msg.what.
     */
    private static final int START_UPGRADE_MSG = 1;

    /**
     * A download takes priority over an upgrade. An upgrade blocks exit only while the device is
     * still connected; otherwise the page closes at once.
     */
    private void checkBackStatus() {
        if (isDowning) {
            new MaterialDialog.Builder(FirmwareUpdateActivity.this)
                    .canceledOnTouchOutside(false)
                    .title(R.string.so_title)
                    .content(R.string.firmware_upgrade_down_tip)
                    .positiveText(R.string.firmware_down_yes)
                    .negativeText(R.string.firmware_upgrade_no)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Only the negative button cancels the download service and leaves.
                            // The positive button just closes the dialog, and the download goes
                            // on.
                            if (which == DialogAction.NEGATIVE) {
                                BravolorFirmwareManager.getInstance().cancelFirmwareDownService();
                                finish();
                                isDestory = true;
                            }
                        }
                    }).show().setCancelable(false);    //固件升级过程中
        } else if (isUpgrade && BravolorDeviceManager.getInstance().isConnected()) {
            // The dialog's button does nothing extra, so the page stays open until the upgrade
            // ends.
            new MaterialDialog.Builder(FirmwareUpdateActivity.this)
                    .canceledOnTouchOutside(false).title(R.string.firmware_upgrade_tip)
                    .content(R.string.check_upgrade_exit_tip)
                    .positiveText(R.string.ok)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        }
                    })
                    .show().setCancelable(false);
        } else {    //正常状态
            // isDestory is set right after finish, so a query result that arrives later is dropped
            // in onFirmwareResult.
            finish();
            isDestory = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. When the back icon is hidden, the key does nothing, so system
        // back never skips checkBackStatus.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (backIco.getVisibility() == View.VISIBLE) {
                checkBackStatus();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * BravolorFirmwareManager.FirmwareDownInterface中方法
     * @param current
     * @param upLoaded
     * @param totalRequired
     */
    @Override
    public void onDownloading(int current, long upLoaded, long totalRequired) {
        ((FirmDownFragment) downFragment).setText(((int) (((float) upLoaded / (float) totalRequired) * 100)) + "%");
        // isDowning is set on every progress callback. The text is a truncated percentage, for
        // example 512 of 2048 bytes gives "25%".
        isDowning = true;
    }

    /**
     * 固件查询完毕操作
     * @param haveNewFirmware
     * @param firmwareInfo
     */
    @Override
    public void onFirmwareResult(boolean haveNewFirmware, FirmwareInfo firmwareInfo) {
        // The wait dialog is closed before the isDestory check, so it does not stay on screen
        // after the page has been left.
        dimssWait();
        if (isDestory) {
            return;
        }
        // 如果存在最新版本
        if (firmwareInfo != null) {
            // With no download running, the info is shown for the user to act on. While isDowning
            // is set, the result instead starts the upgrade directly if the device is connected.
            if (!isDowning) {
                showFragments(FLAG2, false, checkVersionFragment);
                ((FirmCheckVersionFragment) checkVersionFragment).setDownLoaded(haveNewFirmware);
                ((FirmCheckVersionFragment) checkVersionFragment).setFirmwareInfo(firmwareInfo);
            } else {
                isDowning = false;
                if (BravolorDeviceManager.getInstance().isConnected()) {
                    ((FirmCheckVersionFragment) checkVersionFragment).startUpgrade();
                } else {
                    // Without a connection, the upgrade cannot begin, and this dialog closes the
                    // page.
                    upgradeResultDialog(R.string.check_result_download_disconnect);
                }
            }
        } else {
            // A null info shows a notice with only a negative button. Closing it leaves the page
            // open.
            new MaterialDialog.Builder(FirmwareUpdateActivity.this)
                    .canceledOnTouchOutside(false)
                    .title(R.string.firmware_upgrade_tip)
                    .content(R.string.check_result_newest)
                    .negativeText(R.string.ok)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (which == DialogAction.NEGATIVE) {
                                dialog.dismiss();
                            }
                        }
                    }).show().setCancelable(false);
        }
    }

    /**
     * 固件查询失败操作
     * @param error
     */
    @Override
    public void onError(String error) {
        // Any query or download error ends with a dialog that closes the page.
        dimssWait();
        upgradeResultDialog(R.string.check_down_fail);
    }

    /**
     * Checked by onResume and onFirmwareResult, so work started before leaving does not touch this
     * page.
     */
    boolean isDestory = false;

    /**
     * 更新失败或者是其他非正常事件的操作
     * @param msgId
     */
    public void upgradeResultDialog(int msgId) {
        // Any button closes the page, so a failure always ends the session.
        MaterialDialog.Builder upgradeResultBuilder = new MaterialDialog.Builder(FirmwareUpdateActivity.this)
                .canceledOnTouchOutside(false)
                .title(R.string.firmware_upgrade_tip)
                .content(msgId)
                .positiveText(R.string.ok)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                        isDestory = true;
                    }
                });
        // Shown while the page is open, also right after the wait dialog closes, before the window
        // has its focus back.
        if (!isFinishing()) {
            upgradeResultBuilder.show().setCancelable(false);
        }
    }

    /**
     * 更新成功后操作，对话框确定后将关闭设备连接并退出当前页面
     * @param msgId
     */
    public void upgradeOKDialog(int msgId) {
        // On confirmation, the device manager is destroyed before the page closes.
        MaterialDialog.Builder upgradeResultBuilder = new MaterialDialog.Builder(FirmwareUpdateActivity.this)
                .canceledOnTouchOutside(false)
                .title(R.string.upgrade_success_tip)
                .content(msgId)
                .positiveText(R.string.ok)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BravolorDeviceManager.getInstance().destroy();
                        finish();
                        isDestory = true;
                    }
                });

        // When the window lacks focus, for example while another dialog is showing, no success
        // dialog appears.
        if (hasWindowFocus()) {
            upgradeResultBuilder.show().setCancelable(false);
        }
    }

    /**
     * BravolorDeviceManager.DeviceInterface方法
     * @param msg
     */
    @Override
    public void onTcpMessage(DeviceTcpMsg msg) {

        // Logs every TCP report, but only message id 24741 is acted on below.
        LogUtil.i("==TCP上报数据：MSGID:" + msg.getMsgId() + " 内容：" + msg.isSuccess());
        if (msg.getMsgId() == 24741) { //说明 24741=更新结束，表示完成
            // Both flags are cleared first, so back no longer blocks and a disconnect after this
            // does not show a second success dialog.
            isUpgrade = false;
            isCheckSum = false;
            if (msg.isSuccess()) {
                //固件升级判定成功，保存在线固件的描述
                ((FirmUpgradeFragment) upgradeFragment).deviceStartUpgrade();
                // The description is saved only when the manager still holds online firmware info.
                if (BravolorFirmwareManager.getInstance().getOnlineFirmwareInfo() != null) {
                    BravolorFirmwareManager.getInstance().saveDeviceFirmwareDesc(BravolorFirmwareManager.getInstance().getOnlineFirmwareInfo().getFirmwareDesc());
                }
                upgradeOKDialog(R.string.check_result_ok);
            } else {
                upgradeResultDialog(R.string.check_result_fail);
            }
        }
    }


    @Override
    public void onConnected(BravolorDeviceManager.DeviceInterface.ConnType connType) {

    }

    @Override
    public void onDisconnected(int code, String message, BravolorDeviceManager.DeviceInterface.ConnType connType) {
        // 校验后升级中断开连接，视为升级成功
        if (isCheckSum && isUpgrade) {
            // isCheckSum is cleared first, so repeated disconnects show the success dialog only
            // once. isUpgrade stays set.
            isCheckSum = false;
            upgradeOKDialog(R.string.check_result_ok);
        }

    }

    @Override
    public void onUdpMessage(DeviceUdpMsg msg) {

    }

}
