/*
 * Adds a readable string form of the response fields. Example: code "0", message "ok", total 2 and
 * data "x" give "rescode:0;resmsg:ok;total:2;x", with the data value added without a label. If
 * building that string throws, the fallback ends with ";data:" and no value.
 */
package com.f.a.a.b.result;

public class FullResponse extends BaseResponse {

    public String toString() {
        try {
            return new StringBuilder().append("rescode:").append(this.resCode)
                    .append(";resmsg:").append(this.resMsg)
                    .append(";total:").append(this.total)
                    .append(";").append(this.data).toString();
        } catch (Exception e) {
        }
        return new StringBuilder().append("rescode:").append(this.resCode)
                .append(";resmsg:").append(this.resMsg)
                .append(";total:").append(this.total)
                .append(";data:").toString();
    }
}
