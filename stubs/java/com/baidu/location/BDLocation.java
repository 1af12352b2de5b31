// Stand-in for Baidu location's fix (com.baidu.location.BDLocation), which no registry serves.
package com.baidu.location;

public class BDLocation {
    private final String province;

    public BDLocation(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }
}
