// Stand-in for Umeng social share's single-sign-on handler (com.umeng.socialize.sso.UMSsoHandler),
// which no registry serves. Sign-in is a service that is not rebuilt: it keeps the last result it was handed.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
    public int lastRequestCode;
    public int lastResultCode;

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
        lastResultCode = resultCode;
    }
}
