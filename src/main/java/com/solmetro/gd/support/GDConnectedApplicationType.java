package com.solmetro.gd.support;

/**
 * The kind of an application connected to this one (such as one on a wearable).
 */
public enum GDConnectedApplicationType {
}
