/*
 * Carries one tariff package's display and ordering data: names and keys, prices as both text and
 * Double, flow size and unit, order and cancel codes, SMS texts, image and link URLs, banner JSON
 * and float-button entries. It implements Serializable with a fixed serialVersionUID. Apart from
 * the fields, every member is a plain getter or setter that stores or returns the value as given.
 * No member parses values, checks them or keeps related fields in sync.
 */
package com.tm.uone.ordercenter.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 资费包信息Bean。
 */
public class PackageInfo implements Serializable {

    /**
     * Kept fixed so data serialized earlier still matches this class after compatible edits.
     * Changing it makes that data fail to read.
     */
    private static final long serialVersionUID = -927475594326575128L;

    private String subtitle;
    /**
     * 订购资费包的名字。
     */
    private String name;
    /**
     * 订购资费包的index-key 。
     */
    private String key;
    /**
     * 订购资费包的现价。
     */
    private String price;
    /**
     * 订购资费包的原价。
     */
    private String originalPrice;
    /**
     * 是否为优惠资费包，如果为优惠资费包，需要小图标标识优惠。
     */
    private int preferential;
    /**
     * 流量资费包的介绍。
     */
    private String introduction;
    /**
     * 流量资费包的具体说明，一般写上具体的流量和资费额度具体的说明，用“''”括起来，用“，”隔开。
     */
    private String desc;
    /**
     * 资费包促销说明。
     */
    private List<String> promotionList;
    /**
     * 除名称外其他内部字段的唯一表示。
     */
    private String aliasName;
    /**
     * 可用座机或者Pad订购。
     */
    private int availableNum;
    /**
     * 订购资费包的现价，double型。
     */
    private Double priceNum;
    /**
     * 订购资费包的原价，double型。
     */
    private Double originalPriceNum;
    /**
     * 资费包的价格属性,有“元”和“点赞数”。
     */
    private String priceUnit;

    /**
     * A free-form unit string. No set of allowed values is checked here.
     */
    private String dateUnit;
    /**
     * 资费包包含的流量大小。
     */
    private Double flowSize;
    /**
     * 资费包流量大小的体积单位，有“GB”，“MB”，“KB”。
     */
    private String flowUnit;
    /**
     * 资费包的生效时间，从下月几号开始生效到多长时间结束失效。
     * 如果是固定两个生效日期，就只设置终点日期。
     */
    private String validate;
    /**
     * 订购包类型（1普通包 2加油包）。
     */
    private int orderType;
    /**
     * 产品属性（1语音、2流量、3短信、4彩信）。
     */
    private String orderDestination;
    /**
     * 订购资费包成功短信提示。
     */
    private String subscribeMsgText;
    /**
     * 取消订购资费包成功短信提示。
     */
    private String unsubscribeMsgText;

    /**
     * 资费包体验包。 1-体验包 0-非体验包
     */
    private int isExprienced;
    /**
     * 资费包体验包文字说明。
     */
    private String expriencedDesc;
    /**
     * 资费包描述图片，子元素ImgUrl
     */
    private String descImgUrl;
    /**
     * 可取消订购资费包类型（1普通包 2加油包）。
     */
    private int deOrderType;
    /**
     * 可取消订购产品属性（1语音、2流量、3短信、4彩信）。
     */
    private String deOrderDestination;

    private String orderInstructions;

    /**
     * Kept as a raw org.json JSONObject rather than a typed field, so readers fetch keys from it
     * themselves and must handle keys that are missing.
     */
    private JSONObject packageBannerImgs;

    /**
     * 资费包描述地址（H5）
     */
    private String url;

    /**
     * 资费包描述链接
     */

    private String link;
    /**
     * The ad image URL and the ad link URL are separate strings with nothing tying them together,
     * so either can be set without the other.
     */
    private String orderSuccessAdImgUrl;
    private String orderSuccessAdLinkUrl;
    /*
	*0-允许订购 1-不允许订购
	*/
    private int subscribeRule;
    /*
	*0-允许取消订购 1-不允许取消订购
	*/
    private int unsubscribeRule;

    /**
     * 0-不支持升级，1-支持升级
     */
    private int isSupportUpgrade;

    private String advertiseImgUrl;
    /**
     * List of PackageFloatBtn entries, null until set. The getter returns this same list.
     */
    private List<PackageFloatBtn> uoneFloatBtnEvents;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * price holds display text while priceNum holds a Double. Setting one never updates the other,
     * so both must be set to stay consistent.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getPreferential() {
        return preferential;
    }

