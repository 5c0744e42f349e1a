/*
 * Defines integer result codes for requests: 0 means success, and each failure has its own value
 * from -1 down to -10, so every defined failure is negative.
 */
package com.bravolor.sdk.common;

/**
 * <P>describe:系统定义的错误码</P>
 */
public class RequestErrorCode {

    // 请求成功
    public static final int REQUEST_SECCESS = 0;
    // 请求参数错误
    public static final int REQUEST_FAIL_CODE_PARAMETER_ERROR = -1;
    // 用户名或者密码错误
    public static final int REQUEST_FAIL_CODE_ACCOUNT_ERROR = -2;
    // 未注册
    public static final int REQUEST_FAIL_CODE_ACCOUNT_UN_REGISTER = -3;
    //邮箱未绑定
    public static final int REQUEST_FAIL_CODE_EMAIL_UN_BOUND = -4;

    //删除数据错误
    public static final int REQUEST_FAIL_CODE_DATA_DEL_ERROR = -5;
    //添加数据错误
    public static final int REQUEST_FAIL_CODE_DATA_ADD_ERROR = -6;
    // 更新数据错误
    public static final int REQUEST_FAIL_CODE_DATA_UPDATE_ERROR = -7;
    // 帐号被禁用
    public static final int REQUEST_FAIL_CODE_ACCOUNT_FORBIDDEN = -8;
    /**
     * -9 is the only failure code here without a note; like the others, it is a single fixed value
     * that callers compare against.
     */
    public static final int REQUEST_FAIL_CODE_UNKNOWN_INTERFACE = -9;
    //服务端未查找到数据
    public static final int REQUEST_FAIL_CODE_NO_DATA_FOUND__ERROR = -10;

}
