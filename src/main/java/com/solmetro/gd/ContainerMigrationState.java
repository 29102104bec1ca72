/*
 * Two states a container migration can be in: pending or completed.
 */
package com.solmetro.gd;

public enum ContainerMigrationState
{
	GDInternalAppEventContainerMigrationPending,
	GDInternalAppEventContainerMigrationCompleted
}
