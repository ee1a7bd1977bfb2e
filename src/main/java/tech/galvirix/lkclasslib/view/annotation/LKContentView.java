/*
 * Class annotation retained at run time so it can be read by reflection. Its single value is a
 * layout resource id for the annotated activity class.
 */
package tech.galvirix.lkclasslib.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Activity的布局id, LKBaseActivity在onCreate中读取
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LKContentView {
    int value();
}
