package com.solmetro.gd;

/**
 * The kind of provider of a service, before GDServiceType.
 */
@Deprecated
public enum GDServiceProviderType {
}
