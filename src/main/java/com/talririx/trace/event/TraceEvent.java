package com.talririx.trace.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记带有上报功能的事件
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TraceEvent {

    /**
     * 事件类型
     */
    int eventType() default -1;

    /**
     * 上报路径，接口地址的一部分
     */
    String urlPath() default "";
}
