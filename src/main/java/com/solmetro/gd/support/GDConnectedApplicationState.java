package com.solmetro.gd.support;

/**
 * The state of an application connected to this one (such as one on a wearable).
 */
public enum GDConnectedApplicationState {
}
