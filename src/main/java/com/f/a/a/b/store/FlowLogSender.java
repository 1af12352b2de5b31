/*
 * Builds a flat JSON log record from device values, stored SDK state and the fields of a LogEvent,
 * then posts it fire-and-forget through HttpPoster. buildBaseParams reads values from DeviceIds
 * and the stored phone number, cpid, appid and imsi from SdkStatusStore. sendLog adds the event
 * fields, encodes the record as UTF-8 and chooses the server URL before appending the api path.
 * Nothing is returned, and failures are only logged.
 */
package com.f.a.a.b.store;

import android.content.Context;

import com.flowsdk.android.api.core.util.DeviceIds;
import com.f.a.a.b.flow.SdkConfig;
import com.f.a.a.b.http.HttpPoster;
import com.f.a.a.b.result.LogEvent;
import com.f.a.a.b.store.impl.Logger;
import com.f.a.a.b.store.impl.SdkStatusStore;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class FlowLogSender {
    private SdkStatusStore store;

    public FlowLogSender(Context context) {
        this.store = new SdkStatusStore(context);
    }

    /**
     * A failure part-way stops the filling but still returns the keys added so far.
     */
    private JSONObject buildBaseParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("androidOS", DeviceIds.getAndroidOs());

            // networkType is the string "0" when DeviceIds reports "3/4G" and "1" for any other
            // value. A null report would throw here, so every later key would be left out.
            params.put("networkType", String.valueOf(DeviceIds.getNetworkType(context).equals("3/4G") ? 0 : 1));
            params.put("userCode", this.store.getPhoneNumNotEncry());
            params.put("cpid", this.store.getCpid());
            params.put("appid", this.store.getAppid());
            params.put("imei", DeviceIds.getImei(context));
            // logtype goes in as the number 1, while UA is an empty string.
            params.put("logtype", 1);
            params.put("UA",  "");
            params.put("imsi", this.store.getImsi1());
            params.put("reqTime", DeviceIds.getRequestTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Event fields are added after the base ones, so a key with the same name would overwrite a
     * base key; none of the names here collide. An exception part-way leaves the record
     * incomplete, but it is still sent.
     */
    public void sendLog(Context context, LogEvent logEvent, String api) {
        JSONObject param = buildBaseParams(context);
        try {
            param.put("openType", logEvent.getOpenType());
            param.put("isFirst", logEvent.getIsFirst());
            param.put("pushID", logEvent.getPushId());
            param.put("visitType", logEvent.getVisitType());
            param.put("buttonClick", logEvent.getButtonClick());
            param.put("name", logEvent.getName());
            param.put("clickEvent", logEvent.getClickEvent());
            param.put("mainType", logEvent.getMainType());
            param.put("loadingType", logEvent.getLoadingType());
            param.put("isFreePackage", logEvent.getIsFreePackage());
            param.put("isSuccess", logEvent.getIsSuccess());
            param.put("isAutoLogin", logEvent.getIsAutoLogin());
            param.put("isAutoGet", logEvent.getIsAutoGet());
            param.put("ext1", logEvent.getExt1());
            param.put("ext2", logEvent.getExt2());
            param.put("ext3", logEvent.getExt3());
            param.put("ext4", logEvent.getExt4());
            param.put("ext5", logEvent.getExt5());
            param.put("ext6", logEvent.getExt6());
            param.put("ext7", logEvent.getExt7());
            param.put("ext8", logEvent.getExt8());
            param.put("isCache", logEvent.getIsCache());
        } catch (Exception e) {
            Logger.error("sendLog catch error, errorMsg:" + (e != null ? e.getMessage() : ""));
        }

        Logger.debug(new StringBuilder().append("sendLog, param:").append(param.toString()).toString());
        try {
            ByteArrayEntity httpEntity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
            String apiUrl = "https://logs.example/web/logserver/app/flow/";
            if (this.store.getDebugMode() == 1) {
                apiUrl = "http://203.0.113.12:8060/logserver/flow/";
            }
            if (SdkConfig.host != null) {
                apiUrl = "http://" + SdkConfig.host + "/logserver/flow/";
            }
            // Every base URL already ends with a slash, so api is appended as it is.
            HttpPoster.postJson(apiUrl + api, httpEntity);
        } catch (UnsupportedEncodingException e) {
            Logger.error("sendLog catch error, errorMsg:" + (e != null ? e.getMessage() : ""));
        }
    }
}
