/*
 * Holds the app's custom permission name as a constant for code to reference.
 */
package com.briverix.reading;

/**
 * 定义Manifest文件中自定义的permission
 * 
 * 
 */
public final class Manifest {

	/**
	 * 定义com.briverix.reading权限
	 * 
	 * 
	 */
	public static final class permission {
		public static final String reading = "getui.permission.GetuiService.com.briverix.reading";
	}
}
