// Stands in for the app's backend: the member area (sign-in points, feedback, family accounts, message box, friend lookup, areas and enums).
package server;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import server.Routes.Reply;
import server.Routes.Req;

import static server.Routes.map;

/**
 * Per-user state in memory. Signing in earns 5 points on the first day of a streak and one more
 * each following day (at most 10); the first feedback of a day earns 10. Feedback is a thread of
 * messages, newest first; reply(id, text) answers it as customer service. The message box holds
 * system notices (type 5), car reminders (3), activities (4) and forum interactions (10); a
 * submitted or answered feedback and being added as a family account put a notice in it, and
 * send(...) / interact(...) add more. Marking a type read (0 = all) clears its unread count.
 * Family accounts are kept by the owner; the added mobile sees the owner under /family.
 */
public class MemberRoutes implements Routes.Area {

    static class Points {
        int total;
        int days;
        int todayAward;
        LocalDate lastSign;
        LocalDate lastFeedbackAward;
        final List<Map<String, Object>> records = new CopyOnWriteArrayList<>();
    }

    static class Feedback {
        final long id;
        final String userId;
        final int type;
        int status;
        final long createTime = System.currentTimeMillis();
        final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();

        Feedback(long id, String userId, int type) {
            this.id = id;
            this.userId = userId;
            this.type = type;
        }
    }

    static class Relation {
        final long id;
        final String ownerId;
        String memberName;
        String mobile;

        Relation(long id, String ownerId, String memberName, String mobile) {
            this.id = id;
            this.ownerId = ownerId;
            this.memberName = memberName;
            this.mobile = mobile;
        }
    }

    private static final String[] FEEDBACK_TYPES = {"车辆问题", "充电问题", "App使用", "服务投诉", "其他"};
    private static final Map<Integer, String> MSG_TYPES = Map.of(5, "系统通知", 3, "车辆提醒", 10, "互动消息", 4, "最新活动");
    private static final String[][] AREAS = {
            {"110000", "北京市", "0"}, {"310000", "上海市", "0"}, {"440000", "广东省", "0"}, {"330000", "浙江省", "0"}, {"510000", "四川省", "0"},
            {"110100", "北京市", "110000"}, {"310100", "上海市", "310000"}, {"440100", "广州市", "440000"}, {"440300", "深圳市", "440000"},
            {"330100", "杭州市", "330000"}, {"330200", "宁波市", "330000"}, {"510100", "成都市", "510000"}};
    private static final String[] EDUCATIONS = {"初中及以下", "高中/中专", "大专", "本科", "硕士", "博士"};
    private static final String[] JOBS = {"IT/互联网", "金融", "教育", "医疗", "制造业", "服务业", "政府/事业单位", "其他"};

    private final AtomicLong nextId = new AtomicLong(30001);
    private final Map<String, Points> points = new ConcurrentHashMap<>();
    private final Map<Long, Feedback> feedbacks = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> messages = new ConcurrentHashMap<>();
    private final List<Relation> relations = new CopyOnWriteArrayList<>();

    /** Puts a message of a box type (3, 4 or 5) into a user's message box, unread. */
    public Map<String, Object> send(String userId, int type, String title, String text, String appPath) {
        Map<String, Object> msg = map("messageId", String.valueOf(nextId.incrementAndGet()), "msgType", type, "title", title,
                "subTitle", "", "thumbnail", "", "text", text, "createTime", System.currentTimeMillis(), "readFlag", 0,
                "msgTypeName", MSG_TYPES.get(type), "content", map("text", text, "webUrl", "", "appPath", appPath, "videoUrl", ""));
        box(userId).add(0, msg);
        return msg;
    }

    /** A forum interaction (type 10) from another user about a post. */
    public void interact(String userId, String fromUserId, String noteId, String content) {
        box(userId).add(0, map("msgType", 10, "title", content, "noteId", noteId, "userId", fromUserId, "content", content,
                "thumbnail", "", "jumpType", noteId == null ? "2" : "1", "createTime", System.currentTimeMillis(), "readFlag", 0));
    }

