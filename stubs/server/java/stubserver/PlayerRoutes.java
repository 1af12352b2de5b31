// Stand-in for the video parsing service (AppPreferences' videoHijackUrl host, "/video/is/parser"): given
// a video page's URL it answers the media URLs of that page's video by clarity, {returnCode, returnMsg,
// content}, from data/player/videos.json ("{host}" there becomes this server's address). A page it
// does not know is answered with returnCode 0, as a page the service cannot parse.
// It also serves the media those URLs name, under "/video/media/": an m3u8 playlist from data/player, or a
// video file whose length (data/player/media.json, in seconds) goes in an X-Content-Duration header, with
// no content, since the player stand-in decodes nothing. Unknown media are 404.
package stubserver;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class PlayerRoutes {

    static void register(StubServer server) {
        server.route("/video/is/parser", r -> {
            JSONObject videos = new JSONObject(StubServer.data("player/videos.json").replace("{host}", r.headers.get("host")));
            JSONObject group = videos.optJSONObject(String.valueOf(r.param("url")));
            JSONObject answer = group == null ? new JSONObject().put("returnCode", 0).put("returnMsg", "无法解析该页面")
                    : new JSONObject().put("returnCode", 1).put("returnMsg", "ok").put("content", group);
            return StubServer.Response.json(answer.toString());
        });
        server.route("/video/media/", r -> {
            String name = r.path.substring("/video/media/".length());
            if (name.endsWith(".m3u8") && new File(StubServer.DATA, "player/" + name).isFile()) {
                byte[] playlist = StubServer.data("player/" + name).getBytes(StandardCharsets.UTF_8);
                return new StubServer.Response(200, "application/vnd.apple.mpegurl", playlist);
            }
            JSONObject lengths = new JSONObject(StubServer.data("player/media.json"));
            if (!lengths.has(name)) {
                return new StubServer.Response(404, "text/plain", new byte[0]);
            }
            StubServer.Response file = new StubServer.Response(200, "video/mp4", new byte[0]);
            file.headers.put("X-Content-Duration", String.valueOf(lengths.get(name)));
            return file;
        });
    }
}
