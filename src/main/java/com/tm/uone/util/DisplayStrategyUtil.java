/*
 * Decides whether an ad is shown under a DisplayStrategy. The decision compares the strategy's
 * value with one of three startup counters stored in AppPreferences, chosen by counterType 1, 2 or
 * 3. A null strategy or an unknown display type gives false. An unknown counter type leaves the
 * counter at 0.
 */
package com.tm.uone.util;

import android.text.TextUtils;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.DisplayStrategy;

public class DisplayStrategyUtil {

    public static final int STRATEGY_TYPE_FIRST = 1;
    public static final int STRATEGY_TYPE_THRESHOLD = 2;
    public static final int STRATEGY_TYPE_LIST = 3;
    public static final int STRATEGY_TYPE_MODULO = 4;

    public static final int COUNTER_TYPE_FIRST = 1;
    public static final int COUNTER_TYPE_SECOND = 2;
    public static final int COUNTER_TYPE_THIRD = 3;

    public static boolean shouldDisplay(DisplayStrategy strategy, boolean isDisplayInStage, int counterType) {
        boolean ret = false;
        if (strategy != null) {
            int counterValue = 0;
            if (counterType == 1) {
                counterValue = AppPreferences.getAdStartupTimesSlot0();
            } else if (counterType == 2) {
                counterValue = AppPreferences.getAdStartupTimesSlot1();
            } else if (counterType == 3) {
                counterValue = AppPreferences.getAdStartupTimesSlot2();
            }
            String valueStr = null;
            switch (strategy.getDisplayType()) {
                // The first-time type ignores the counter and shows only when isDisplayInStage is
                // false.
                case STRATEGY_TYPE_FIRST://首次
                    if (!isDisplayInStage) {
                        ret = true;
                    }
                    break;
                case STRATEGY_TYPE_THRESHOLD://大于等于展示类型
                    valueStr = strategy.getDisplayTypeValue();
                    try {
                        int threshold = Integer.parseInt(valueStr);
                        // The ad shows while the counter is at or below the threshold. For
                        // example, with "3", counters 0 to 3 show and 4 does not. A value that
                        // cannot be parsed is logged and gives false.
                        if (counterValue <= threshold) {
                            ret = true;
                        }
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                    break;
                case STRATEGY_TYPE_LIST://列表展示类型
                    // Each semicolon-separated entry must equal the counter's decimal text
                    // exactly. For example, "1;3;5" shows at 3, but "1; 3" does not, because " 3"
                    // carries a space.
                    String counterValueStr = counterValue + "";
                    valueStr = strategy.getDisplayTypeValue();
                    if (!TextUtils.isEmpty(valueStr)) {
                        String[] values = valueStr.split(";");
                        for (int i = 0; i < values.length; i++) {
                            if (TextUtils.equals(values[i], counterValueStr)) {
                                ret = true;
                                break;
                            }
                        }
                    }
                    break;
                case STRATEGY_TYPE_MODULO://能被整除展示类型
                    valueStr = strategy.getDisplayTypeValue();
                    try {
                        Integer modulo = Integer.parseInt(valueStr);
                        // The counter must be positive and divisible by the value. With "3",
                        // counters 3, 6 and 9 show, and 0 never does. A zero value makes % throw
                        // ArithmeticException; that exception and a parse failure are both caught
                        // and give false.
                        if ((counterValue > 0) && ((counterValue % modulo) == 0)) {
                            ret = true;
                        }
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                    break;
            }
        }
        return ret;
    }
}
