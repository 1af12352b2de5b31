package com.tm.uone.player;

/**
 * Labels of the clarity tags of VideoUrlGroup: 0 low, 1 standard, 2 high, 3 super, 4 the page's own URL.
 */
public class ClarityNames {
    public static String[] names = {"流畅", "标清", "高清", "超清", "默认"};
}
