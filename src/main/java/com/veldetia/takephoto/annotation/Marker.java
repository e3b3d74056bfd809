package com.veldetia.takephoto.annotation;

/**
 * Mark a Class or Method.
 */
public @interface Marker
{

}
