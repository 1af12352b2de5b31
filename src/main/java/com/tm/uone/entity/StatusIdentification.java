/*
 * Holds a display type and a raw JSON configuration string, and turns that string into a
 * ConfigJson whose filled fields depend on the type. Callers store the string with setConfigJson
 * and the type with setDisplayType, then call updateConfigJson, which parses the string and
 * dispatches to one of three private parsers; each parser replaces configJson with a new
 * ConfigJson and copies only the keys present. getConfigJson returns null until a parse for a
 * known type has run, and keeps returning the old result whenever a later update does not rebuild
 * it.
 */
package com.tm.uone.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusIdentification {

    /**
     * The display types updateConfigJson acts on; for any other value it still parses the string
     * but builds nothing.
     */
    public static final int DISPLAYTYPE_REMAINING_TRAFFIC = 1;// 剩余流量
    public static final int DISPLAYTYPE_USED_TRAFFIC = 2;// 已使用流量
    public static final int DISPLAYTYPE_TEXT = 3;// 显示文字
    // 配置字符串，
    // 由updateConfigJson解析
    private String configJsonString;

    public String getConfigJsonString() {
        return configJsonString;
    }

    /**
     * Stores only the raw text; configJson is not rebuilt here, so getConfigJson keeps returning
     * the result parsed from the previous string until updateConfigJson runs again.
     */
    public void setConfigJson(String configJsonString) {
        this.configJsonString = configJsonString;
    }

    public int getDisplayType() {
        return displayType;
    }

    /**
     * Like the string, a new type takes effect only on the next updateConfigJson call.
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    // 显示类型
    private int displayType;

    /**
     * Parsed form of configJsonString; null until the first dispatch to a parser, and replaced
     * wholesale by each later one.
     */
    private
    ConfigJson configJson;

    public ConfigJson getConfigJson() {
        return configJson;
    }

    /**
     * Skips null or empty strings. Otherwise parses once and passes the JSONObject to the parser
     * for the current displayType; a JSONException from the parse or from a parser is printed and
     * swallowed, so the caller gets no failure signal. Example:
     * {"showType":2,"trafficThreshold":"0.8"} with displayType 1 gives showType 2, threshold 0.8f,
     * forwardType 0 and every string field null.
     */
    public void updateConfigJson(){
        if (!TextUtils.isEmpty(configJsonString)) {
            try {
                // Malformed text throws here, before any parser runs, so configJson keeps whatever
                // it held before.
                JSONObject jsonObject = new JSONObject(configJsonString);
                // No default branch: an unknown displayType leaves configJson unchanged.
                switch (displayType){
                    case DISPLAYTYPE_REMAINING_TRAFFIC:
                        initRemainedTrafficeConfigJson(jsonObject);
                        break;
                    case DISPLAYTYPE_USED_TRAFFIC:
                        initUsedTrafficeConfigJson(jsonObject);
                        break;
                    case DISPLAYTYPE_TEXT:
                        initTextConfigJson(jsonObject);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化<剩余流量>配置
     * displayType 1
     */
    private void initRemainedTrafficeConfigJson(JSONObject jsonObject) throws JSONException {
        // Assigned before any key is read, so if a later getInt or getDouble throws, configJson is
        // left as this partly filled object. Absent keys leave their fields at the defaults: 0 for
        // numbers, null for strings.
        configJson = new ConfigJson();
        // 查询状态 0-不显示 1-直接显示 2-百分比显示
        if (jsonObject.has("showType")) {
            // getInt also accepts a numeric string such as "2" and truncates a fraction such as
            // 1.7 to 1; a non-numeric value throws JSONException and ends this parse.
            configJson.setShowType(jsonObject.getInt("showType"));
        }
        // 点击图标操作，1-直接打开活动，2-跳转外部链接
        if (jsonObject.has("forwardType")) {
            configJson.setForwardType(jsonObject.getInt("forwardType"));
        }
        // 链接跳转地址
        if (jsonObject.has("forwardUrl")) {
            // getString returns the text form of a non-string value such as a number instead of
            // failing.
            configJson.setForwardUrl(jsonObject.getString("forwardUrl"));
        }
        // 流量充足状态文字
        if (jsonObject.has("leftTrafficEnoughText")) {
            // The JSON keys use leftTrafficEnough/NotEnough/Over while the fields use
            // TrafficAbundant/NotAbundant/Over; renaming either side means updating this mapping.
            configJson.setTextForTrafficAbundant(jsonObject.getString("leftTrafficEnoughText"));
        }
        // 流量充足状态文字颜色
        if (jsonObject.has("leftTrafficEnoughFontColor")) {
            configJson.setFontColorForTrafficAbundant(jsonObject.getString("leftTrafficEnoughFontColor"));
        }
        // 流量充足状态文字背景颜色
        if (jsonObject.has("leftTrafficEnoughBackgroundColor")) {
            configJson.setBackgroundColorForTrafficAbundant(jsonObject.getString("leftTrafficEnoughBackgroundColor"));
        }

        // 流量不充足状态文字
        if (jsonObject.has("leftTrafficNotEnoughText")) {
            // Same text, font colour and background triple, for the not-enough state.
            configJson.setTextForTrafficNotAbundant(jsonObject.getString("leftTrafficNotEnoughText"));
        }
        // 流量不充足状态文字颜色
        if (jsonObject.has("leftTrafficNotEnoughFontColor")) {
            configJson.setFontColorForTrafficNotAbundant(jsonObject.getString("leftTrafficNotEnoughFontColor"));
        }
        // 流量不充足状态文字背景颜色
        if (jsonObject.has("leftTrafficNotEnoughBackgroundColor")) {
            configJson.setBackgroundColorForTrafficNotAbundant(jsonObject.getString("leftTrafficNotEnoughBackgroundColor"));
        }

        // 流量超额状态文字
        if (jsonObject.has("leftTrafficOverText")) {
            // Same triple again, for the over-limit state.
            configJson.setTextForTrafficOver(jsonObject.getString("leftTrafficOverText"));
        }
        // 流量超额状态文字颜色
        if (jsonObject.has("leftTrafficOverFontColor")) {
            configJson.setFontColorForTrafficOver(jsonObject.getString("leftTrafficOverFontColor"));
        }
        // 流量超额状态文字背景颜色
        if (jsonObject.has("leftTrafficOverBackgroundColor")) {
            configJson.setBackgroundColorForTrafficOver(jsonObject.getString("leftTrafficOverBackgroundColor"));
        }

        // 流量临界值
        if (jsonObject.has("trafficThreshold")) {
            // Reading through getDouble means both 0.8 and "0.8" give 0.8f. A non-numeric value,
            // including JSON null, throws JSONException, which ends the parse at this key.
            configJson.setTrafficThreshold((float) jsonObject.getDouble("trafficThreshold"));
        }
    }

    /**
     *<已使用流量> configJson
     */
    private void initUsedTrafficeConfigJson(JSONObject jsonObject) throws JSONException {
        // A new object, so values from an earlier parse under another display type are dropped.
        // Only showType, the forward settings and the used-traffic triple are read; the threshold
        // and the other states' fields stay at their defaults.
        configJson = new ConfigJson();
        // showType查询状态 0-不显示 1-直接显示 2-百分比显示
        if (jsonObject.has("showType")) {
            configJson.setShowType(jsonObject.getInt("showType"));
        }
        // 点击图标操作，1-直接打开活动，2-跳转外部链接
        if (jsonObject.has("forwardType")) {
            configJson.setForwardType(jsonObject.getInt("forwardType"));
        }
        // 链接跳转地址
        if (jsonObject.has("forwardUrl")) {
            configJson.setForwardUrl(jsonObject.getString("forwardUrl"));
        }

        // 已使用流量文字
        if (jsonObject.has("usedTrafficText")) {
            // usedTraffic keys fill the three ...TrafficUsed fields.
            configJson.setTextForTrafficUsed(jsonObject.getString("usedTrafficText"));
        }
        // 已使用流量文字颜色
        if (jsonObject.has("usedTrafficFontColor")) {
            configJson.setFontColorForTrafficUsed(jsonObject.getString("usedTrafficFontColor"));
        }
        // 已使用流量文字背景颜色
        if (jsonObject.has("usedTrafficBackgroundColor")) {
            configJson.setBackgroundColorForTrafficUsed(jsonObject.getString("usedTrafficBackgroundColor"));
        }
    }

    /**
     * <显示文字> configJson
     */
    private void initTextConfigJson(JSONObject jsonObject) throws JSONException {
        // Text mode reads no showType key, so the resulting showType is always 0, the value of
        // TRAFFIC_QUERY_NONE; only the forward settings and the ordered and not-ordered triples
        // are set.
        configJson = new ConfigJson();
        // 点击图标操作，1-直接打开活动，2-跳转外部链接
        if (jsonObject.has("forwardType")) {
            configJson.setForwardType(jsonObject.getInt("forwardType"));
        }
        // 链接跳转地址
        if (jsonObject.has("forwardUrl")) {
            configJson.setForwardUrl(jsonObject.getString("forwardUrl"));
        }

        // 已办固定产品文字
        if (jsonObject.has("orderFixedText")) {
            // orderFixed keys fill the ordered triple of text, font colour and background.
            configJson.setTextForOrdered(jsonObject.getString("orderFixedText"));
        }
        // 已办固定产品文字颜色
        if (jsonObject.has("orderFixedFontColor")) {
            configJson.setFontColorForOrdered(jsonObject.getString("orderFixedFontColor"));
        }
        // 已办固定产品文字背景颜色
        if (jsonObject.has("orderFixedBackgroundColor")) {
            configJson.setBackgroundColorOrdered(jsonObject.getString("orderFixedBackgroundColor"));
        }

        // 未办固定产品文字
        if (jsonObject.has("notOrderFixedText")) {
            // notOrderFixed keys fill the not-ordered triple.
            configJson.setTextForUnOrder(jsonObject.getString("notOrderFixedText"));
        }
        // 未办固定产品文字颜色
        if (jsonObject.has("notOrderFixedFontColor")) {
            configJson.setFontColorForUnOrder(jsonObject.getString("notOrderFixedFontColor"));
        }
        // 未办固定产品文字背景颜色
        if (jsonObject.has("notOrderFixedBackgroundColor")) {
            configJson.setBackgroundColorForUnOrder(jsonObject.getString("notOrderFixedBackgroundColor"));
        }

    }


    /**
     * Non-static inner class, so each instance keeps a reference to its enclosing
     * StatusIdentification and must be created through one, as the parsers do. It is a flat holder
     * for all three display types; each parser fills a different subset and the rest keep their
     * defaults.
     */
    public class ConfigJson {
        // 查询配置
        private int showType;// 查询状态（0/1/2） （不显示，直接显示，百分比显示）
        /**
         * Codes for showType, matching the 0/1/2 values the parsers read: hidden, shown as an
         * amount, shown as a percentage. Parsed values are not checked against them.
         */
        public static final int TRAFFIC_QUERY_NONE = 0;
        public static final int TRAFFIC_QUERY_FIGURE = 1;
        public static final int TRAFFIC_QUERY_PERCENT = 2;
        /**
         * Codes for forwardType: 1 opens an activity directly, 2 follows forwardUrl; 0 is what a
         * parse without the forwardType key leaves.
         */
        public static final int FORWARD_ACTICITY = 1;// 直接打开活动
        public static final int FORWARD_SPECIALURL = 2;// 跳转外部链接

        private int forwardType;// 链接跳转操作，1-直接打开活动，2-跳转外部链接
        private String forwardUrl;// 链接跳转地址

        // 流量充足联动效果
        private String textForTrafficAbundant;// 流量充足状态文字
        private String fontColorForTrafficAbundant;// 流量充足状态文字颜色
        private String backgroundColorForTrafficAbundant;// 流量充足状态文字背景颜色

        // 已使用流量联动效果
        private String textForTrafficUsed;// 已使用流量文字
        private String fontColorForTrafficUsed;// 已使用流量文字颜色
        private String backgroundColorForTrafficUsed;// 已使用流量文字背景颜色

        // 流量不充足联动效果
        private String textForTrafficNotAbundant;// 流量不充足状态文字
        private String fontColorForTrafficNotAbundant;// 流量不充足状态文字颜色
        private String backgroundColorForTrafficNotAbundant;// 流量不充足状态文字背景颜色

        /**
         * Filled only by the remaining-traffic parser; under the other display types it stays 0.
         */
        private float trafficThreshold;// 流量临界值

        // 流量超额联动效果
        private String textForTrafficOver;// 流量超额状态文字
        private String fontColorForTrafficOver;// 流量超额状态文字颜色
        private String backgroundColorForTrafficOver;// 流量超额状态文字背景颜色

        // 显示文字联动效果
        private String textForOrdered;// 已办固定产品文字
        private String fontColorForOrdered;// 已办固定产品文字颜色
        private String backgroundColorOrdered;// 已办固定产品文字背景颜色

        private String textForUnOrder;// 未办固定产品文字
        private String fontColorForUnOrder;// 未办固定产品文字颜色
        private String backgroundColorForUnOrder;// 未办固定产品文字背景颜色

        public String getBackgroundColorForTrafficAbundant() {
            return backgroundColorForTrafficAbundant;
        }

        public void setBackgroundColorForTrafficAbundant(
                String backgroundColorForTrafficAbundant) {
            this.backgroundColorForTrafficAbundant = backgroundColorForTrafficAbundant;
        }

        public String getBackgroundColorForTrafficNotAbundant() {
            return backgroundColorForTrafficNotAbundant;
        }

        public void setBackgroundColorForTrafficNotAbundant(
                String backgroundColorForTrafficNotAbundant) {
            this.backgroundColorForTrafficNotAbundant = backgroundColorForTrafficNotAbundant;
        }

        public String getBackgroundColorForTrafficOver() {
            return backgroundColorForTrafficOver;
        }

        public void setBackgroundColorForTrafficOver(
                String backgroundColorForTrafficOver) {
            this.backgroundColorForTrafficOver = backgroundColorForTrafficOver;
        }

        public String getBackgroundColorForTrafficUsed() {
            return backgroundColorForTrafficUsed;
        }

        public void setBackgroundColorForTrafficUsed(
                String backgroundColorForTrafficUsed) {
            this.backgroundColorForTrafficUsed = backgroundColorForTrafficUsed;
        }

        public String getBackgroundColorForUnOrder() {
            return backgroundColorForUnOrder;
        }

        public void setBackgroundColorForUnOrder(String backgroundColorForUnOrder) {
            this.backgroundColorForUnOrder = backgroundColorForUnOrder;
        }

        public String getBackgroundColorOrdered() {
            return backgroundColorOrdered;
        }

        public void setBackgroundColorOrdered(String backgroundColorOrdered) {
            this.backgroundColorOrdered = backgroundColorOrdered;
        }

        public String getFontColorForOrdered() {
            return fontColorForOrdered;
        }

        public void setFontColorForOrdered(String fontColorForOrdered) {
            this.fontColorForOrdered = fontColorForOrdered;
        }

        public String getFontColorForTrafficAbundant() {
            return fontColorForTrafficAbundant;
        }

        public void setFontColorForTrafficAbundant(
                String fontColorForTrafficAbundant) {
            this.fontColorForTrafficAbundant = fontColorForTrafficAbundant;
        }

        public String getFontColorForTrafficNotAbundant() {
            return fontColorForTrafficNotAbundant;
        }

        public void setFontColorForTrafficNotAbundant(
                String fontColorForTrafficNotAbundant) {
            this.fontColorForTrafficNotAbundant = fontColorForTrafficNotAbundant;
        }

        public String getFontColorForTrafficOver() {
            return fontColorForTrafficOver;
        }

        public void setFontColorForTrafficOver(String fontColorForTrafficOver) {
            this.fontColorForTrafficOver = fontColorForTrafficOver;
        }

        public String getFontColorForTrafficUsed() {
            return fontColorForTrafficUsed;
        }

        public void setFontColorForTrafficUsed(String fontColorForTrafficUsed) {
            this.fontColorForTrafficUsed = fontColorForTrafficUsed;
        }

        public String getFontColorForUnOrder() {
            return fontColorForUnOrder;
        }

        public void setFontColorForUnOrder(String fontColorForUnOrder) {
            this.fontColorForUnOrder = fontColorForUnOrder;
        }

        public int getForwardType() {
            return forwardType;
        }

        public void setForwardType(int forwardType) {
            this.forwardType = forwardType;
        }

        public String getForwardUrl() {
            return forwardUrl;
        }

        public void setForwardUrl(String forwardUrl) {
            this.forwardUrl = forwardUrl;
        }

        public int getShowType() {
            return showType;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        public String getTextForOrdered() {
            return textForOrdered;
        }

        public void setTextForOrdered(String textForOrdered) {
            this.textForOrdered = textForOrdered;
        }

        public String getTextForTrafficAbundant() {
            return textForTrafficAbundant;
        }

        public void setTextForTrafficAbundant(String textForTrafficAbundant) {
            this.textForTrafficAbundant = textForTrafficAbundant;
        }

        public String getTextForTrafficNotAbundant() {
            return textForTrafficNotAbundant;
        }

        public void setTextForTrafficNotAbundant(String textForTrafficNotAbundant) {
            this.textForTrafficNotAbundant = textForTrafficNotAbundant;
        }

        public String getTextForTrafficOver() {
            return textForTrafficOver;
        }

        public void setTextForTrafficOver(String textForTrafficOver) {
            this.textForTrafficOver = textForTrafficOver;
        }

        public String getTextForTrafficUsed() {
            return textForTrafficUsed;
        }

        public void setTextForTrafficUsed(String textForTrafficUsed) {
            this.textForTrafficUsed = textForTrafficUsed;
        }

        public String getTextForUnOrder() {
            return textForUnOrder;
        }

        public void setTextForUnOrder(String textForUnOrder) {
            this.textForUnOrder = textForUnOrder;
        }

        public float getTrafficThreshold() {
            return trafficThreshold;
        }

        /**
         * Stores any float as given; no range is enforced here.
         */
        public void setTrafficThreshold(float trafficThreshold) {
            this.trafficThreshold = trafficThreshold;
        }
    }

}
