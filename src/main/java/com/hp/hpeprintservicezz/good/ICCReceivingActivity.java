package com.hp.hpeprintservicezz.good;

import com.solmetro.gd.GDIccReceivingActivity;

/**
 *
 * This class is used as a proxy for GDIccReceivingActivity.
 */
public class ICCReceivingActivity extends GDIccReceivingActivity { }
