/*
 * One call that lets go of what the implementer holds.
 */
package com.solmetro.gd.utils;

public interface Disposable {

    void dispose();
}
