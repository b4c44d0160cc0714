// Stand-in for the Weex plug-in annotation: a module registered under a name.
package com.alibaba.weex.plugin.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface WeexModule {
    String name();

    boolean lazyLoad() default true;
}
