/*
 * Handles an action with a byte buffer and two int holders, returning whether it was handled.
 */
package com.solmetro.gt.icc;

import com.solmetro.gt.util.GrowableByteBuffer;

public interface IccRequestHandler {
   boolean handle(String action, GrowableByteBuffer buffer, IccIntValue first, IccIntValue second);
}
