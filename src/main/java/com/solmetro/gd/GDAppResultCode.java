package com.solmetro.gd;

/**
 * The result of an internal application event.
 */
public enum GDAppResultCode {
}