    public void setPreferential(int preferential) {
        this.preferential = preferential;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes promotion lines
     * changes this package.
     */
    public List<String> getPromotionList() {
        return promotionList;
    }

    public void setPromotionList(List<String> promotionList) {
        this.promotionList = promotionList;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public int getAvailableNum() {
        return availableNum;
    }

    public void setAvailableNum(int availableNum) {
        this.availableNum = availableNum;
    }

    /**
     * Boxed Double, so it is null when absent. Unboxing it into a double without a null check
     * throws NullPointerException.
     */
    public Double getPriceNum() {
        return priceNum;
    }

    public void setPriceNum(Double priceNum) {
        this.priceNum = priceNum;
    }

    public Double getOriginalPriceNum() {
        return originalPriceNum;
    }

    public void setOriginalPriceNum(Double originalPriceNum) {
        this.originalPriceNum = originalPriceNum;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getDateUnit() {
        return dateUnit;
    }

    public void setDateUnit(String dateUnit) {
        this.dateUnit = dateUnit;
    }

    /**
     * Read together with getFlowUnit: for example, flowSize 1.5 with flowUnit "GB" describes 1.5
     * GB. No conversion between units happens here.
     */
    public Double getFlowSize() {
        return flowSize;
    }

    public void setFlowSize(Double flowSize) {
        this.flowSize = flowSize;
    }

    public String getFlowUnit() {
        return flowUnit;
    }

    public void setFlowUnit(String flowUnit) {
        this.flowUnit = flowUnit;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    /**
     * orderType is an int code (1 for a normal package, 2 for an add-on, per its comment), while
     * orderDestination is a String code. Compare the first with == and the second with equals.
     */
    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getOrderDestination() {
        return orderDestination;
    }

    public void setOrderDestination(String orderDestination) {
        this.orderDestination = orderDestination;
    }

    public String getSubscribeMsgText() {
        return subscribeMsgText;
    }

    public void setSubscribeMsgText(String subscribeMsgText) {
        this.subscribeMsgText = subscribeMsgText;
    }

    public String getUnsubscribeMsgText() {
        return unsubscribeMsgText;
    }

    public void setUnsubscribeMsgText(String unsubscribeMsgText) {
        this.unsubscribeMsgText = unsubscribeMsgText;
    }

    /**
     * 1 marks a trial package and 0 a regular one, per its field comment. The default of 0 means
     * not a trial.
     */
    public int getIsExprienced() {
        return isExprienced;
    }

    public void setIsExprienced(int isExprienced) {
        this.isExprienced = isExprienced;
    }

    public String getExpriencedDesc() {
        return expriencedDesc;
    }

    public void setExpriencedDesc(String expriencedDesc) {
        this.expriencedDesc = expriencedDesc;
    }

    public String getDescImgUrl() {
        return descImgUrl;
    }

    public void setDescImgUrl(String descImgUrl) {
        this.descImgUrl = descImgUrl;
    }

    /**
     * The cancel-side counterparts of orderType and orderDestination. They are stored separately
     * and use the same code style.
     */
    public int getDeOrderType() {
        return deOrderType;
    }

    public void setDeOrderType(int deOrderType) {
        this.deOrderType = deOrderType;
    }

    public String getDeOrderDestination() {
        return deOrderDestination;
    }

    public void setDeOrderDestination(String deOrderDestination) {
        this.deOrderDestination = deOrderDestination;
    }

    public String getOrderInstructions() {
        return orderInstructions;
    }

    public void setOrderInstructions(String orderInstructions) {
        this.orderInstructions = orderInstructions;
    }

    public JSONObject getPackageBannerImgs() {
        return packageBannerImgs;
    }

    public void setPackageBannerImgs(JSONObject packageBannerImgs) {
        this.packageBannerImgs = packageBannerImgs;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * url and link are independent string fields. Nothing here picks one or falls back to the
     * other.
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getOrderSuccessAdImgUrl() {
        return orderSuccessAdImgUrl;
    }

    public void setOrderSuccessAdImgUrl(String orderSuccessAdImgUrl) {
        this.orderSuccessAdImgUrl = orderSuccessAdImgUrl;
    }

    public String getOrderSuccessAdLinkUrl() {
        return orderSuccessAdLinkUrl;
    }

    public void setOrderSuccessAdLinkUrl(String orderSuccessAdLinkUrl) {
        this.orderSuccessAdLinkUrl = orderSuccessAdLinkUrl;
    }

    /**
     * 0 allows subscribing and 1 forbids it. An unset int reads 0, so a package missing this value
     * counts as orderable.
     */
    public int getSubscribeRule() {
        return subscribeRule;
    }

    public void setSubscribeRule(int subscribeRule) {
        this.subscribeRule = subscribeRule;
    }

    /**
     * Uses the same coding as subscribeRule, 0 to allow and 1 to forbid, but for cancelling. It
     * defaults to allowed.
     */
    public int getUnsubscribeRule() {
        return unsubscribeRule;
    }

    public void setUnsubscribeRule(int unsubscribeRule) {
        this.unsubscribeRule = unsubscribeRule;
    }

    /**
     * 0 means upgrade is not supported and 1 means it is, so the default of 0 means not supported.
     */
    public int getIsSupportUpgrade() {
        return isSupportUpgrade;
    }

    public void setIsSupportUpgrade(int isSupportUpgrade) {
        this.isSupportUpgrade = isSupportUpgrade;
    }

    public String getAdvertiseImgUrl() {
        return advertiseImgUrl;
    }

    public void setAdvertiseImgUrl(String advertiseImgUrl) {
        this.advertiseImgUrl = advertiseImgUrl;
    }

    public List<PackageFloatBtn> getUoneFloatBtnEvents() {
        return uoneFloatBtnEvents;
    }

    public void setUoneFloatBtnEvents(List<PackageFloatBtn> uoneFloatBtnEvents) {
        this.uoneFloatBtnEvents = uoneFloatBtnEvents;
    }
}
