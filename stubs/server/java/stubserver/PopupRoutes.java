// Stand-in for the carrier's pop-up pages (the popWinLink of /uone/is/popup/popupData): each page is a
// file in data/popups, an image whose size the app's pop-up dialog takes and a "uone-" link it routes.
package stubserver;

public class PopupRoutes {
    static void register(StubServer server) {
        server.route("/uone/page/", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            return StubServer.Response.bytes("text/html;charset=utf-8", StubServer.data("popups/" + name).getBytes("UTF-8"));
        });
    }
}
