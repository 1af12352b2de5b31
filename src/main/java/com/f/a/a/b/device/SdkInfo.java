package com.f.a.a.b.device;

import android.os.Build;

/**
 * The collection of sdk info.
 *
 */
public class SdkInfo
{
	public static final int sdkInt = Build.VERSION.SDK_INT;
}
