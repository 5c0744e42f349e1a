/*
 * Holds the request-name strings the SDK uses, one per API operation: account login, registration
 * and password, media sync, firmware and app info, feed and beautify, members, fat records,
 * statistics, and a log group. Every value here is distinct, so a string maps back to exactly one
 * constant. These are compile-time String constants, which Java copies into each calling class at
 * build time, so changing a value only takes effect in callers that are recompiled.
 */
package com.bravolor.sdk.common;

/**
 * <P>describe:系统定义的请求码</P>
 */
public class RequestCode {

    //登录
    public static final String REQUEST_API_login = "user_login";
    //登录 V2
    public static final String REQUEST_API_login_v2 = "user_login_v2";
    //使用验证码登录
    public static final String REQUEST_API_login_by_code = "user_login_by_code";
    // 自动登录
    public static final String REQUEST_API_again_login = "again_login";
    // 同步多媒体文件列表
    public static final String REQUEST_API_sync_list_media = "sync_list_media";
    // 同步多媒体文件
    public static final String REQUEST_API_sync_media = "sync_media";
    // 查询多媒体文件列表
    public static final String REQUEST_API_query_media = "query_media";
    // 注册
    public static final String REQUEST_API_register = "user_register";
    // 注册 v2
    public static final String REQUEST_API_register_v2 = "user_register_v2";
    /**
     * Counterpart of the unbind code below; the value is bound_user, without the user_ prefix that
     * the login, register and change-phone values carry, so compare against the value exactly.
     */
    public static final String REQUEST_API_bound_user = "bound_user";
    // 解绑
    public static final String REQUEST_API_unbound_user = "unbound_user";
    // 修改登录密码
    public static final String REQUEST_API_modify_password = "modify_password";
    // 根据用户邮箱找回密码
    public static final String REQUEST_API_find_password_by_email = "find_password_by_email";
    // 根据登录账号
    public static final String REQUEST_API_find_password_by_phone = "find_password_by_phone";
    // 修改登录账号
    public static final String REQUEST_API_change_phone = "user_change_phone";
    // 获取验证码
    public static final String REQUEST_API_verification_code = "verification_code";
    // 设置用户属性
    public static final String REQUEST_API_set_user = "set_user";
    // 获取用户属性
    public static final String REQUEST_API_get_user = "get_user";
    /**
     * The firmware and app info values run the words together as firmwareinfo and appinfo, with no
     * underscore, so a string match must use them as written.
     */
    public static final String REQUEST_API_get_firmwareinfo = "get_firmwareinfo";
    public static final String REQUEST_API_get_appinfo = "get_appinfo";

    /**
     * In this group the value always equals the constant's suffix after REQUEST_API_. That does
     * not hold for several member codes below, such as the member list and delete codes.
     */
    public static final String REQUEST_API_query_adview = "query_adview";
    public static final String REQUEST_API_query_bbs_by_id = "query_bbs_by_id";
    public static final String REQUEST_API_query_bbs_list = "query_bbs_list";
    public static final String REQUEST_API_add_bbs_comment = "add_bbs_comment";
    public static final String REQUEST_API_query_beautify = "query_beautify";
    public static final String REQUEST_API_sel_beautify_num = "sel_beautify_num";
    public static final String REQUEST_API_is_read_beautify = "is_read_beautify";
    public static final String REQUEST_API_commit_beautify = "commit_beautify";


    //--------other

    // 获取人员列表
    public static final String REQUEST_API_query_member_list = "query_member_by_userid";
    // 获取用户关手列表
    public static final String REQUEST_API_query_member_relation_list = "query_member_relation_list";
    // 查询人员信息
    public static final String REQUEST_API_query_member_by_id = "query_member_by_id";
    // 删除人员
    public static final String REQUEST_API_del_member = "query_del_member";

    // 新增或者更新人员信息
    public static final String REQUEST_API_save_or_update_member = "add_member";
    public static final String REQUEST_API_query_fat_record = "query_fat_record";

    /**
     * These two values differ only by the all_ prefix, and both are valid codes, so mixing them up
     * selects the other request without any error.
     */
    public static final String REQUEST_API_query_all_fat_record_by_recently = "query_all_fat_record_by_recently";
    public static final String REQUEST_API_query_fat_record_by_recently = "query_fat_record_by_recently";

    public static final String REQUEST_API_query_fat_record_by_date = "query_fat_record_by_date";
    public static final String REQUEST_API_del_fat_record = "del_fat_record";
    public static final String REQUEST_API_add_fat_record = "add_fat_record";
    //------------------------
    public static final String REQUEST_API_add_suggest = "add_suggest";
    /**
     * Statistics, image statistics, snapshot and device codes; like the group above, each value
     * matches its constant's suffix.
     */
    public static final String REQUEST_API_add_statistics = "add_statistics";
    public static final String REQUEST_API_add_image_statistics = "add_image_statistics";
    public static final String REQUEST_API_get_snapshot = "get_snapshot";
    public static final String REQUEST_API_add_device = "add_device";
    // 保存微创日志
    public static final String REQUEST_API_add_log = "add_log";
    // 查询微创日志列表
    public static final String REQUEST_API_query_log = "query_log";
    // 删除微创日志
    public static final String REQUEST_API_del_log = "del_log";
    // 更新微创日志
    public static final String REQUEST_API_update_log = "update_log";
    // 查询微创日志详情
    public static final String REQUEST_API_get_log_by_id = "get_log_by_id";

}
