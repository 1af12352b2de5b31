package com.tm.uone;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens that host support-library fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
