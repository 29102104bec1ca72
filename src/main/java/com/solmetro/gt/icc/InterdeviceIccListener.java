/*
 * Declares no methods of its own and only gives ValidationCallback a name in this package.
 */
package com.solmetro.gt.icc;

import com.solmetro.gt.interdevice_icc.ValidationCallback;

public interface InterdeviceIccListener extends ValidationCallback
{
}
