/*
 * Base activity with setup shared by the activities that extend it. It registers itself with the
 * application, records status-bar metrics for subclasses, and pairs analytics calls with resume
 * and pause. On each resume it becomes the projection listener. Projection requests pass through a
 * Handler that shows an agree/reject dialog: agreeing starts screen projection for that connection
 * and rejecting closes it.
 */
package zalribex.com.zk.kids.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.bravolor.sdk.projection.manager.ProjectionManager;
import com.bravolor.sdk.projection.service.WriteTcpThread;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.dialog.DialogManager;
import zalribex.com.zk.kids.utils.StatusBarUtil;

public class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";
    private static BaseActivity sProjectionOwner;
    private boolean isShowLine;
    protected Context mContext;
    /**
     * 投屏请求信息
     */
    private static final int HNDLER_PROJECTION_REQUEST_WHAT = 4;
    /**
     * The Handler is created with the activity, so handleMessage runs on the thread that built it.
     * onRequestDevice posts here, so the dialog is built on that thread whichever thread delivers
     * the request.
     */
    private Handler mProjectionHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HNDLER_PROJECTION_REQUEST_WHAT:
                    final WriteTcpThread writeTcpThread = (WriteTcpThread) msg.obj;
                    //弹出提示框
                    DialogManager dialog = new DialogManager(mContext, getString(R.string.so_title),
                            getString(R.string.app_projection_start_request, writeTcpThread.getDeviceName()),
                            getString(R.string.app_agree), getString(R.string.app_reject));

                    // Outside taps cannot cancel the dialog, so the user must press one of the two
                    // buttons.
                    dialog.setClickOutIsCancle(false);
                    dialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                        @Override
                        public void dialogBtnRightOrSingleListener(View contentView, DialogInterface dialog, int which) {
                            // Agreeing hands the pending connection to ProjectionManager to start
                            // projecting.
                            ProjectionManager.getInstance().startProjectScreen(writeTcpThread);
                        }

                        @Override
                        public void dialogBtnLeftListener(View contentView, DialogInterface dialog, int which) {
                            // Rejecting closes the requesting connection before dismissing the
                            // dialog.
                            writeTcpThread.close();
                            dialog.dismiss();
                        }

                    });
                    dialog.showDialog();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        // Subclasses use mContext as their context; it is assigned again in onResume.
        mContext = this;
        Log.i(TAG, "onCreate=====>> "+getRunningActivityName());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        // statusBarHeight and marginStatus are computed once for subclass layouts. marginStatus
        // scales 18 px from a 1920-pixel-high reference, so a 1280-pixel screen gives 18*1280/1920
        // = 12, with integer division truncating.
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        marginStatus = (18*screenHeight)/1920;
    }

    /**
     * Returns the class name of the top activity in the most recent running task; it is used only
     * for the onCreate log line.
     */
    private String getRunningActivityName(){
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        String runningActivity = runningTaskInfos.get(0).topActivity.getClassName();
        return runningActivity;
    }

    protected int statusBarHeight;
    protected int marginStatus ;

    /**
     * Starts clazz as the root of a fresh task, clearing every activity in the current task, then
     * fades out and finishes this one.
     */
    protected void readyGoThenKillAllActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
        // This analytics resume is matched by the pause call in onPause, so each visible period is
        // tracked.
        MobclickAgent.onResume(mContext);
        // The listener is registered on every resume, so the most recently resumed activity
        // receives projection callbacks.
        sProjectionOwner = this;
        ProjectionManager.getInstance().setProjectionMainScreenInterface(new ProjectionManager.ProjectionMainScreenInterface() {
            @Override
            public byte[] getWriteBytes() {
                return new byte[0];
            }
            // Wraps the connection in a message for mProjectionHandler instead of showing the
            // dialog directly from the caller's thread.
            public void onRequestDevice(WriteTcpThread writeTcpThread){
                Message msg = Message.obtain();
                msg.what = HNDLER_PROJECTION_REQUEST_WHAT;
                msg.obj = writeTcpThread;
                if (mProjectionHandler!=null){
                    mProjectionHandler.sendMessage(msg);
                }
            }

            public void udpSuccess(){
                ProjectionManager.getInstance().createProjectionMainService();
            }
        });

    }



    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onDestroy() {
        mProjectionHandler.removeCallbacksAndMessages(null);
        if (sProjectionOwner == this) {
            sProjectionOwner = null;
            ProjectionManager.getInstance().setProjectionMainScreenInterface(null);
        }
        super.onDestroy();
    }
}
