// Stand-in for the Weex engine's annotation: a component class and whether it is created lazily.
package com.taobao.weex.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Component {
    boolean lazyload() default true;
}
