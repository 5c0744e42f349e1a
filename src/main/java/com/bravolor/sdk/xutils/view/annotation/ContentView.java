/*
 * Runtime-retained annotation for classes, carrying one int value that reflection can read at
 * runtime.
 */
package com.bravolor.sdk.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用方式：加载Activity/Fragement的布局文件
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}
