/*
 * Holds the app's push-message permission name as a string constant.
 */
package com.alvatix.youliagent;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.alvatix.youliagent.permission.JPUSH_MESSAGE";
	}
}
