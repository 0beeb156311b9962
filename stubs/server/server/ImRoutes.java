// Stands in for the app's backend: the IM side (IM sign-in, person search, phone-contact match, group QR cards, face-to-face groups, reports, customer service).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import server.Routes.Reply;
import server.Routes.Req;

import static server.Routes.map;

/**
 * The IM account of a user is its user id; /ntes/tls hands it out with a token that stays the same
 * for the user. The IM server itself (messages, friends, teams) is the NIM stand-in inside the
 * app's process; it asks this server (/nim/...) for what the backend gives the IM server: users'
 * names and avatars, friendships (users that follow each other), the teams made here and the custom
 * notifications sent to an account. A face-to-face room is such a team from the moment it opens
 * (its id is given then, its members are the room's); everyone in the room is notified ("face")
 * as someone joins or leaves it.
 */
public class ImRoutes implements Routes.Area {
    /** The customer-service IM account; chats with an account containing "call_user_" are service chats. */
    public static final String SERVICE_ACCOUNT = "call_user_1";
    /** IM accounts that are no app user (the customer service) -> their card, the name as the app shows it */
    private final Map<String, Map<String, Object>> accountCards = new ConcurrentHashMap<>(
            Map.of(SERVICE_ACCOUNT, map("accid", SERVICE_ACCOUNT, "name", "EVH客服", "icon", "")));

    interface UserAction {
        Reply run(String user) throws Exception;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, String> imTokens = new ConcurrentHashMap<>();
    /** face-to-face password -> user ids waiting in that room, in order of arrival */
    private final Map<String, Set<String>> faceRooms = new ConcurrentHashMap<>();
    /** face-to-face password -> the id its group gets (given when the room opens) */
    private final Map<String, String> faceGroups = new ConcurrentHashMap<>();
    /** passwords whose group someone entered */
    private final Set<String> faceEntered = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextGroup = new AtomicInteger(1);
    /** IM account -> custom notifications waiting for it (from, content) */
    private final Map<String, List<Map<String, Object>>> notifications = new ConcurrentHashMap<>();
    /** reports as "reporter>reported:type" */
    public final List<String> reports = new CopyOnWriteArrayList<>();

    public List<String> faceMembers(String pwd) {
        return new ArrayList<>(faceRooms.getOrDefault(pwd, new LinkedHashSet<>()));
    }

