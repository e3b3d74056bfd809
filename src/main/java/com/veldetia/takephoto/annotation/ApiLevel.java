package com.veldetia.takephoto.annotation;

/**
 * Remark the min api level the Class or Method needs.
 */
public @interface ApiLevel {

    int minVersion() default 4;

}
