package com.tm.uone;

/**
 * Permission names used by the Baidu push provider.
 */
public final class PushConstants {
	public final static class PermissionConstants {
		/**
		 * Package name is appended to a fixed prefix; a package rename means changing this string
		 * too.
		 */
		public static final String PUSH_PROVIDER_PERMISSION = "baidu.push.permission.WRITE_PUSHINFOPROVIDER."
				+ "com.tm.uone";
	}
}
