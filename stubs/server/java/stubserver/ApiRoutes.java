// Stand-in for the app's own servers (ServerConfig.uoneHost "/uone/is/...", ServerConfig.pmsHost
// "/pms/is/...", the heartbeat servers): answers {returnCode, returnMsg, content} in the shapes the
// app's requests read. Content comes from data/api ("{host}" there becomes this server's address);
// users are found by the phone number in the form or in the client info, and sign-in checks the
// SMS code this server sent (GET /sms/outbox shows the codes sent, as the phones would). Backups and
// the apps each user claims of a package are kept per server; a claim is listed under that package in
// the user's info. Ordering, changing or upgrading a data package is billing: it answers unpaid.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ApiRoutes {
    static final String UONE = "/uone/is/";
    static final String PMS = "/pms/is/";
    static final String UNPAID = "订购未完成：未支付";
    static final int APK_SIZE = 150000;

    /** The last SMS code sent to each phone number. */
    final Map<String, String> codes = new HashMap<String, String>();
    /** What each phone number backed up, by kind (userFavorite, homePage). */
    final Map<String, String> backups = new HashMap<String, String>();
    /** The apps each phone number claimed, by package ("phone|packageId"). */
    final Map<String, JSONArray> claims = new HashMap<String, JSONArray>();
    private final Random random = new Random();

    static void register(StubServer server) {
        new ApiRoutes().routes(server);
    }

    void routes(StubServer s) {
        // content read as it is from data/api
        String[][] plain = {{"app/homeDataQuery", "homeData"}, {"app/discoverPageQuery", "discoverPage"},
                {"twinkleAd/twinkleAd", "twinkleAd"}, {"app/functionCheck", "functionCheck"},
                {"intelligentReplayConfig/configV2", "feedbackConfig"}, {"app/playerJsQuery", "playerJs"},
                {"config/configQuery", "shareConfig"}, {"app/jokeQuery", "jokes"}, {"config/configCheck", "configCheck"},
                {"config/statusQuery", "statusQuery"}, {"animeAd/animeAd", "animeAd"}, {"popup/popupData", "popupData"},
                {"config/trafficQueryConfig", "trafficQueryConfig"}};
        for (String[] p : plain) {
            s.route(UONE + p[0], r -> ok(data(r, p[1])));
        }
        s.route(UONE + "app/indexDataQuery", r -> ok(new JSONObject().put("indexPages",
                new JSONObject(data(r, "discoverPage")).get("indexPages"))));
        s.route(UONE + "msg/msg", this::messages);
        s.route(UONE + "update/hotUpdate", this::hotUpdate);
        s.route(UONE + "update/appUpdate", this::appUpdate);
        s.route(UONE + "userFavorite/favoriteSave", r -> save(r, "userFavorite"));
        s.route(UONE + "homePage/homePageSave", r -> save(r, "homePage"));
        s.route(UONE + "userFavorite/favoriteQuery", r -> restore(r, "userFavorite"));
        s.route(UONE + "homePage/homePageQuery", r -> restore(r, "homePage"));
        for (String taken : new String[] {"app/shareInfo/save", "log/leakLog", "user/headImgUpload"}) {
            s.route(UONE + taken, r -> ok(""));
        }
        // the feedback upload reads returnCode 0 as accepted
        s.route(UONE + "userfeedback/upload", r -> answer(0, "成功", null));
        s.route("/uone/img/", r -> file(r, "img/", "image/png"));
        s.route("/uone/patch/", r -> file(r, "", "application/zip"));
        // the apps the data names: each is APK_SIZE plain bytes, not a real package
        s.route("/uone/apk/", r -> StubServer.Response.bytes("application/vnd.android.package-archive", new byte[APK_SIZE]));
        s.route("/localhost/hearthit.html", r -> StubServer.Response.bytes("text/html", new byte[0]));

        s.route(PMS + "subscribe/sendSysVerifyCode", this::sendCode);
        s.route(PMS + "subscribe/sendVerifyCode", this::sendCode);
        // What the SMS gateway has sent: the last code of each number, as the phone would show it.
        s.route("/sms/outbox", r -> {
            synchronized (codes) {
                return StubServer.Response.json(new JSONObject(codes).toString());
            }
        });
        s.route(PMS + "subscribe/validateSysVerifyCode", r -> codeMatches(r, "phoneNumber")
                ? answer(1, "验证成功", null) : answer(0, "验证码错误", null));
        s.route(PMS + "app/login", this::login);
        s.route(PMS + "app/orderCheck", r -> {
            String phone = phone(r);
            return ok(phone == null ? new JSONObject().put("appIconDisplay", 1) : userContent(r, phone));
        });
        s.route(PMS + "app/trafficInquiry", r -> {
            JSONObject user = user(r, phone(r));
            return user == null ? answer(0, "未登录", null) : ok(user.getJSONObject("traffic"));
        });
        s.route(PMS + "app/packageInfo", this::packages);
        s.route(PMS + "app/appList", r -> ok(new JSONObject().put("apps", new JSONArray(data(r, "apps")))));
        s.route(PMS + "app/availableRegionsQuery", r -> ok(new JSONArray(data(r, "regions"))));
        s.route(PMS + "app/sharePage", r -> ok(new JSONObject().put("pageInfo", new JSONObject(data(r, "sharePage")))));
        for (String billed : new String[] {"subscribePackage", "notifySubscribePackage", "subscribeChange", "subscribeUpgradeReport"}) {
            s.route(PMS + "cp/subscribe/" + billed, r -> answer(0, UNPAID, null));
        }
        s.route(PMS + "cp/subscribe/bindProducts", this::claim);
        for (String done : new String[] {"subscribeUpgradeStateReset", "unsubscribePackage",
                "notifyUnsubscribePackage", "unsubscribeReason"}) {
            s.route(PMS + "cp/subscribe/" + done, r -> ok(new JSONObject()));
        }
        // PhoneCheckRequest posts to the server's root.
        s.route("/", r -> r.path.equals("/") ? answer(1, "ok", null)
                : new StubServer.Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)));
    }

    StubServer.Response sendCode(StubServer.Request r) throws Exception {
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (codes) {
            codes.put(decode(r.param("phoneNumber")), code);
        }
        return answer(1, "验证码下发成功！", null);
    }

    boolean codeMatches(StubServer.Request r, String phoneParam) throws Exception {
        synchronized (codes) {
            String code = codes.get(decode(r.param(phoneParam)));
            return code != null && code.equals(r.param("verifyCode"));
        }
    }

    StubServer.Response login(StubServer.Request r) throws Exception {
        if (!codeMatches(r, "phoneNum")) {
            return answer(0, "验证码错误", null);
        }
        return ok(userContent(r, decode(r.param("phoneNum"))));
    }

    /** The user's info as login and orderCheck give it; an unknown number is an unknown user. */
    JSONObject userContent(StubServer.Request r, String phone) throws Exception {
        JSONObject user = user(r, phone);
        if (user == null) {
            user = new JSONObject().put("userStatus", 1).put("clearLocalPhone", 0).put("packages", new JSONArray());
        }
        user.remove("traffic");
        JSONArray packages = user.optJSONArray("packages");
        synchronized (claims) {
            for (int i = 0; packages != null && i < packages.length(); i++) {
                JSONArray claimed = claims.get(phone + "|" + packages.getJSONObject(i).optString("packageId"));
                if (claimed != null) {
                    packages.getJSONObject(i).put("apps", claimed);
                }
            }
        }
        user.put("phoneNum", phone).put("token", "token-" + phone);
        return new JSONObject().put("appIconDisplay", 1).put("userInfo", user);
    }

    /** A claim: the apps of apps.json among productIds, kept for the request's phone number and package. */
    StubServer.Response claim(StubServer.Request r) throws Exception {
        List<String> ids = Arrays.asList(String.valueOf(r.param("productIds")).split(";"));
        JSONArray all = new JSONArray(data(r, "apps"));
        JSONArray claimed = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (ids.contains(all.getJSONObject(i).getString("appId"))) {
                claimed.put(all.get(i));
            }
        }
        synchronized (claims) {
            claims.put(phone(r) + "|" + r.param("packageId"), claimed);
        }
        return ok(new JSONObject());
    }

    JSONObject user(StubServer.Request r, String phone) throws Exception {
        return phone == null ? null : new JSONObject(data(r, "users")).optJSONObject(phone);
    }

    /** The phone number of a request: its own field, else the one in the client info. */
    static String phone(StubServer.Request r) throws Exception {
        String phone = decode(r.param("phoneNumber"));
        if (phone == null && r.param("clientInfo") != null && r.param("clientInfo").startsWith("{")) {
            JSONObject info = new JSONObject(r.param("clientInfo"));
            phone = decode(info.optString("phoneNumber", null));
            if (phone == null && info.optString("sdkPhoneNumber").length() > 0) {
                phone = info.optString("sdkPhoneNumber");
            }
        }
        return phone;
    }

    static String decode(String base64) {
        return base64 == null || base64.isEmpty() ? null
                : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    StubServer.Response packages(StubServer.Request r) throws Exception {
        JSONArray all = new JSONObject(data(r, "packages")).optJSONArray(String.valueOf(r.param("regionCode")));
        JSONArray packages = new JSONArray();
        String ids = r.param("packageId");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (ids == null || Arrays.asList(ids.split(",")).contains(all.getJSONObject(i).getString("key"))) {
                packages.put(all.get(i));
            }
        }
        return ok(new JSONObject().put("appIconDisplay", 1).put("packages", packages));
    }

    /** The messages the app does not have yet (msgIds lists those it has); none is returnCode 0. */
    StubServer.Response messages(StubServer.Request r) throws Exception {
        List<String> known = Arrays.asList(String.valueOf(r.param("msgIds")).split(";"));
        JSONArray all = new JSONArray(data(r, "messages"));
        JSONArray fresh = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (!known.contains(String.valueOf(all.getJSONObject(i).getLong("id")))) {
                fresh.put(all.get(i));
            }
        }
        return fresh.length() == 0 ? answer(0, "没有新消息", null) : ok(fresh);
    }

    /** The patch zip in data/api, unless the app already has it (its md5 is the one sent). */
    StubServer.Response hotUpdate(StubServer.Request r) throws Exception {
        byte[] zip = Files.readAllBytes(new File(StubServer.DATA, "api/patch.zip").toPath());
        String md5 = md5(zip);
        if (md5.equals(r.param("md5"))) {
            return ok("");
        }
        return ok(new JSONObject().put("url", "http://" + r.headers.get("host") + "/uone/patch/patch.zip")
                .put("fileName", "patch.zip").put("md5", md5).put("size", zip.length));
    }

    /** The version in data/api when it is newer than the one the app's client info names. */
    StubServer.Response appUpdate(StubServer.Request r) throws Exception {
        JSONObject upgrade = new JSONObject(data(r, "appUpdate"));
        JSONObject info = new JSONObject(r.param("clientInfo"));
        return upgrade.getInt("smallVersion") > info.optInt("versionCode") ? ok(upgrade) : ok("");
    }

    StubServer.Response save(StubServer.Request r, String kind) throws Exception {
        synchronized (backups) {
            backups.put(kind + "|" + phone(r), r.param(kind));
        }
        return ok("");
    }

    /** A backup comes back as {kind: {kind: [...]}}; nothing saved is returnCode 5. */
    StubServer.Response restore(StubServer.Request r, String kind) throws Exception {
        String saved;
        synchronized (backups) {
            saved = backups.get(kind + "|" + phone(r));
        }
        if (saved == null) {
            return answer(5, "没有备份", null);
        }
        return ok(new JSONObject().put(kind, new JSONObject(saved)));
    }

    static StubServer.Response file(StubServer.Request r, String folder, String type) throws Exception {
        File file = new File(StubServer.DATA, "api/" + folder + r.path.substring(r.path.lastIndexOf('/') + 1));
        return file.isFile() ? StubServer.Response.bytes(type, Files.readAllBytes(file.toPath()))
                : new StubServer.Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static String data(StubServer.Request r, String name) throws Exception {
        return StubServer.data("api/" + name + ".json").replace("{host}", r.headers.get("host"));
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static StubServer.Response ok(Object content) throws Exception {
        return answer(1, "成功", content);
    }

    static StubServer.Response answer(int code, String msg, Object content) throws Exception {
        JSONObject json = new JSONObject().put("returnCode", code).put("returnMsg", msg);
        if (content != null) {
            json.put("content", content instanceof String && ((String) content).startsWith("{")
                    ? new JSONObject((String) content) : content instanceof String && ((String) content).startsWith("[")
                    ? new JSONArray((String) content) : content);
        }
        return StubServer.Response.json(json.toString());
    }
}
