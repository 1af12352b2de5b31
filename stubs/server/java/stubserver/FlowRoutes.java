// Stand-in for the flow SDK's servers (the "ipconvergence" service, its order URL and the flow log
// server): answers the calls of com.f.a.a.b in the shapes its callbacks read. Users come from
// data/flow/users.json (by IMSI: phone number and flow items), the H5 URL list from
// data/flow/h5urls.json (paths on this server). Ordering answers unpaid.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class FlowRoutes {
    static final String BASE = "/sdk-service/ipconvergence/";

    static void register(StubServer server) {
        server.route(BASE + "getPhoneNumByImsiNet.do", r -> call(r, (user, body) -> user == null
                ? answer("1001", "unknown imsi")
                : answer("0000", "ok").put("data", new JSONObject().put("phone", user.getString("phone")).toString())));
        server.route(BASE + "chkUser.do", r -> call(r, (user, body) -> user == null
                ? answer("2001", "not a user") : answer("0000", "ok")));
        server.route(BASE + "getUserFlowInfo.do", r -> call(r, (user, body) -> user == null
                ? answer("2001", "not a user") : answer("0000", "ok").put("data", user.getJSONArray("flow"))));
        server.route(BASE + "getH5UrlList.do", r -> call(r, (user, body) -> {
            JSONArray list = new JSONArray(StubServer.data("flow/h5urls.json"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                item.put("url", "http://" + r.headers.get("host") + item.getString("url"));
            }
            return answer("0000", "ok").put("data", list);
        }));
        server.route("/sdk-service/order", r -> json(answer("3001", "unpaid")));
        server.route("/logserver/flow/", r -> json(answer("0000", "ok")));
    }

    interface Call {
        JSONObject answer(JSONObject user, JSONObject body) throws Exception;
    }

    /** Checks the header's sign, then finds the user by the body's imsi or phone. */
    static StubServer.Response call(StubServer.Request r, Call call) throws Exception {
        JSONObject payload = new JSONObject(r.bodyText());
        JSONObject header = payload.getJSONObject("header");
        JSONObject body = payload.getJSONObject("body");
        String signed = header.optString("reqTime") + header.optString("channel") + header.optString("version")
                + header.optString("appid");
        if (!md5(signed).equals(header.optString("sign"))) {
            return json(answer("9001", "bad sign"));
        }
        JSONObject users = new JSONObject(StubServer.data("flow/users.json"));
        JSONObject user = users.optJSONObject(body.optString("imsi"));
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject u = users.getJSONObject(it.next());
            if (u.getString("phone").equals(body.optString("phone"))) {
                user = u;
            }
        }
        return json(call.answer(user, body));
    }

    static JSONObject answer(String rescode, String resmsg) throws Exception {
        return new JSONObject().put("rescode", rescode).put("resmsg", resmsg);
    }

    static StubServer.Response json(JSONObject o) {
        return StubServer.Response.json(o.toString());
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
