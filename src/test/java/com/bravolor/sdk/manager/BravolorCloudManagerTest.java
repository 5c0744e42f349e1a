/*
 * Robolectric tests that call the SDK's cloud manager for registering, logging in and the diary
 * log list, and check the error code and JSON data of each reply. Every call goes through await,
 * which turns the asynchronous callback into a return value, and setUp resets the shared
 * CloudServer before each test.
 */
package com.bravolor.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.BravolorLog;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import zalribex.stubs.CloudServer;

/** The account and diary calls, through the SDK against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BravolorCloudManagerTest {

    private CloudServer server;

    @Before
    public void setUp() {
        server = CloudServer.shared();
        server.reset();
    }

    @Test
    public void registerThenLogIn() {
        RespMsg registered = await(cb -> BravolorCloudManager.getInstance().registerEmail("mum@example.org", "secret1", cb));
        assertEquals(0, registered.getErrorcode());
        User user = JSON.parseObject(registered.getData(), User.class);
        assertEquals("mum@example.org", user.getEmail());

        // Registering the same email a second time is refused with -2, and the later login must
        // return the user id issued at registration.
        RespMsg again = await(cb -> BravolorCloudManager.getInstance().registerEmail("mum@example.org", "other", cb));
        assertEquals(-2, again.getErrorcode());

        RespMsg login = await(cb -> BravolorCloudManager.getInstance().loginByEmail("mum@example.org", "secret1", cb));
        assertEquals(0, login.getErrorcode());
        assertEquals(user.getUserId(), JSON.parseObject(login.getData(), User.class).getUserId());
    }

    @Test
    public void wrongPasswordOrUnknownAccountIsRefused() {
        server.addAccount("13800000000", "right1");

        // A wrong password and an unknown account are told apart as -2 and -3; the right pair then
        // succeeds with 0.
        assertEquals(-2, await(cb -> BravolorCloudManager.getInstance().loginByPhone("13800000000", "wrong1", cb)).getErrorcode());
        assertEquals(-3, await(cb -> BravolorCloudManager.getInstance().loginByPhone("13900000000", "right1", cb)).getErrorcode());
        assertEquals(0, await(cb -> BravolorCloudManager.getInstance().loginByPhone("13800000000", "right1", cb)).getErrorcode());
    }

    @Test
    public void diaryLogsAreListedNewestFirstAndDeleted() {
        String userId = server.addAccount("dad@example.org", "secret1");
        server.addLog(userId, "2024-01-01", "first kick");
        String second = server.addLog(userId, "2024-01-02", "second scan");

        // Two logs fit on page 1, so totalPage is 1, and the list is newest first, so the second
        // log added comes back at index 0.
        RespMsg page = await(cb -> BravolorCloudManager.getInstance().queryLog(userId, 1, cb));
        assertEquals(0, page.getErrorcode());
        JSONObject data = JSON.parseObject(page.getData());
        assertEquals(1, data.getIntValue("totalPage"));
        List<BravolorLog> logs = data.getJSONArray("list").toJavaList(BravolorLog.class);
        assertEquals(2, logs.size());
        assertEquals("second scan", logs.get(0).getLogContent());

        assertEquals(0, await(cb -> BravolorCloudManager.getInstance().delLogById(second, cb)).getErrorcode());
        assertEquals(1, server.logs(userId).size());
        // Deleting the same id a second time is refused with -2, since that log is already gone.
        assertEquals(-2, await(cb -> BravolorCloudManager.getInstance().delLogById(second, cb)).getErrorcode());
    }

    /**
     * Lets each test pass a lambda that starts one SDK call with the callback await supplies.
     */
    interface Call {
        void run(RequestResultInterface callback);
    }

    /** Runs the call and turns the main looper until its reply arrives (at most 10 s). */
    static RespMsg await(Call call) {
        // A one-slot array, because the anonymous callback can only write through an effectively
        // final holder; a failure is stored as a String so it can be told apart from a reply.
        final Object[] result = new Object[1];
        call.run(new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg respMsg) {
                result[0] = respMsg;
            }

            @Override
            public void onFailure(String message) {
                result[0] = "failure: " + message;
            }
        });
        // Robolectric runs posted main-looper work only when the looper is idled, so the loop
        // idles it and sleeps 10 ms between rounds, giving up after 10 s with the no reply
        // assertion.
        long end = System.currentTimeMillis() + 10_000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no reply", result[0]);
        // A failure arrives here as its message text and is thrown with that text.
        if (!(result[0] instanceof RespMsg)) {
            throw new AssertionError(result[0]);
        }
        return (RespMsg) result[0];
    }
}
