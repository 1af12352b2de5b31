// Stand-in for the points shop on the app's server (ServerConfig.uoneHost "/uone/is/ubenefits/..."):
// the gifts in data/ubenefits/shop.json, a points account for each signed-in user (by the user
// token sign-in gave; it starts with "startPoints"), and exchanges that spend those points, lower
// the gift's stock and are listed in the user's history. An account-type gift (type 0) comes with
// an account and password, encrypted as the app decrypts them.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UbenefitsRoutes {
    static final String BASE = "/uone/is/ubenefits/";
    /** The key the app's points screens decrypt account gifts with. */
    static final String ACCOUNT_KEY = "YOUR_DECRYPT_KEY";

    private JSONObject shop;
    final Map<String, Integer> points = new HashMap<String, Integer>();
    final Map<String, JSONArray> histories = new HashMap<String, JSONArray>();

    static void register(StubServer server) {
        UbenefitsRoutes routes = new UbenefitsRoutes();
        server.route(BASE + "giftList", r -> ApiRoutes.ok(routes.shop(r).getJSONArray("gifts")));
        server.route(BASE + "userInfo", r -> {
            String token = routes.token(r);
            return token == null ? SIGN_IN : ApiRoutes.ok(new JSONObject().put("userID", userId(r))
                    .put("userIntegral", String.valueOf(routes.points.get(token))));
        });
        server.route(BASE + "exchangeHistory", r -> {
            String token = routes.token(r);
            return token == null ? SIGN_IN : ApiRoutes.ok(routes.histories.get(token));
        });
        server.route(BASE + "exchange", routes::exchange);
    }

    static final StubServer.Response SIGN_IN = answer(2, "请先登录");

    static StubServer.Response answer(int code, String message) {
        try {
            return ApiRoutes.answer(code, message, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized JSONObject shop(StubServer.Request r) throws Exception {
        if (shop == null) {
            shop = new JSONObject(StubServer.data("ubenefits/shop.json").replace("{host}", r.headers.get("host")));
        }
        return shop;
    }

    static String userId(StubServer.Request r) {
        return "ub-" + r.param("userToken");
    }

    /** The request's user token when it has one (its account opens on first use) and the user id fits it. */
    synchronized String token(StubServer.Request r) throws Exception {
        String token = r.param("userToken");
        if (token == null || token.isEmpty() || (r.param("userId") != null && !r.param("userId").equals(userId(r)))) {
            return null;
        }
        if (!points.containsKey(token)) {
            points.put(token, shop(r).getInt("startPoints"));
            histories.put(token, new JSONArray());
        }
        return token;
    }

    synchronized StubServer.Response exchange(StubServer.Request r) throws Exception {
        String token = token(r);
        if (token == null) {
            return SIGN_IN;
        }
        JSONObject gift = null;
        JSONArray gifts = shop(r).getJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            if (String.valueOf(gifts.getJSONObject(i).getLong("id")).equals(r.param("giftId"))) {
                gift = gifts.getJSONObject(i);
            }
        }
        if (gift == null) {
            return answer(3, "礼品不存在");
        }
        int type = gift.getInt("type");
        int price = Integer.parseInt(gift.getString("price"));
        if (gift.getInt("amount") == 0) {
            return answer(4, "已兑换完");
        }
        if (type == 2 && (r.param("address") == null || r.param("address").isEmpty())) {
            return answer(5, "请填写收货地址");
        }
        if (points.get(token) < price) {
            return answer(6, "积分不足");
        }
        points.put(token, points.get(token) - price);
        gift.put("amount", gift.getInt("amount") - 1);
        JSONArray history = histories.get(token);
        JSONObject record = new JSONObject().put("giftID", gift.getLong("id")).put("giftType", type)
                .put("name", gift.getString("name")).put("giftDesc", gift.getString("detailDesc"))
                .put("price", gift.getString("price")).put("exchangeResult", type == 2 ? 2 : 1)
                .put("exchangeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        if (type == 0) {
            record.put("userName", encrypt(userId(r) + "-" + (history.length() + 1)))
                    .put("userPwd", encrypt(String.format("%06d", Math.abs((token + history.length()).hashCode()) % 1000000)));
        } else if (type == 2) {
            record.put("address", r.param("name") + " " + r.param("contactPhoneNumber") + " " + r.param("address"));
        }
        history.put(record);
        return ApiRoutes.ok(record);
    }

    static String encrypt(String text) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(ACCOUNT_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
