// Stand-in for Umeng social share's target list (com.umeng.socialize.bean.SHARE_MEDIA), which no registry serves.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