    @Override
    public void register(Routes routes) {
        // IM login data at the top level of the reply (IMLoginRequestBean)
        routes.add("GET", "/sitechid/v2/ntes/tls", req -> signedIn(req, user -> new Reply(200, map("code", 200,
                "message", "success", "accid", user,
                "token", imTokens.computeIfAbsent(user, u -> Long.toHexString(RANDOM.nextLong()))))));
        routes.add("*", "/forum/v1/app/follow/queryFriend", req -> signedIn(req, user -> {
            String key = String.valueOf(req.param("selectKey")).toLowerCase(Locale.ROOT);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Object u : users()) {
                Map<String, Object> profile = profileOf(u);
                String name = String.valueOf(profile.get("nickName")).toLowerCase(Locale.ROOT);
                if (!key.isEmpty() && !userIdOf(u).equals(user) && (name.contains(key) || mobileOf(u).equals(key))) {
                    found.add(map("userId", userIdOf(u), "userNickName", profile.get("nickName"),
                            "userHeadImg", profile.get("avatarUrl"), "userLevel", "", "userBrief", profile.get("introduction"),
                            "status", followStatus(user, userIdOf(u))));
                }
            }
            return Reply.ok(found);
        }));
        // the phone's contacts: registered numbers come back with their account and follow status
        routes.add("POST", "/forum/v1/app/follow/selectFollowRelationByMaillist", req -> signedIn(req, user -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(String.valueOf(req.param("maillist"))).getAsJsonArray()) {
                JsonObject contact = e.getAsJsonObject();
                String phone = contact.get("phone").getAsString();
                Map<String, Object> info = map("userId", "", "phone", phone, "nickName", "",
                        "mailName", contact.get("mailName").getAsString(), "headImg", "", "remark", "", "followStatus", "");
                for (Object u : users()) {
                    if (mobileOf(u).equals(phone)) {
                        info.putAll(map("userId", userIdOf(u), "nickName", profileOf(u).get("nickName"),
                                "headImg", profileOf(u).get("avatarUrl"), "followStatus", String.valueOf(followStatus(user, userIdOf(u)))));
                    }
                }
                list.add(info);
            }
            return Reply.ok(list);
        }));
        // a group's QR card: the image of "sitech_groupQrCode_<inviting user>_<team id as the app encrypted it>_<nonce>"
        routes.add("GET", "/forum/v1/app/follow/getChatQrCode", req -> signedIn(req, user -> {
            BitMatrix matrix = new QRCodeWriter().encode("sitech_groupQrCode_" + user + "_" + req.param("groupId") + "_"
                    + Long.toHexString(RANDOM.nextLong()), BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Reply(200, png.toByteArray());
        }));
        routes.add("POST", "/forum/v1/app/report/add", req -> signedIn(req, user -> {
            reports.add(user + ">" + req.param("reportUser") + ":" + req.param("reportType"));
            return Reply.ok(null);
        }));
        // face to face: GET waits in the room of a password, POST enters its group, DELETE leaves
        routes.add("GET", "/forum/v1/app/face", req -> signedIn(req, user -> {
            faceRooms.computeIfAbsent(req.param("facePassWord"), p -> new LinkedHashSet<>()).add(user);
            faceGroups.computeIfAbsent(req.param("facePassWord"), p -> "f2f" + nextGroup.getAndIncrement());
            notifyRoom(req.param("facePassWord"), user);
            return Reply.ok(face(req.param("facePassWord")));
        }));
        routes.add("POST", "/forum/v1/app/face", req -> signedIn(req, user -> {
            String pwd = req.param("facePassWord");
            if (!faceRooms.getOrDefault(pwd, new LinkedHashSet<>()).contains(user)) {
                return Reply.fail(400, 400, "您未在该房间内");
            }
            faceEntered.add(pwd);
            return Reply.ok(face(pwd));
        }));
        routes.add("DELETE", "/forum/v1/app/face", req -> signedIn(req, user -> {
            faceRooms.getOrDefault(req.param("facePassWord"), new LinkedHashSet<>()).remove(user);
            notifyRoom(req.param("facePassWord"), user);
            return Reply.ok(null);
        }));
        // the IM server's side that the NIM stand-in asks for
        routes.add("GET", "/nim/users", req -> {
            List<Map<String, Object>> cards = new ArrayList<>();
            for (String accid : String.valueOf(req.param("accids")).split(",")) {
                for (Object u : users()) {
                    if (userIdOf(u).equals(accid)) {
                        cards.add(map("accid", accid, "name", profileOf(u).get("nickName"), "icon", profileOf(u).get("avatarUrl")));
                    }
                }
                if (accountCards.containsKey(accid)) {
                    cards.add(accountCards.get(accid));
                }
            }
            return Reply.ok(cards);
        });
        routes.add("GET", "/nim/friends", req -> {
            List<String> friends = new ArrayList<>();
            for (Object u : users()) {
                if (followStatus(req.param("accid"), userIdOf(u)) == 2) {
                    friends.add(userIdOf(u));
                }
            }
            return Reply.ok(friends);
        });
        routes.add("GET", "/nim/teams/*", req -> {
            for (Map.Entry<String, String> group : faceGroups.entrySet()) {
                List<String> members = faceMembers(group.getKey());
                if (group.getValue().equals(req.seg(2)) && !members.isEmpty()) {
                    List<String> names = new ArrayList<>();
                    for (Map<String, Object> member : waiting(group.getKey())) {
                        names.add(String.valueOf(member.get("userNickName")));
                    }
                    return Reply.ok(map("tid", group.getValue(), "name", String.join("、", names), "owner", members.get(0), "members", members));
                }
            }
            return Reply.fail(404, 803, "群聊不存在");
        });
        routes.add("GET", "/nim/notifications", req -> {
            List<Map<String, Object>> waiting = notifications.remove(String.valueOf(req.param("accid")));
            return Reply.ok(waiting == null ? new ArrayList<>() : waiting);
        });
        routes.add("GET", "/forum/v1/app/callcenter", req -> signedIn(req, user -> Reply.ok(map("userId", SERVICE_ACCOUNT,
                "workId", "1", "promptMsg", "您好，请问有什么可以帮您？", "callUserIds", "[\"" + SERVICE_ACCOUNT + "\"]"))));
    }

    private Map<String, Object> face(String pwd) {
        return map("groupId", faceEntered.contains(pwd) ? faceGroups.get(pwd) : null, "forumFaceUserVos", waiting(pwd));
    }

    /** The users in a face-to-face room, in order of arrival. */
    private List<Map<String, Object>> waiting(String pwd) {
        List<Map<String, Object>> waiting = new ArrayList<>();
        for (String id : faceMembers(pwd)) {
            for (Object u : users()) {
                if (userIdOf(u).equals(id)) {
                    waiting.add(map("userNickName", profileOf(u).get("nickName"), "userHeadImg", profileOf(u).get("avatarUrl")));
                }
            }
        }
        return waiting;
    }

    /** Sends everyone in the room the "face" notification with who is in it now. */
    private void notifyRoom(String pwd, String from) {
        String content = new com.google.gson.Gson().toJson(map("type", "face", "waitUserInfo", waiting(pwd)));
        for (String member : faceMembers(pwd)) {
            notifications.computeIfAbsent(member, m -> new CopyOnWriteArrayList<>()).add(map("from", from, "content", content));
        }
    }

    private static Reply signedIn(Req req, UserAction action) throws Exception {
        String user = req.userId();
        return user == null ? Reply.unauthorized() : action.run(user);
    }

    /** As the forum counts it: 1 I follow, 2 we follow each other, else 0 (the screens offer to follow). */
    @SuppressWarnings("unchecked")
    private static int followStatus(String viewer, String other) {
        Set<String> follows = (Set<String>) field(ForumRoutes.class, "follows");
        if (follows == null) {
            return 0;
        }
        boolean iFollow = follows.contains(viewer + ">" + other);
        boolean followsMe = follows.contains(other + ">" + viewer);
        return iFollow ? (followsMe ? 2 : 1) : 0;
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> users() {
        Object users = field(AccountRoutes.class, "users");
        return users == null ? new ArrayList<>() : ((Map<String, Object>) users).values();
    }

    /** A private field of another running area (the areas keep their state private). */
    private static Object field(Class<? extends Routes.Area> type, String name) {
        Routes.Area area = BackendServer.area(type);
        if (area == null) {
            return null;
        }
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(area);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String userIdOf(Object user) {
        return ((AccountRoutes.User) user).userId;
    }

    private static String mobileOf(Object user) {
        return String.valueOf(((AccountRoutes.User) user).mobile);
    }

    private static Map<String, Object> profileOf(Object user) {
        return ((AccountRoutes.User) user).profile;
    }
}
