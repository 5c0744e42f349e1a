package com.bravolor.sdk.common;

import com.bravolor.sdk.entity.RespMsg;

/**
 * <P>describe:网络请求的回调接口,定义了网络请求结果分支的处理方法</P>
 */
public interface RequestResultInterface {

    /**
     * 网络请求成功后的数据相应
     *
     * @param respMsg 响应数据
     */
    void onSuccess(RespMsg respMsg);

    /**
     * 请求失败，错误的响应
     *
     * @param message 错误消息
     */
    void onFailure(String message);

}
