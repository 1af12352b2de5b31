package com.tm.uone;

import android.app.Activity;
import android.content.Context;

import com.tm.uone.browser.webView.VideoEnabledWebView;
import com.tm.uone.browser.webView.WebPageManager;
import com.tm.uone.entity.ShareConfig;
import com.tm.uone.request.ShareConfigRequest;
import com.tm.uone.request.ShareInfoSaveRequest;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.BrowserUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Shares to the social platforms through the social SDK: the page a tab shows, or the app itself
 * (the link and words the server's share config gives) from the home page.
 */
public class ShareHelper {
    /** The social SDK's service is one for the app: a platform set up on one screen serves them all. */
    private static final UMSocialService shareService = new UMSocialService();
    private Context context;
    private String shareLink = "http://download.example/platform/downloadQuery?app=browser";
    private String shareContent;
    private String shareTitle;

    public ShareHelper(Activity activity) {
        context = activity;
        shareContent = activity.getString(R.string.share_content);
        shareTitle = activity.getString(R.string.share_wechat_title);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Takes the app's share link and words from the server; the built-in ones stay until it answers.
     */
    public void loadShareConfig() {
        ShareConfigRequest request = new ShareConfigRequest();
        request.setCallback(new ShareConfigRequest.ShareConfigCallback() {
            @Override
            public void onSuccess(ShareConfig config) {
                if (config.getShareLink() != null) {
                    shareLink = config.getShareLink();
                }
                if (config.getShareContent() != null) {
                    shareContent = config.getShareContent();
                }
                if (config.getShareTitle() != null) {
                    shareTitle = config.getShareTitle();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        request.sendRequest();
    }

    public void setupQqAndSina() {
        shareService.getConfig().addPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
    }

    public void setupWeixin() {
        shareService.getConfig().addPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    /**
     * Shares the tab's web page, or the app when the tab shows its home page; the share is
     * counted under the page label (home, web page or topic).
     */
    public void shareWebPage(SHARE_MEDIA media, WebPageManager tab, String pageLabel) {
        String title = shareTitle;
        String content = shareContent;
        String url = shareLink;
        if (tab != null && tab.getCurrentView() instanceof VideoEnabledWebView) {
            title = tab.getCurrentTitle();
            url = tab.getCurrentUrl();
            content = "嗨，我在U玩里发现有趣的东西，分享给你一起看［" + title + "]";
        }
        if (share(media, title, content, url)) {
            ThirdPartyStats.trackEvent(context, "Share", "urlname", title, "url", url, "urlsource", pageLabel,
                    "sharetype", media.name());
            new ShareInfoSaveRequest(pageLabel, url, title, System.currentTimeMillis(), media.name()).sendRequest();
        }
    }

    /**
     * Posts the share; a platform not set up yet gets a toast and false.
     */
    public boolean share(SHARE_MEDIA media, String title, String content, String url) {
        boolean posted = shareService.postShare(context, media, title, content, url);
        if (!posted) {
            BrowserUtils.showToast(context, "分享暂不可用，请稍后再试");
        }
        return posted;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getShareContent() {
        return shareContent;
    }

    public UMSocialService getShareService() {
        return shareService;
    }
}
