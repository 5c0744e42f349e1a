package zalribex.com.zk.kids.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravolor.sdk.projection.manager.ProjectionManager;
import com.bravolor.sdk.projection.service.WriteTcpThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import zalribex.com.zk.kids.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BaseActivity through its simplest screen: a projection request from another phone asks the user.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void ownTaskIsListed() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), WebActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    @Test
    public void projectionRequestAsksTheUserAndRejectClosesTheConnection() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.ACTION_WEB_URL, "about:blank");
        Robolectric.buildActivity(WebActivity.class, intent).setup();

        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        Socket phone = new Socket("127.0.0.1", server.getLocalPort());
        phone.setSoTimeout(5000);
        byte[] name = "Pad-7".getBytes("UTF-8");
        DataOutputStream out = new DataOutputStream(phone.getOutputStream());
        out.writeShort(9188);
        out.writeShort(23);
        out.writeInt(name.length);
        out.write(name);
        out.flush();
        Socket accepted = server.accept();

        new WriteTcpThread(ProjectionManager.getInstance(), accepted);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.dialog_manager_message)).getText().toString();
        assertTrue(message, message.contains("Pad-7"));

        dialog.findViewById(R.id.dialog_manager_left).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(-1, phone.getInputStream().read());
        phone.close();
        server.close();
    }
}
