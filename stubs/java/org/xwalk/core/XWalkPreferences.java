// Stand-in for Crosswalk's global preferences (org.xwalk.core.XWalkPreferences); Crosswalk is served by
// no registry. Values are only kept.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";
    private static final Map<String, Boolean> VALUES = new HashMap<String, Boolean>();

    public static synchronized void setValue(String key, boolean enabled) {
        VALUES.put(key, enabled);
    }

    public static synchronized boolean getValue(String key) {
        return Boolean.TRUE.equals(VALUES.get(key));
    }
}
