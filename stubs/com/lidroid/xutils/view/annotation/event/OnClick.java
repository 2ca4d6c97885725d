// Replacement (stubs/) for the xUtils click annotation: ViewUtils.inject calls this method, with the clicked view, on a click of any of these ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    /**
     * Unlike xUtils' own OnClick, there is no parentId here.
     */
    int[] value();
}
