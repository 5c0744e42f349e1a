/*
 * Runtime-retained field annotation carrying an int value and an optional parentId that is 0 when
 * omitted.
 */
package com.bravolor.sdk.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * 使用方式：注解 view，替换findViewById
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
    int parentId() default 0;
}