    /** Customer service answers a feedback: the thread gets the reply and the user a notice. */
    public void reply(long feedbackId, String text) {
        Feedback feedback = feedbacks.get(feedbackId);
        feedback.messages.add(0, message("service", text, null));
        feedback.status = 2;
        send(feedback.userId, 5, "您的反馈有新的回复", text, "sitech://feedback?feedbackId=" + feedbackId);
    }

    @Override
    public void register(Routes r) {
        // profile choices
        r.add("GET", "/user/v1/app/getAreaInfo", req -> {
            String parent = req.param("pid") == null || req.param("pid").isEmpty() ? "0" : req.param("pid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] area : AREAS) {
                if (area[2].equals(parent)) {
                    list.add(map("areaId", area[0], "areaName", area[1], "parentId", area[2]));
                }
            }
            return Reply.ok(list);
        });
        r.add("GET", "/sitechid/v2/enum/edu-list", req -> Reply.ok(names(EDUCATIONS)));
        r.add("GET", "/sitechid/v2/enum/job-list", req -> Reply.ok(names(JOBS)));
        // sign-in and points
        r.add("GET", "/user/v1/getTodaySign", req -> withUser(req, user -> {
            Points p = points(user);
            boolean signed = LocalDate.now().equals(p.lastSign);
            int days = streak(p);
            return Reply.ok(map("status", signed ? 1 : 0, "integral", signed ? p.todayAward : 0,
                    "nextIntegral", award(days + 1), "days", days));
        }));
        r.add("POST", "/user/sign/v1", req -> withUser(req, user -> {
            Points p = points(user);
            synchronized (p) {
                if (LocalDate.now().equals(p.lastSign)) {
                    return Reply.ok(map("integral", 0, "integral1", award(p.days + 1), "days", p.days));
                }
                p.days = streak(p) + 1;
                p.lastSign = LocalDate.now();
                p.todayAward = award(p.days);
                earn(p, "20", p.todayAward, "每日签到", "连续签到" + p.days + "天");
                return Reply.ok(map("integral", p.todayAward, "integral1", award(p.days + 1), "days", p.days));
            }
        }));
        // the total is read from the top level of the reply
        r.add("GET", "/user/myIntegral", req -> withUser(req, user -> new Reply(200, map("code", 200, "message", "success",
                "integral", String.valueOf(points(user).total), "data", map("integral", points(user).total)))));
        r.add("GET", "/user/integral/v2", req -> withUser(req, user -> {
            List<Map<String, Object>> records = points(user).records;
            return Reply.ok(map("total", records.size(), "pointsList", page(records, req.param("page_index"), req.param("page_size"))));
        }));
        // feedback
        r.add("GET", "/activity/feedback/getTypeList", req -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (int i = 0; i < FEEDBACK_TYPES.length; i++) {
                types.add(map("type", i + 1, "name", FEEDBACK_TYPES[i], "selected", false));
            }
            return Reply.ok(map("typeList", types));
        });
        r.add("POST", "/activity/feedback/submit", req -> withUser(req, user -> {
            int type = toInt(req.param("feedbackType"), 0);
            if (type < 1 || type > FEEDBACK_TYPES.length) {
                return Reply.fail(400, 20001001, "请选择问题类型");
            }
            if (req.param("content") == null || req.param("content").trim().length() < 10) {
                return Reply.fail(400, 20001002, "问题描述至少10个字");
            }
            Feedback feedback = new Feedback(nextId.incrementAndGet(), user, type);
            feedback.messages.add(message(user, req.param("content"), req.param("imgFile")));
            feedbacks.put(feedback.id, feedback);
            Points p = points(user);
            synchronized (p) {
                if (!LocalDate.now().equals(p.lastFeedbackAward)) {
                    p.lastFeedbackAward = LocalDate.now();
                    earn(p, "28", 10, "意见反馈", "提交意见反馈");
                }
            }
            send(user, 5, "您的反馈已提交", "我们已收到您的反馈（" + FEEDBACK_TYPES[type - 1] + "），将尽快处理。",
                    "sitech://feedback?feedbackId=" + feedback.id);
            return Reply.ok(map("feedbackId", feedback.id));
        }));
        r.add("GET", "/activity/feedback/getList/v2", req -> withUser(req, user -> {
            List<Map<String, Object>> list = feedbacks.values().stream().filter(f -> f.userId.equals(user))
                    .sorted(Comparator.comparingLong((Feedback f) -> f.id).reversed())
                    .map(f -> map("id", f.id, "content", f.messages.get(f.messages.size() - 1).get("content"), "createTime", f.createTime,
                            "feedbackTypeName", FEEDBACK_TYPES[f.type - 1], "status", f.status))
                    .collect(Collectors.toList());
            return Reply.ok(map("total", list.size(), "feedbackList", page(list, req.param("currentPage"), req.param("pageSize"))));
        }));
        r.add("GET", "/activity/feedback/detailFeedback/v2", req -> withFeedback(req, feedback -> Reply.ok(map(
                "feedbackType", feedback.type, "feedbackTypeName", FEEDBACK_TYPES[feedback.type - 1], "status", feedback.status,
                "total", feedback.messages.size(), "feedbackList", page(feedback.messages, req.param("currentPage"), req.param("pageSize"))))));
        r.add("POST", "/activity/feedback/appendSubmit/v2", req -> withFeedback(req, feedback -> {
            if (feedback.status == 1) {
                return Reply.fail(400, 20001003, "该反馈已完成");
            }
            if (req.param("content") == null || req.param("content").trim().isEmpty()) {
                return Reply.fail(400, 20001002, "请输入补充内容");
            }
            feedback.messages.add(0, message(feedback.userId, req.param("content"), req.param("imgFile")));
            feedback.status = 3;
            return Reply.ok(null);
        }));
        r.add("POST", "/activity/feedback/doneSubmit/v2", req -> withFeedback(req, feedback -> {
            feedback.status = 1;
            return Reply.ok(null);
        }));
        // message box
        r.add("GET", "/sitech-message/v1/message-box/stat", req -> withUser(req, user -> {
            List<Map<String, Object>> details = new ArrayList<>();
            int total = 0;
            for (int type : new int[]{5, 3, 10, 4}) {
                List<Map<String, Object>> ofType = ofType(user, type);
                int unread = (int) ofType.stream().filter(m -> Integer.valueOf(0).equals(m.get("readFlag"))).count();
                total += unread;
                Map<String, Object> last = ofType.isEmpty() ? null : ofType.get(0);
                details.add(map("msgType", type, "msgTypeName", MSG_TYPES.get(type), "count", unread, "pic", "",
                        "msgBody", last == null ? null : map("title", last.get("title"), "createTime", last.get("createTime"))));
            }
            return Reply.ok(map("totalCount", total, "details", details));
        }));
        r.add("PUT", "/sitech-message/v1/message-box/*", req -> withUser(req, user -> {
            int type = toInt(req.seg(3), -1);
            for (Map<String, Object> m : box(user)) {
                if (type == 0 || Integer.valueOf(type).equals(m.get("msgType"))) {
                    m.put("readFlag", 1);
                }
            }
            return Reply.ok(null);
        }));
        r.add("GET", "/sitech-message/v1/message-box/list/*/*/*", req -> withUser(req, user -> messageList(req, user)));
        r.add("GET", "/sitech-message/v1/message-box/interact/list/*/*/*", req -> withUser(req, user -> messageList(req, user)));
        // car grant: find the friend by mobile
        r.add("GET", "/sitechid/v2/friend/query-friend", req -> withUser(req, user -> {
            AccountRoutes.User friend = accountByMobile(req.param("mobile"));
            if (friend == null) {
                return Reply.fail(400, 10032002, "该手机号未注册");
            }
            if (friend.userId.equals(user)) {
                return Reply.fail(400, 10032007, "不能授权给自己");
            }
            return Reply.ok(map("userId", friend.userId, "nickName", friend.profile.get("nickName"), "mobile", friend.mobile,
                    "avatarUrl", friend.profile.get("avatarUrl")));
        }));
        // family accounts: /family/member lists the owner's members, /family the owners who added the user
        String family = "/sitechid/v2/family";
        r.add("GET", family + "/member", req -> withUser(req, user -> Reply.ok(relations.stream().filter(x -> x.ownerId.equals(user))
                .map(x -> {
                    AccountRoutes.User member = accountByMobile(x.mobile);
                    return map("id", x.id, "memberName", x.memberName, "nickName", member == null ? "" : member.profile.get("nickName"),
                            "mobile", x.mobile, "avatarUrl", member == null ? "" : member.profile.get("avatarUrl"));
                }).collect(Collectors.toList()))));
        r.add("GET", family, req -> withUser(req, user -> {
            AccountRoutes.User me = accountById(user);
            return Reply.ok(relations.stream().filter(x -> me != null && x.mobile.equals(me.mobile)).map(x -> {
                AccountRoutes.User owner = accountById(x.ownerId);
                return map("id", x.id, "memberName", x.memberName, "nickName", owner.profile.get("nickName"), "mobile", owner.mobile,
                        "avatarUrl", owner.profile.get("avatarUrl"));
            }).collect(Collectors.toList()));
        }));
        r.add("POST", family, req -> withUser(req, user -> {
            Reply bad = checkMember(user, req, null);
            if (bad != null) {
                return bad;
            }
            Relation relation = new Relation(nextId.incrementAndGet(), user, req.param("memberName"), mobile(req));
            relations.add(relation);
            AccountRoutes.User member = accountByMobile(relation.mobile);
            if (member != null) {
                AccountRoutes.User owner = accountById(user);
                send(member.userId, 5, "亲情账号", (owner == null ? "" : owner.profile.get("nickName")) + " 添加您为亲情账号", "");
            }
            return Reply.ok(map("id", relation.id));
        }));
        r.add("PUT", family + "/*", req -> withRelation(req, 3, true, (user, relation) -> {
            Reply bad = checkMember(user, req, relation);
            if (bad != null) {
                return bad;
            }
            relation.memberName = req.param("memberName");
            relation.mobile = mobile(req);
            return Reply.ok(null);
        }));
        r.add("DELETE", family + "/*", req -> withRelation(req, 3, true, (user, relation) -> {
            relations.remove(relation);
            return Reply.ok(null);
        }));
        r.add("DELETE", family + "/member/*", req -> withRelation(req, 4, false, (user, relation) -> {
            relations.remove(relation);
            return Reply.ok(null);
        }));
    }

    interface UserHandler {
        Reply handle(String user) throws Exception;
    }

    interface FeedbackHandler {
        Reply handle(Feedback feedback) throws Exception;
    }

    interface RelationHandler {
        Reply handle(String user, Relation relation) throws Exception;
    }

    private static Reply withUser(Req req, UserHandler handler) throws Exception {
        String user = req.userId();
        return user == null ? Reply.unauthorized() : handler.handle(user);
    }

    private Reply withFeedback(Req req, FeedbackHandler handler) throws Exception {
        return withUser(req, user -> {
            Feedback feedback = feedbacks.get((long) toInt(req.param("feedbackId"), -1));
            return feedback == null || !feedback.userId.equals(user) ? Reply.fail(400, 20001004, "反馈不存在") : handler.handle(feedback);
        });
    }

    /** The relation whose id is path segment seg, kept by the user (owned) or naming the user's mobile. */
    private Reply withRelation(Req req, int seg, boolean owned, RelationHandler handler) throws Exception {
        return withUser(req, user -> {
            AccountRoutes.User me = accountById(user);
            for (Relation relation : relations) {
                if (String.valueOf(relation.id).equals(req.seg(seg))
                        && (owned ? relation.ownerId.equals(user) : me != null && relation.mobile.equals(me.mobile))) {
                    return handler.handle(user, relation);
                }
            }
            return Reply.fail(400, 10040001, "亲情账号不存在");
        });
    }

    private Reply checkMember(String user, Req req, Relation editing) {
        String mobile = mobile(req);
        AccountRoutes.User me = accountById(user);
        if (req.param("memberName") == null || req.param("memberName").trim().isEmpty()) {
            return Reply.fail(400, 10040002, "请输入称呼");
        }
        if (!mobile.matches("1\\d{10}")) {
            return Reply.fail(400, 10040003, "手机号格式错误");
        }
        if (me != null && mobile.equals(me.mobile)) {
            return Reply.fail(400, 10040004, "不能添加自己为亲情账号");
        }
        for (Relation relation : relations) {
            if (relation != editing && relation.ownerId.equals(user) && relation.mobile.equals(mobile)) {
                return Reply.fail(400, 10040005, "该手机号已是您的亲情账号");
            }
        }
        return null;
    }

    private static String mobile(Req req) {
        return String.valueOf(req.param("mobile")).replaceAll("[\\s-]", "");
    }

    private Reply messageList(Req req, String user) {
        int type = toInt(req.seg(req.path.contains("/interact/") ? 5 : 4), -1);
        int size = toInt(req.seg(req.path.contains("/interact/") ? 6 : 5), 10);
        String page = req.seg(req.path.contains("/interact/") ? 7 : 6);
        return Reply.ok(map("msgType", type, "msgTypeName", MSG_TYPES.get(type),
                "list", page(ofType(user, type), page, String.valueOf(size))));
    }

    private List<Map<String, Object>> box(String user) {
        return messages.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>());
    }

    private List<Map<String, Object>> ofType(String user, int type) {
        return box(user).stream().filter(m -> Integer.valueOf(type).equals(m.get("msgType"))).collect(Collectors.toList());
    }

    private Points points(String user) {
        return points.computeIfAbsent(user, u -> new Points());
    }

    /** Days of the running streak: kept if the last sign-in was today or yesterday. */
    private static int streak(Points p) {
        return p.lastSign != null && !p.lastSign.isBefore(LocalDate.now().minusDays(1)) ? p.days : 0;
    }

    private static int award(int day) {
        return Math.min(5 + Math.max(day, 1) - 1, 10);
    }

    private static void earn(Points p, String type, int value, String remark, String desc) {
        p.total += value;
        p.records.add(0, map("integralType", type, "integral", String.valueOf(value), "remark", remark, "desc", desc,
                "createTime", String.valueOf(System.currentTimeMillis())));
    }

    private static Map<String, Object> message(String clientId, String content, String images) {
        List<String> imgs = new ArrayList<>();
        if (images != null && !images.isEmpty()) {
            imgs.addAll(List.of(images.split(",")));
        }
        return map("clientId", clientId, "content", content, "createTime", System.currentTimeMillis(), "imgs", imgs);
    }

    /** Page n (1-based; 0 is read as 1) of the given size. */
    private static <T> List<T> page(List<T> all, String pageParam, String sizeParam) {
        int size = Math.max(1, toInt(sizeParam, 10));
        int from = (Math.max(1, toInt(pageParam, 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static List<Map<String, Object>> names(String[] names) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String name : names) {
            list.add(map("name", name));
        }
        return list;
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static AccountRoutes.User accountById(String userId) {
        for (AccountRoutes.User user : accounts()) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    private static AccountRoutes.User accountByMobile(String mobile) {
        String wanted = String.valueOf(mobile).replaceAll("[\\s-]", "");
        for (AccountRoutes.User user : accounts()) {
            if (wanted.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Collection<AccountRoutes.User> accounts() {
        AccountRoutes area = BackendServer.area(AccountRoutes.class);
        if (area == null) {
            return new ArrayList<>();
        }
        try {
            // AccountRoutes keeps its accounts private
            Field field = AccountRoutes.class.getDeclaredField("users");
            field.setAccessible(true);
            return ((Map<String, AccountRoutes.User>) field.get(area)).values();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
