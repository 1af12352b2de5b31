// Stand-in for the video parsing service (AppPreferences' videoHijackUrl host, "/video/is/parser"): given
// a video page's URL it answers the media URLs of that page's video by clarity, {returnCode, returnMsg,
// content}, from data/player/videos.json ("{host}" there becomes this server's address). A page it
// does not know is answered with returnCode 0, as a page the service cannot parse.
package stubserver;

import org.json.JSONObject;

public class PlayerRoutes {

    static void register(StubServer server) {
        server.route("/video/is/parser", r -> {
            JSONObject videos = new JSONObject(StubServer.data("player/videos.json").replace("{host}", r.headers.get("host")));
            JSONObject group = videos.optJSONObject(String.valueOf(r.param("url")));
            JSONObject answer = group == null ? new JSONObject().put("returnCode", 0).put("returnMsg", "无法解析该页面")
                    : new JSONObject().put("returnCode", 1).put("returnMsg", "ok").put("content", group);
            return StubServer.Response.json(answer.toString());
        });
    }
}
