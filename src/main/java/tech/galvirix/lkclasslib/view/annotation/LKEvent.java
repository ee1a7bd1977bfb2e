/*
 * Method annotation retained at run time for LKViewInjector. value lists the view ids to bind, and
 * type names the listener interface, defaulting to View.OnClickListener. Each target view must
 * have a public setter named set plus that interface's simple name.
 */
package tech.galvirix.lkclasslib.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事件方法: value为控件id, type为监听接口(点击、条目点击、条目长按),
 * 方法参数与接口方法一致, 名字随意, 可为private
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LKEvent {
    int[] value();

    Class<?> type() default View.OnClickListener.class;
}
