package com.tm.uone.request;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.ConfigCheck;
import com.tm.uone.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Asks the server for the app's configuration and keeps each part where the app reads it:
 * the address bar, pop-up and user center modes, heartbeat, logs, scripts, player, pop-up and
 * message settings, the title logo, the download white list and the ad-block switch.
 */
public class ConfigCheckTask extends ServerRequestTask {

    @Override
    protected String getPath() {
        return "/uone/is/config/configCheck";
    }

    @Override
    protected String getHttpMethod() {
        return "post";
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams() {
        return null;
    }

    @Override
    protected void onSuccess(String content) {
        ConfigCheck config = JsonUtils.parseObject(content, ConfigCheck.class);
        if (config == null) {
            return;
        }
        if (config.getAppConfig() != null) {
            AppPreferences.setAddressBarMode(config.getAppConfig().getUrlAddressBar());
            AppPreferences.setApkPopupMode(config.getAppConfig().getApkPopupMode());
            AppPreferences.setUserCenterMode(config.getAppConfig().getUserCenterMode());
        }
        if (config.getHeartConfig() != null) {
            AppPreferences.setHeartbeatFlag(config.getHeartConfig().getHeartFlag());
            AppPreferences.setHeartbeatTime(config.getHeartConfig().getHeartTime());
        }
        AppPreferences.setTrafficLogTime(config.getTrafficLogTime());
        AppPreferences.setHmjsFlag(config.getHmJsFlag());
        AppPreferences.setDiscoveryIcon(config.getDiscoveryImgUrl());
        AppPreferences.setVideoHijackUrl(config.getVideoHijackUrl());
        AppPreferences.putString(AppPreferences.HOMEPAGE_ICON_CONFIG, config.getLogoUrl(), null);
        AppPreferences.setIdentificationConfig(config.getIdentificationConfig());
        AppPreferences.setVideoPlayerConfig(config.getVideoPlayerConfig());
        AppPreferences.setFeedbackImageUrl(config.getFeedbackImgUrl());
        AppPreferences.setMsgNum(config.getMessageNumber());
        AppPreferences.setPageCache(config.getPageCache());
        if (config.getDownloadWhiteListConfig() != null) {
            AppPreferences.putBoolean(AppPreferences.DOWNLOAD_LIST_IS_OPEN, config.getDownloadWhiteListConfig().getIsOpen() == 1, null);
        }
        if (config.getAdBlock() != null) {
            AppPreferences.setRuntimeMode(config.getAdBlock());
        }
    }

    @Override
    protected void onFailure(int code, String message) {
    }
}
