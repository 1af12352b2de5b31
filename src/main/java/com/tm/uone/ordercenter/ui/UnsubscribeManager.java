/*
 * Re-sends a saved unsubscribe reason. resendUnsubscribe parses the JSON stored in
 * OrderCenterPrefs. When the user status is 4 and the saved number matches the current phone, it
 * reports the reason through an UnsubscribeReason task. Once the report succeeds, the stored
 * reason is cleared.
 */
package com.tm.uone.ordercenter.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.UnsubscribeReason;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeManager {

   private static UnsubscribeManager instance;

   // 退订原因上报
   private UnsubscribeReason unsubscribeTask;

   public UnsubscribeManager() {
   }

   /**
    * Lazily creates one shared instance; the public constructor still allows separate ones.
    */
   public static UnsubscribeManager getInstance() {
      if (instance == null) {
         instance = new UnsubscribeManager();
      }
      return instance;
   }

   private String packageId;
   private String phoneNumber;
   private String unsubscribeReason;
   private String unsubscribeUrl;

   public void resendUnsubscribe() {
      String result = OrderCenterPrefs.getUnsubscribeReason();
      // 解析退订原因、重新上报
      if (!TextUtils.isEmpty(result) && OrderCenterPrefs.getUserStatus() == 4) {
         try {
            JSONObject jsonObject = new JSONObject(result);
            packageId = jsonObject.optString("packageId");
            phoneNumber = jsonObject.optString("phoneNumber");
            unsubscribeReason = jsonObject.optString("unsubscribeReason");
            unsubscribeUrl = jsonObject.optString("unsubscribeUrl");
         } catch (JSONException e) {
            e.printStackTrace();
            result = null;
         }

         // A parse failure nulls result and skips sending. A task still RUNNING is left alone, so
         // repeated calls run at most one report at a time.
         if (result != null && phoneNumber != null && phoneNumber.equals(OrderCenterPrefs.getPhoneNum())) {
            if (unsubscribeTask == null || unsubscribeTask.getStatus() != AsyncTask.Status.RUNNING) {
               unsubscribeTask = new UnsubscribeReason(packageId, unsubscribeReason, phoneNumber);
               unsubscribeTask.setListener(new UnsubscribeReason.ReasonCallback() {

                  @Override
                  public void onSuccess(String mseg) {
                     // Clearing the saved reason makes later calls skip. On error the reason is
                     // kept, so the next call retries.
                     OrderCenterPrefs.setUnsubscribeReason("");
                  }

                  @Override
                  public void onError(int errorCode, String errorMsg) {
                  }
               });
               unsubscribeTask.execute();
            }
         }
      }
   }

}
