/*
 * Decides whether a URL is an ad by checking it against filter rules parsed from the ad-block JSON
 * string in AppConfig2. The parsed rules are kept in a static list. The list is parsed on first
 * use, and again on every call while forceReload is true.
 */
package com.tm.uone.util;

import android.text.TextUtils;

import com.tm.uone.config.AppConfig2;
import com.tm.uone.entity.AdFilter;

import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 广告过滤工具类
 */
public class AdFilterUtil {

    private static List<AdFilter> adFilters = null;

    private static boolean forceReload = false;

    public AdFilterUtil() {
    }

    /**
     * Returns true at the first rule whose urlFilter occurs anywhere in the URL. For a regex rule,
     * the pattern held in excludeDomain must also match the URL's whole host. Any exception while
     * checking, such as a malformed URL or a bad pattern, gives false.
     */
    public static boolean isAdUrl(String inputUrl) {
        boolean ret = false;
        if (adFilters == null || forceReload) {
            String adBlock = AppConfig2.getAdBlock();
            if (!TextUtils.isEmpty(adBlock)) {
                adFilters = JsonUtils.parseArray(adBlock, AdFilter.class);
            } else {
                // An empty config string returns false without changing the cached list.
                return false;
            }
        }

        if (adFilters == null) {
            return false;
        } else {
            try {
                for (AdFilter adFilter : adFilters) {
                    if (inputUrl.contains(adFilter.getUrlFilter())) {
                        if (adFilter.getIsRegexp()) {//正则
                            Pattern p = Pattern.compile(adFilter.getExcludeDomain());
                            URL url = new URL(inputUrl);
                            Matcher m = p.matcher(url.getHost());
                            if ((m != null) && m.matches()) {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }

        return ret;
    }

    public static void setForceReload(boolean forceReload) {
        AdFilterUtil.forceReload = forceReload;
    }
}
