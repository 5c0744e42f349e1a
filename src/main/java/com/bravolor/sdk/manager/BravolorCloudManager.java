/*
 * Builds the request bodies for the cloud service. Each public method either packs its arguments
 * into a map or takes an entity, turns it into JSON with the shared Gson instance, and hands it to
 * RequestUtil.post with an API name from RequestCode and the caller's callback. Map-based calls go
 * through the private post helper, while entity-based calls serialize the entity directly. Apart
 * from the singleton and its Gson, the class keeps no state between calls. Paged queries share the
 * fixed page size of 10.
 */
package com.bravolor.sdk.manager;

import com.bravolor.sdk.common.RequestCode;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.BbsComment;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.entity.StatisticsInfo;
import com.bravolor.sdk.entity.UltrasonicImage;
import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.util.RequestUtil;
import com.google.gson.Gson;

import org.xutils.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <P>describe:云服务接口</P>
 * Each call posts its parameters as JSON under one of the RequestCode names; the reply comes back
 * on the main thread through RequestResultInterface.
 */
public class BravolorCloudManager {

    // 每页条数
    private static final int PAGE_SIZE = 10;
    /**
     * volatile makes the double-checked locking in getInstance sound: without it, another thread
     * could see the reference before the constructor's writes are visible.
     */
    private static volatile BravolorCloudManager bravolorCloudManager;
    /**
     * Lock used only by getInstance while the first instance is created.
     */
    private static Object obj = new Object();
    /**
     * One Gson serves every call. With default settings it leaves out null fields and null map
     * values, so an argument passed as null is absent from the request rather than sent as null.
     */
    private Gson gson = new Gson();

    private BravolorCloudManager() {
    }

    /**
     * The field is checked once without the lock so later calls skip synchronization, and again
     * inside the lock so two threads racing on the first call still create only one instance.
     */
    public static BravolorCloudManager getInstance() {
        if (bravolorCloudManager == null) {
            synchronized (obj) {
                if (bravolorCloudManager == null) {
                    bravolorCloudManager = new BravolorCloudManager();
                }
            }
        }
        return bravolorCloudManager;
    }

    //===============================================用户=====================================

    /**
     * 邮箱注册, 成功时 data 为 User
     */
    public void registerEmail(String email, String password, RequestResultInterface callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("email", email);
        param.put("password", password);
        post(param, RequestCode.REQUEST_API_register, callback);
    }

    /**
     * 邮箱密码登录, 成功时 data 为 User
     */
    public void loginByEmail(String email, String password, RequestResultInterface callback) {
        // Both login variants share one endpoint; loginType tells the server whether account holds
        // an email or a phone number.
        login(email, password, "email", callback);
    }

    /**
     * 手机号密码登录, 成功时 data 为 User
     */
    public void loginByPhone(String phone, String password, RequestResultInterface callback) {
        login(phone, password, "phone", callback);
    }

    private void login(String account, String password, String loginType, RequestResultInterface callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("account", account);
        param.put("password", password);
        param.put("loginType", loginType);
        post(param, RequestCode.REQUEST_API_login, callback);
    }

    /**
     * 修改用户属性: only the fields set on user are changed; data is the whole updated User.
     */
    public void updateUser(User user, RequestResultInterface callback) {
        // The User itself is the JSON body, so its field names are the request's parameter names,
        // and null fields are left out.
        RequestUtil.post(gson.toJson(user), RequestCode.REQUEST_API_set_user, callback);
    }

    //===============================================日志=====================================

    /**
     * 查询日志列表, data 为分页 {currentPage, totalPage, list}
     */
    public void queryLog(String userId, int page, RequestResultInterface callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("curPage", page);
        // The reply's currentPage and totalPage tell the caller when there is no next page to ask
        // for.
        param.put("pageSize", PAGE_SIZE);
        post(param, RequestCode.REQUEST_API_query_log, callback);
    }

