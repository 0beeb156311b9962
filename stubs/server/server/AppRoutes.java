// Stands in for the app's backend: the app's cloud config (the update offer) and the notices of shared web pages.
package server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.Routes.Reply;

import static server.Routes.map;

/**
 * The cloud config answers the version the app asks about: upgradeTabSwitch is 1 when the newest
 * version offered (offerVersion) is newer than it. Until a version is offered, the app's own is the
 * newest. A share of a web page that earns a reward is recorded as "user:shareInfo".
 */
public class AppRoutes implements Routes.Area {

    private String newestVersion;
    private int newestVersionCode;
    private String notes = "";
    private String apkUrl = "";
    /** shares notified by the app, as "user:shareInfo" */
    public final List<String> shares = new CopyOnWriteArrayList<>();

    /** Publishes a new version of the app: its name (e.g. "1.1"), version code, what it brings and its download address. */
    public void offerVersion(String version, int versionCode, String notes, String apkUrl) {
        newestVersion = version;
        newestVersionCode = versionCode;
        this.notes = notes;
        this.apkUrl = apkUrl;
    }

    @Override
    public void register(Routes routes) {
        // the config at the top level of the reply (CloudControlResponse)
        routes.add("GET", "/sspservice/api/xtapp/getconfig", req -> {
            String asked = String.valueOf(req.param("version"));
            boolean newer = newestVersion != null && compare(newestVersion, asked) > 0;
            Map<String, Object> config = map("prodDesTabSwitch", 0, "prodDesUrl", "", "upgradeTabSwitch", newer ? 1 : 0,
                    "version", newer ? newestVersion : asked, "versionCode", newer ? newestVersionCode : 0,
                    "alertContent", newer ? notes : "", "buttonUrl", newer ? apkUrl : "");
            return new Reply(200, map("result", config));
        });
        routes.add("POST", "/wx/v1/shareSuccessNotify", req -> {
            String user = req.userId();
            if (user == null) {
                return Reply.unauthorized();
            }
            shares.add(user + ":" + req.param("shareInfo"));
            return Reply.ok(null);
        });
    }

    /** Compares dotted version names number by number ("1.10" is newer than "1.9"). */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(number(x, i), number(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
