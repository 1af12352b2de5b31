// Stand-in for Chromium's display info (org.chromium.ui.gfx.DeviceDisplayInfo), part of the Crosswalk
// renderer that no registry serves. The scale is the display's own density.
package org.chromium.ui.gfx;

import android.content.Context;

public class DeviceDisplayInfo {
    private final double scale;

    private DeviceDisplayInfo(Context context) {
        scale = context.getResources().getDisplayMetrics().density;
    }

    public static DeviceDisplayInfo create(Context context) {
        return new DeviceDisplayInfo(context);
    }

    public double getDIPScale() {
        return scale;
    }
}
