/*
 * Finds a main screen over UDP, asks it for permission to project, then opens
 * ProjectionScreenActivity or disconnects. ProjectionManager callbacks never touch views
 * themselves; they post Messages to handler, whose switch updates the device panel, the progress
 * dialog and the not-found label. On create, if no projection is running, a scan starts along with
 * a five-second timeout message, which eventDeviceInfo cancels once a device is found. onResume
 * installs a listener for later accept or reject answers, and tapping request swaps in a listener
 * whose answer opens the screen activity or shows a refusal toast.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.projection.inter.OnUdpConnectListener;
import com.bravolor.sdk.projection.manager.ProjectionManager;
import org.xutils.common.util.LogUtil;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;

public class ProjectionActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout projectRel = null;
    private TextView devieNameTv = null;
    private TextView requestTv = null;
    private TextView disConnectTv = null;
    private TextView enterTv = null;
    private TextView deviceDecTv = null;
    private ProgressDialog mPbLoad;
    private TextView noFoundTv = null;


    /**
     * Message codes for handler: HIDE ends the scan wait, RESULT carries the answer to an explicit
     * request, UPDATE_UI carries a later answer, and FOUND carries the discovered device as
     * "name,ip".
     */
    private static final int HANDLER_HIDE_WHAT = 0;
    private static final int HANDLER_REQUEST_RESULT_WHAT = 2;
    private static final int HANDLER_REQUEST_UPDATE_UI_WHAT = 3;
    private static final int HANDLER_REQUEST_FOUND_WHAT = 4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_main_projection);
        initView();
        initData(true);
    }

    /**
     * When a projection is already running, this always shows the connected panel with the enter
     * and disconnect buttons. Otherwise isFound true starts a scan, and false only shows the
     * not-found label.
     */
    private void initData(boolean isFound) {

        if (ProjectionManager.getInstance().isProjectionScreenning()) {
            projectRel.setVisibility(View.VISIBLE);
            deviceDecTv.setText(R.string.app_projection_device_ing);
            devieNameTv.setText(ProjectionManager.getInstance().getDevieName());
            requestTv.setVisibility(View.GONE);
            enterTv.setVisibility(View.VISIBLE);
            disConnectTv.setVisibility(View.VISIBLE);
        } else {
            projectRel.setVisibility(View.GONE);
            if (isFound) {
                loadPb(getString(R.string.search_ing_home_screen));
                // Timeout: unless eventDeviceInfo removes it first, after 5000 ms HIDE closes the
                // dialog and shows the not-found label.
                handler.sendEmptyMessageDelayed(HANDLER_HIDE_WHAT, 5 * 1000);
                ProjectionManager.getInstance().scanMainScreenIp(this, new OnUdpConnectListener() {
                    @Override
                    public void udpConnectSuccess(String deviceName, String deviceIp) {
                        // Posted to handler, so eventDeviceInfo runs on the handler's thread
                        // rather than inside the UDP callback.
                        Message message = Message.obtain();
                        message.what = HANDLER_REQUEST_FOUND_WHAT;
                        message.obj = deviceName + "," + deviceIp;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void udpDisConnec(String msg) {

                    }
                });
            } else if (!handler.hasMessages(HANDLER_HIDE_WHAT)) {
                noFoundTv.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Acts only while the panel is hidden, so repeated FOUND messages don't reset it. The name
     * shown comes from ProjectionManager, not from the argument. Removing the pending HIDE stops
     * the timeout from reporting not found after a device was found.
     */
    public void eventDeviceInfo(String name) {
        if (projectRel.getVisibility() == View.GONE) {
            projectRel.setVisibility(View.VISIBLE);
            deviceDecTv.setText(R.string.app_projection_device_discovery);
            devieNameTv.setText(ProjectionManager.getInstance().getDevieName());
            requestTv.setVisibility(View.VISIBLE);
            enterTv.setVisibility(View.GONE);
            disConnectTv.setVisibility(View.GONE);
            handler.removeMessages(HANDLER_HIDE_WHAT);
            noFoundTv.setVisibility(View.GONE);
            hideDialog();
        }
    }

    /**
     * A dialog still showing is dismissed before it is replaced, so only one progress dialog is on
     * screen. The back key can cancel it, but touching outside cannot.
     */
    private void loadPb(final String text) {
        if (mPbLoad != null && mPbLoad.isShowing()) {
            mPbLoad.dismiss();
        }
        mPbLoad = new ProgressDialog(this);
        mPbLoad.setMessage(text);
        mPbLoad.setCanceledOnTouchOutside(false);
        mPbLoad.setCancelable(true);
        mPbLoad.show();
    }

    /**
     * mPbLoad is cleared only when it was showing; with no dialog this does nothing.
     */
    private void hideDialog() {
        if (mPbLoad != null) {
            if (mPbLoad.isShowing()) {
                mPbLoad.dismiss();
                mPbLoad = null;
            }
        }
    }

    private void initView() {
        ((ImageView) findViewById(R.id.back_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.app_projection));
        findViewById(R.id.projection_request).setOnClickListener(this);
        findViewById(R.id.projection_enter).setOnClickListener(this);
        findViewById(R.id.projection_disconnect).setOnClickListener(this);
        projectRel = (RelativeLayout) findViewById(R.id.projection_no);
        devieNameTv = (TextView) findViewById(R.id.projection_device_name);
        deviceDecTv = (TextView) findViewById(R.id.projection_des);
        enterTv = (TextView) findViewById(R.id.projection_enter);
        requestTv = (TextView) findViewById(R.id.projection_request);
        disConnectTv = (TextView) findViewById(R.id.projection_disconnect);
        noFoundTv = (TextView) findViewById(R.id.projection_nofound);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, replacing any listener the request click installed; a later
        // rejection arriving here hides the panel through UPDATE_UI.
        ProjectionManager.getInstance().setProjectionClientScreenInterface(new ProjectionManager.ProjectionClientScreenInterface() {
            @Override
            public void onReceiveBitmap(Bitmap bitmap) {
            }

            @Override
            public void onRequestResult(boolean isAgree) {
                LogUtil.i("==================enter==project:" + isAgree);
                Message message = Message.obtain();
                message.what = HANDLER_REQUEST_UPDATE_UI_WHAT;
                message.obj = isAgree;
                handler.sendMessage(message);
            }
        });

        // No scan starts here; when nothing is projecting and no scan is pending, only the
        // not-found label is shown.
        initData(false);

    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, and handleMessage updates views there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REQUEST_RESULT_WHAT:
                    hideDialog();
                    // msg.obj holds the Boolean boxed in onRequestResult; unboxing it gives back
                    // the answer.
                    boolean isAgree = (boolean) msg.obj;
                    if (isAgree) {
                        mContext.startActivity(new Intent(mContext, ProjectionScreenActivity.class));
                    } else {
                        Toast.makeText(ProjectionActivity.this, R.string.app_projection_dis_request, Toast.LENGTH_LONG).show();
                    }
                    break;
                case HANDLER_HIDE_WHAT:
                    hideDialog();
                    noFoundTv.setVisibility(View.VISIBLE);
                    break;
                case HANDLER_REQUEST_UPDATE_UI_WHAT:
                    // Only a rejection changes the screen: a toast names the device, the panel
                    // hides, and the not-found label appears.
                    if (!((boolean) msg.obj)) {
                        Toast.makeText(ProjectionActivity.this, getString(R.string.app_projection_device_dis_title, ProjectionManager.getInstance().getDevieName()), Toast.LENGTH_LONG).show();
                        projectRel.setVisibility(View.GONE);
                        noFoundTv.setVisibility(View.VISIBLE);
                    }
                    break;
                case HANDLER_REQUEST_FOUND_WHAT:
                    eventDeviceInfo((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.projection_request:
                // Request: shows a waiting dialog naming the device, installs a listener that
                // posts RESULT, then starts the client service toward the IP that
                // ProjectionManager holds.
                loadPb(getString(R.string.app_projection_agree, ProjectionManager.getInstance().getDevieName()));
                ProjectionManager.getInstance().setProjectionClientScreenInterface(new ProjectionManager.ProjectionClientScreenInterface() {
                    @Override
                    public void onReceiveBitmap(Bitmap bitmap) {
                    }

                    @Override
                    public void onRequestResult(boolean isAgree) {
                        LogUtil.i("==================enter==project:" + isAgree);
                        Message message = Message.obtain();
                        message.what = HANDLER_REQUEST_RESULT_WHAT;
                        message.obj = isAgree;
                        handler.sendMessage(message);
                    }
                });
                ProjectionManager.getInstance().createProjectionClientService(ProjectionManager.getInstance().getIp());
                break;
            case R.id.projection_enter:
                // Enter: opens the projection screen for a projection that is already running.
                mContext.startActivity(new Intent(mContext, ProjectionScreenActivity.class));
                break;
            case R.id.projection_disconnect:
                // Disconnect: closes the client projection service and leaves this screen.
                ProjectionManager.getInstance().closeClientProjectionService();
                finish();
                break;

            default:
                break;
        }
    }
}
