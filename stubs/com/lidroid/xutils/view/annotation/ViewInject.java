// Replacement (stubs/) for the xUtils view annotation: the id of the view that ViewUtils.inject puts in this field.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    /**
     * xUtils' own annotation also has parentId, which this one lacks.
     */
    int value();
}
