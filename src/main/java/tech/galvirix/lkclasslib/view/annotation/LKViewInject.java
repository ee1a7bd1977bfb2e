/*
 * Field annotation retained at run time for LKViewInjector. It holds a single view resource id,
 * and the field is set to null when root contains no view with that id.
 */
package tech.galvirix.lkclasslib.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件id, LK.view().inject把根View中这个id的控件赋给字段
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LKViewInject {
    int value();
}
