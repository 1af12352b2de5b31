package com.tm.uone.ubenefits.a;

import com.tm.uone.ordercenter.util.UserSession;
import com.tm.uone.request.ServerRequestTask;
import com.tm.uone.ubenefits.entity.ExchangeHistory;
import com.tm.uone.ubenefits.entity.UserAddress;
import com.tm.uone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Spends the user's points on a gift; a physical gift goes with the delivery address. The server
 * answers the exchange record, or a failure code (4: sold out).
 */
public class ExchangeTask extends ServerRequestTask {
    private final String userToken;
    private final String userId;
    private final long giftId;
    private final UserAddress address;
    private ExchangeListener listener;

    public ExchangeTask(UserSession session, String userId, long giftId, UserAddress address) {
        this.userToken = session.getUserToken();
        this.userId = userId;
        this.giftId = giftId;
        this.address = address;
    }

    public void setListener(ExchangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getPath() {
        return "/uone/is/ubenefits/exchange";
    }

    @Override
    protected String getHttpMethod() {
        return "post";
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userToken", userToken));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("giftId", String.valueOf(giftId)));
        if (address != null) {
            params.add(new BasicNameValuePair("name", address.getName()));
            params.add(new BasicNameValuePair("contactPhoneNumber", address.getContactPhoneNumber()));
            params.add(new BasicNameValuePair("address", address.getAddress()));
        }
        return params;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void onSuccess(String content) {
        ExchangeHistory history = JsonUtils.parseObject(content, ExchangeHistory.class);
        if (history == null) {
            onFailure(6, "");
        } else if (listener != null) {
            listener.onSuccess(history);
        }
    }

    @Override
    protected void onFailure(int code, String message) {
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }

    public interface ExchangeListener {
        void onFailure(int code, String message);

        void onSuccess(ExchangeHistory history);
    }
}