    /**
     * 删除日志
     */
    public void delLogById(String logId, RequestResultInterface callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("logId", logId);
        post(param, RequestCode.REQUEST_API_del_log, callback);
    }

    //===============================================教程=====================================

    /**
     * 查询帖子列表; category null for every category, key null for no search text
     */
    public void queryBbsList(String category, String key, int page, RequestResultInterface callback) {
        Map<String, Object> param = new HashMap<>();
        // A null category or key is dropped from the JSON by Gson, which is how every category and
        // no search text are expressed.
        param.put("category", category);
        param.put("key", key);
        param.put("curPage", page);
        param.put("pageSize", PAGE_SIZE);
        post(param, RequestCode.REQUEST_API_query_bbs_list, callback);
    }

    /**
     * 查询帖子详情 (计一次阅读)
     */
    public void queryBbsById(Integer id, RequestResultInterface callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        post(param, RequestCode.REQUEST_API_query_bbs_by_id, callback);
    }

    /**
     * 评论或点赞, 点赞时 data 为点赞数
     */
    public void addBbsComment(BbsComment bbsComment, RequestResultInterface callback) {
        // The comment entity is sent as the body; whether it is a comment or a like is decided by
        // its own fields.
        RequestUtil.post(gson.toJson(bbsComment), RequestCode.REQUEST_API_add_bbs_comment, callback);
    }

    //===============================================美化=====================================

    /**
     * 未读的美化照片数, data 为整数
     */
    public void isReadBeautify(String userId, RequestResultInterface callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        post(param, RequestCode.REQUEST_API_is_read_beautify, callback);
    }

    //===============================================应用=====================================

    /**
     * 查询广告
     */
    public void queryAdview(String packageName, int type, RequestResultInterface callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("packageName", packageName);
        param.put("type", type);
        post(param, RequestCode.REQUEST_API_query_adview, callback);
    }

    /**
     * 查询应用最新版本
     */
    public void queryAppInfo(String packageName, RequestResultInterface callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("packageName", packageName);
        post(param, RequestCode.REQUEST_API_get_appinfo, callback);
    }

    /**
     * 查询设备最新固件
     *
     * @param deviceMode           设备型号
     * @param deviceIdentification 设备标识
     */
    public void queryFirmwareInfo(String deviceMode, String deviceIdentification, RequestResultInterface callback) {
        Map<String, Object> param = new HashMap<>();
        // deviceMode is sent under the firmwareMode key and deviceIdentification under
        // firmwareName.
        param.put("firmwareMode", deviceMode);
        param.put("firmwareName", deviceIdentification);
        post(param, RequestCode.REQUEST_API_get_firmwareinfo, callback);
    }

    //===============================================统计=====================================

    /**
     * 上报登录统计
     */
    public void reportStatisticsInfo(StatisticsInfo statisticsInfo, RequestResultInterface callback) {
        // The statistics entity is serialized whole, so its field names become the parameter
        // names.
        RequestUtil.post(gson.toJson(statisticsInfo), RequestCode.REQUEST_API_add_statistics, callback);
    }

    /**
     * 上报超声影像统计; the reply is only logged
     */
    public void addLocalUltrasonicImage(UltrasonicImage ultrasonicImage) {
        // No callback is taken: an anonymous one only logs the reply, so callers cannot learn
        // whether the report reached the server.
        RequestUtil.post(gson.toJson(ultrasonicImage), RequestCode.REQUEST_API_add_image_statistics, new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg respMsg) {
                LogUtil.i("add_image_statistics: " + respMsg);
            }

            @Override
            public void onFailure(String message) {
                LogUtil.i("add_image_statistics failed: " + message);
            }
        });
    }

    /**
     * Shared path of the map-based calls: it serializes the parameter map and posts it under
     * apiName with the caller's callback.
     */
    private void post(Map<String, Object> param, String apiName, RequestResultInterface callback) {
        RequestUtil.post(gson.toJson(param), apiName, callback);
    }
}
