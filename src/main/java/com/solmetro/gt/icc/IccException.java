/*
 * Checked exception type with no members of its own.
 */
package com.solmetro.gt.icc;

public class IccException extends Exception {
}
