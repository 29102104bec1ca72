/*
 * Declares an activity that adds no members, so it inherits everything from ScreenHostActivity.
 */
package com.solmetro.gd.ui;

public class GDInternalActivity extends com.solmetro.gd.ui_control.ScreenHostActivity {
}
