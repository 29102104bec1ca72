package com.solmetro.gd.ndkproxy;

import com.solmetro.gd.utils.GDInit;

/**
 * Java representation of some C++ Directives value.
 */
public class CppDirectives {

	static {
		GDInit.ensureInitialized();
		// The fields stay false until native init() sets them, after GD initialization.
		init();
	}

	public static boolean GD_USE_ENTERPRISE_PROVISIONING;

	public static boolean GD_SECURE_CONTAINER;

	public static boolean GD_ENTERPRISE_UNIT_TEST;
	
	
	// Init GD Directives values from C++ method
	static native void init();
}
