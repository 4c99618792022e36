package com.miui.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The class is a agent for stub class
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE})
public @interface MiuiStubImpl {
    /**
     * the stub class
     */
    Class<?> stubClass() default Object.class;

    /**
     * whether enable singleton model
     */
    int singleton() default -1;
}
