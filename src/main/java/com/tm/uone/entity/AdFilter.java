/*
 * Holds one ad-filtering rule as a plain mutable bean: a URL pattern, whether that pattern is a
 * regular expression, and a domain to exclude. It does no matching itself.
 */
package com.tm.uone.entity;

public class AdFilter {

    private boolean isRegexp;
    private String urlFilter;
    private String excludeDomain;

    public boolean getIsRegexp() {
        return isRegexp;
    }

    public void setIsRegexp(boolean isRegexp) {
        this.isRegexp = isRegexp;
    }

    public String getUrlFilter() {
        return urlFilter;
    }

    public void setUrlFilter(String urlFilter) {
        this.urlFilter = urlFilter;
    }

    public String getExcludeDomain() {
        return excludeDomain;
    }

    public void setExcludeDomain(String excludeDomain) {
        this.excludeDomain = excludeDomain;
    }
}
