package com.solmetro.gd.utils;

/**
 * This annotation is used as a marker only.
 */
public @interface MarkerAnnotation {
}
