// Stands in for the app's backend: the forum (posts, comments, replies, likes, favourites, follows, topics, search, uploads) and its activities.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import server.Routes.Reply;
import server.Routes.Req;

import static server.Routes.map;

/**
 * Everything lives in memory and is changed by the app's own requests: a post published is listed
 * (newest first) and can be liked, favoured, commented and replied to; follows give the follow
 * status codes as the app's screens read them (1 following, 2 mutual, else 0: they offer to follow). Names and
 * avatars come from the accounts in AccountRoutes. A new activity waits for review (auditStatus 0)
 * until approveActivity() passes it, as a reviewer would; then it is listed and open for sign-up.
 * Each activity has its organiser's message (its detail page, likes and comments), which the post
 * lists leave out. The car club's members (enrolMember) get the member tab with their posts.
 */
public class ForumRoutes implements Routes.Area {

    static class Post {
        int id;
        int type = 1;
        int activityId;
        String userId, info, place = "", longitude = "", latitude = "";
        long time = System.currentTimeMillis();
        int reads;
        /** an activity's own message: its detail, likes and comments are the activity's; not listed as a post */
        boolean ofActivity;
        final List<Map<String, Object>> files = new ArrayList<>();
        final List<Map<String, Object>> at = new ArrayList<>();
        final List<Map<String, Object>> topics = new ArrayList<>();
        final Set<String> likes = ConcurrentHashMap.newKeySet();
        final Set<String> favourites = ConcurrentHashMap.newKeySet();
    }

    static class Comment {
        int id, postId;
        String userId, info;
        long time = System.currentTimeMillis();
        final Set<String> likes = ConcurrentHashMap.newKeySet();
        final List<CommentReply> replies = new CopyOnWriteArrayList<>();
    }

    static class CommentReply {
        int id, commentId, postId;
        String userId, info, toUserId;
        long time = System.currentTimeMillis();
    }

    static class Activity {
        int id;
        int messageId;
        String ownerId;
        int audit;
        boolean cancelled;
        long time = System.currentTimeMillis();
        final Map<String, Object> fields = new LinkedHashMap<>();
        final List<String> signed = new CopyOnWriteArrayList<>();
    }

    private static final String[][] CLASSES = {{"1", "自驾游"}, {"2", "车友聚会"}, {"3", "公益"}, {"4", "其他"}};
    private static final String[] LABELS = {"周末", "亲子", "摄影", "美食", "户外"};

    private final AtomicInteger nextId = new AtomicInteger(1000);
    private final Map<Integer, Post> posts = new ConcurrentHashMap<>();
    private final Map<Integer, Comment> comments = new ConcurrentHashMap<>();
    private final Map<Integer, String> topics = new ConcurrentHashMap<>();
    private final Map<Integer, Activity> activities = new ConcurrentHashMap<>();
    private final Set<String> follows = ConcurrentHashMap.newKeySet();
    /** user id -> membership of the car club (memberType, level, clubName) */
    private final Map<String, Map<String, Object>> clubMembers = new ConcurrentHashMap<>();
    private final Map<String, Integer> searches = new ConcurrentHashMap<>();
    /** user id -> IM messages the user collected */
    private final Map<String, List<Map<String, Object>>> collects = new ConcurrentHashMap<>();
    /** uploaded files by name */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Enrols a user in the car club, as the club does (the app has no screen for it). */
    public void enrolMember(String userId, String clubName, int memberType, int level) {
        clubMembers.put(userId, map("userId", userId, "clubName", clubName, "memberType", memberType, "level", level));
    }

    /** Passes the review of an activity, so it is listed and open for sign-up. */
    public void approveActivity(int activityId) {
        activities.get(activityId).audit = 1;
    }

    /**
     * Holds a reviewed activity of the owner's that runs from begin to end (times may lie in the
     * past), open for sign-up until it ends; returns its id.
     */
    public int holdActivity(String ownerId, String theme, long begin, long end) {
        Activity a = new Activity();
        a.id = nextId.incrementAndGet();
        a.ownerId = ownerId;
        a.audit = 1;
        a.fields.putAll(map("activityTheme", theme, "activityBeginTime", begin, "activityEndTime", end, "activitySignBeginTime", begin,
                "activitySignEndTime", end, "isSign", 1, "activitySignMax", 0, "activityInfoApp", "[]", "messageDetailInfo", theme, "activityCover", ""));
        for (String key : new String[]{"activityCity", "activityCityName", "activityField", "activityLatitude", "activityLongitude",
                "activityProvince", "activityProvinceName", "activityName", "activityLabel", "activityOrganizers", "activityMobile", "activityPerInfo"}) {
            a.fields.put(key, "");
        }
        a.messageId = activityMessage(a);
        activities.put(a.id, a);
        return a.id;
    }

    @Override
    public void register(Routes routes) {
        String app = "/forum/v1/app";
        // posts
        // "member": the club members' posts; "new" and the others: all posts
        routes.add("*", "/forum/v2/app/getForumPostByType", req -> Reply.ok(postList(req, "page", "perpage",
                p -> !"member".equals(req.param("messageTypeStr")) || clubMembers.containsKey(p.userId))));
        routes.add("*", "/forum/v2/app/getFocusUserPost/page/*/perpage/*", req -> {
            String viewer = viewer(req);
            List<Post> list = page(sorted(posts.values(), p -> follows.contains(viewer + ">" + p.userId)), toInt(req.seg(5), 1), toInt(req.seg(7), 10));
            return Reply.ok(map("messageCount", list.size(), "messageList", postsJson(list, viewer)));
        });
        routes.add("*", "/forum/v2/app/getUserPost", req -> Reply.ok(postList(req, "page", "perpage", p -> p.userId.equals(req.param("messageUserId")))));
        routes.add("*", app + "/getPostByTopicId", req -> Reply.ok(postList(req, "pageNo", "pageSize",
                p -> p.topics.stream().anyMatch(t -> String.valueOf(t.get("topicId")).equals(req.param("topicId"))))));
        routes.add("*", app + "/getRecommendList", req -> Reply.ok(map("result", recommended(req))));
        routes.add("*", app + "/getForumPostDetail/messageId/*", req -> {
            Post post = posts.get(toInt(req.seg(5), -1));
            if (post == null) {
                return Reply.fail(400, 400, "帖子不存在");
            }
            post.reads++;
            Map<String, Object> data = postJson(post, viewer(req));
            data.put("myUserId", viewer(req));
            data.put("messageSummary", post.info);
            data.put("favoriteNumStr", String.valueOf(post.favourites.size()));
            data.put("isLike", post.likes.contains(viewer(req)));
            data.put("isFavorite", post.favourites.contains(viewer(req)));
            return Reply.ok(data);
        });
        routes.add("POST", app + "/publishpost", this::publish);
        routes.add("POST", app + "/deletePost/*", req -> signedIn(req, user -> {
            Post post = posts.get(toInt(req.seg(4), -1));
            if (post == null || !post.userId.equals(user)) {
                return Reply.fail(400, 400, "帖子不存在");
            }
            posts.remove(post.id);
            comments.values().removeIf(c -> c.postId == post.id);
            return Reply.ok(null);
        }));
        routes.add("POST", app + "/addOrCancelLike", req -> signedIn(req, user -> toggle(req, user, true)));
        routes.add("POST", app + "/addOrCancelFavorite", req -> signedIn(req, user -> toggle(req, user, false)));
        routes.add("*", app + "/getUserFavoriteList/page/*/perpage/*", req -> signedIn(req, user -> {
            List<Post> list = page(sorted(posts.values(), p -> p.favourites.contains(user)), toInt(req.seg(5), 1), toInt(req.seg(7), 10));
            List<Object> favourites = new ArrayList<>();
            for (Post p : list) {
                favourites.add(map("messageId", p.id, "messageTitle", "", "messageInfo", p.info,
                        "messagePicList", pictures(p), "publishTimeStr", timeStr(p.time)));
            }
            return Reply.ok(map("favoriteList", favourites));
        }));
        routes.add("POST", "/forum/v1/uploads", req -> {
            List<String> urls = new ArrayList<>();
            for (byte[] content : req.files) {
                urls.add(fileUrl(req, ".jpg", content));
            }
            return Reply.ok(urls);
        });
        routes.add("POST", "/forum/v1/uploadVideo", req -> Reply.ok(map("videoId", UUID.randomUUID().toString(),
                "videoUrl", req.files.isEmpty() ? "" : fileUrl(req, ".mp4", req.files.get(0)))));
        routes.add("GET", "/forum/v1/files/*", req -> files.containsKey(req.seg(3)) ? new Reply(200, files.get(req.seg(3)))
                : Reply.fail(404, 404, "文件不存在：" + req.seg(3)));
        // comments and replies
        routes.add("*", app + "/comment/getCommentList", req -> {
            String viewer = viewer(req);
            int postId = toInt(req.param("messageId"), -1);
            List<Comment> all = comments.values().stream().filter(c -> c.postId == postId)
                    .sorted(Comparator.comparingLong((Comment c) -> c.time).reversed()).collect(Collectors.toList());
            if ("1".equals(req.param("sortType"))) {
                // the popular ones: most liked first
                all.sort(Comparator.comparingInt((Comment c) -> c.likes.size()).reversed());
            }
            List<Object> list = new ArrayList<>();
            for (Comment c : page(all, toInt(req.param("pageNo"), 1), toInt(req.param("pageSize"), 10))) {
                list.add(commentJson(c, viewer));
            }
            return Reply.ok(map("commentCount", all.size(), "commentList", list));
        });
        routes.add("POST", app + "/comment/add", req -> signedIn(req, user -> {
            Post post = posts.get(toInt(req.param("messageId"), -1));
            if (post == null) {
                return Reply.fail(400, 400, "帖子不存在");
            }
            Comment c = new Comment();
            c.id = nextId.incrementAndGet();
            c.postId = post.id;
            c.userId = user;
            c.info = req.param("commentInfo");
            comments.put(c.id, c);
            return Reply.ok(map("commentId", c.id, "commentInfo", c.info));
        }));
        routes.add("POST", app + "/comment/likes", req -> signedIn(req, user -> likeComment(req, user, true)));
        routes.add("POST", app + "/comment/cancelLikes", req -> signedIn(req, user -> likeComment(req, user, false)));
        routes.add("POST", app + "/comment/delete", req -> signedIn(req, user -> {
            Comment c = comments.get(toInt(req.param("commentId"), -1));
            if (c == null || !c.userId.equals(user)) {
                return Reply.fail(400, 400, "评论不存在");
            }
            comments.remove(c.id);
            return Reply.ok(null);
        }));
        routes.add("POST", app + "/reply/add", req -> signedIn(req, user -> {
            Comment c = comments.get(toInt(req.param("commentId"), -1));
            if (c == null) {
                return Reply.fail(400, 400, "评论不存在");
            }
            CommentReply r = new CommentReply();
            r.id = nextId.incrementAndGet();
            r.commentId = c.id;
            r.postId = c.postId;
            r.userId = user;
            r.info = req.param("replyInfo");
            r.toUserId = req.param("byReplyUid") == null || req.param("byReplyUid").isEmpty() ? c.userId : req.param("byReplyUid");
            c.replies.add(r);
            return Reply.ok(map("replyId", r.id, "replyInfo", r.info));
        }));
        routes.add("POST", app + "/reply/delete", req -> signedIn(req, user -> {
            for (Comment c : comments.values()) {
                if (c.replies.removeIf(r -> r.id == toInt(req.param("replyId"), -1) && r.userId.equals(user))) {
                    return Reply.ok(null);
                }
            }
            return Reply.fail(400, 400, "回复不存在");
        }));
        routes.add("*", app + "/reply/getReplyList", req -> {
            Comment c = comments.get(toInt(req.param("commentId"), -1));
            if (c == null) {
                return Reply.fail(400, 400, "评论不存在");
            }
            String viewer = viewer(req);
            List<Object> list = new ArrayList<>();
            for (CommentReply r : page(c.replies, toInt(req.param("pageNo"), 1), toInt(req.param("pageSize"), 10))) {
                list.add(replyJson(r, viewer));
            }
            return Reply.ok(map("forumComment", commentJson(c, viewer), "replyList", list));
        });
        // follows
        routes.add("POST", app + "/follow/add", req -> signedIn(req, user -> {
            follows.add(user + ">" + req.param("followUid"));
            return Reply.ok(map("status", status(user, req.param("followUid"))));
        }));
        routes.add("POST", app + "/follow/cancel", req -> signedIn(req, user -> {
            follows.remove(user + ">" + req.param("followUid"));
            return Reply.ok(map("status", status(user, req.param("followUid"))));
        }));
        routes.add("*", app + "/follow/getFollower", req -> Reply.ok(followList(req, true)));
        routes.add("*", app + "/follow/getFans", req -> Reply.ok(followList(req, false)));
        routes.add("*", app + "/follow/getFollowerByGroup", req -> signedIn(req, user ->
                Reply.ok(byLetter(user, followed(user, true), "none"))));
        // friends are the users that follow each other; names that start with no letter go under "#"
        routes.add("*", app + "/follow/getUserFriend", req -> signedIn(req, user -> {
            List<String> friends = followed(user, true);
            friends.retainAll(followed(user, false));
            Map<String, Object> groups = byLetter(user, friends, "#");
            groups.putIfAbsent("#", new ArrayList<>());
            return Reply.ok(groups);
        }));
        routes.add("*", app + "/user/getUserAllNum", req -> {
            String userId = req.param("userId");
            Map<String, Object> data = userJson(userId, viewer(req));
            data.put("fansNum", String.valueOf(followed(userId, false).size()));
            data.put("followerNum", String.valueOf(followed(userId, true).size()));
            data.put("messageNum", String.valueOf(sorted(posts.values(), p -> p.userId.equals(userId)).size()));
            data.put("likesNum", String.valueOf(sorted(posts.values(), p -> p.userId.equals(userId)).stream().mapToInt(p -> p.likes.size()).sum()));
            data.put("status", data.remove("isFollow"));
            data.put("isVehicleOwner", false);
            return Reply.ok(data);
        });
        routes.add("*", app + "/user/getMemberInfo", req -> Reply.ok(map("member", clubMembers.containsKey(viewer(req)),
                "memberInfo", clubMembers.get(viewer(req)))));
        // topics and search
        routes.add("*", app + "/topic/getTopicList", req -> {
            String keyword = req.param("keyword");
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, String> t : topics.entrySet()) {
                if (keyword == null || t.getValue().contains(keyword)) {
                    list.add(topicJson(t.getKey()));
                }
            }
            return Reply.ok(list);
        });
        routes.add("*", app + "/topic/getTopicInfo", req -> topics.containsKey(toInt(req.param("topicId"), -1))
                ? Reply.ok(topicJson(toInt(req.param("topicId"), -1))) : Reply.fail(400, 400, "话题不存在"));
        routes.add("POST", app + "/topic/createTopic", req -> signedIn(req, user -> {
            String name = req.param("topic");
            for (Map.Entry<Integer, String> t : topics.entrySet()) {
                if (t.getValue().equals(name)) {
                    return Reply.ok(map("topicId", t.getKey()));
                }
            }
            int id = nextId.incrementAndGet();
            topics.put(id, name);
            return Reply.ok(map("topicId", id));
        }));
        routes.add("*", app + "/keyword/getHotSearchKeyword", req -> Reply.ok(searches.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(10).map(Map.Entry::getKey).collect(Collectors.toList())));
        routes.add("*", "/es/search/v1", this::search);
        // IM messages collected
        routes.add("POST", app + "/messageCollect/add", req -> signedIn(req, user -> {
            List<Map<String, Object>> list = collects.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>());
            list.removeIf(m -> m.get("collectMsgId").equals(req.param("collectMsgId")));
            list.add(0, map("collectMsgId", req.param("collectMsgId"), "sessionId", req.param("sessionId"),
                    "messageType", toInt(req.param("messageType"), 0), "publishTime", toLong(req.param("publishTime"))));
            return Reply.ok(null);
        }));
        routes.add("POST", app + "/messageCollect/cancel", req -> signedIn(req, user -> {
            collects.getOrDefault(user, new ArrayList<>()).removeIf(m -> m.get("collectMsgId").equals(req.param("collectMsgId")));
            return Reply.ok(null);
        }));
        routes.add("*", app + "/messageCollect/query", req -> signedIn(req, user -> Reply.ok(map("forumCollects",
                page(collects.getOrDefault(user, new ArrayList<>()), toInt(req.param("pageNo"), 1), toInt(req.param("pageSize"), 10))))));
        // activities
        routes.add("*", app + "/activity/class", req -> {
            List<Object> list = new ArrayList<>();
            for (String[] c : CLASSES) {
                list.add(map("classId", c[0], "className", c[1]));
            }
            return Reply.ok(map("resultList", list));
        });
        routes.add("*", app + "/activity/label", req -> {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < LABELS.length; i++) {
                list.add(map("labelId", req.param("classId") + "-" + i, "labelName", LABELS[i]));
            }
            return Reply.ok(map("resultList", list));
        });
        routes.add("POST", app + "/activity/add", req -> signedIn(req, user -> {
            Activity a = new Activity();
            a.id = nextId.incrementAndGet();
            a.ownerId = user;
            for (String key : new String[]{"activityCity", "activityCityName", "activityCover", "activityField", "activityLatitude",
                    "activityLongitude", "activityProvince", "activityProvinceName", "activityTheme", "activityName", "activityLabel",
                    "activityOrganizers", "activityMobile", "activityPerInfo"}) {
                a.fields.put(key, req.param(key) == null ? "" : req.param(key));
            }
            for (String key : new String[]{"activityBeginTime", "activityEndTime", "activitySignBeginTime", "activitySignEndTime"}) {
                a.fields.put(key, millis(req.param(key)));
            }
            a.fields.put("isSign", toInt(req.param("isSign"), 0));
            a.fields.put("activitySignMax", toInt(req.param("activitySignMax"), 0));
            a.fields.put("activityInfoApp", req.param("detailInfoList") == null ? "[]" : req.param("detailInfoList"));
            a.fields.put("messageDetailInfo", req.param("messageDetailInfo"));
            a.messageId = activityMessage(a);
            activities.put(a.id, a);
            return Reply.ok(map("status", 1, "activityId", a.id));
        }));
        routes.add("*", app + "/activity/list", req -> Reply.ok(actList(req, a -> a.audit == 1 && !a.cancelled)));
        routes.add("*", app + "/activity/list/owner", req -> signedIn(req, user -> Reply.ok(actList(req, a -> a.ownerId.equals(user)))));
        routes.add("*", app + "/activity/userSignList", req -> signedIn(req, user -> Reply.ok(actList(req, a -> a.signed.contains(user)))));
        routes.add("*", app + "/activity/detail", req -> {
            Activity a = activities.get(toInt(req.param("activityId"), -1));
            return a == null ? Reply.fail(400, 400, "活动不存在") : Reply.ok(actJson(a, viewer(req), true));
        });
        routes.add("*", app + "/activity/signuser", req -> {
            Activity a = activities.get(toInt(req.param("activityId"), -1));
            if (a == null) {
                return Reply.fail(400, 400, "活动不存在");
            }
            List<Object> list = new ArrayList<>();
            for (String userId : page(a.signed, toInt(req.param("page"), 1), toInt(req.param("perpage"), 10))) {
                list.add(actUser(userId, viewer(req)));
            }
            return Reply.ok(map("resultList", list));
        });
        routes.add("*", app + "/activity/relationMsg", req -> {
            int id = toInt(req.param("activityId"), -1);
            List<Post> list = page(sorted(posts.values(), p -> p.activityId == id), toInt(req.param("page"), 1), toInt(req.param("perpage"), 10));
            return Reply.ok(map("resultList", postsJson(list, viewer(req))));
        });
        routes.add("POST", app + "/activity/sign", req -> signedIn(req, user -> {
            Activity a = activities.get(toInt(req.param("activityId"), -1));
            long now = System.currentTimeMillis();
            if (a == null || a.audit != 1 || a.cancelled) {
                return Reply.fail(400, 400, "活动不存在");
            }
            if (a.signed.contains(user)) {
                return Reply.fail(400, 400, "已报名");
            }
            if ((int) a.fields.get("isSign") != 1 || now < (long) a.fields.get("activitySignBeginTime")
                    || now > (long) a.fields.get("activitySignEndTime")) {
                return Reply.fail(400, 400, "不在报名时间内");
            }
            int max = (int) a.fields.get("activitySignMax");
            if (max > 0 && a.signed.size() >= max) {
                return Reply.fail(400, 400, "名额已满");
            }
            a.signed.add(user);
            return Reply.ok(null);
        }));
        // cancels the user's sign-up
        routes.add("POST", app + "/activity/cancel", req -> signedIn(req, user -> {
            Activity a = activities.get(toInt(req.param("activityId"), -1));
            if (a == null) {
                return Reply.fail(400, 400, "活动不存在");
            }
            return a.signed.remove(user) ? Reply.ok(null) : Reply.fail(400, 400, "未报名");
        }));
        routes.add("*", app + "/activity/delete", req -> signedIn(req, user -> {
            Activity a = activities.get(toInt(req.param("activityId"), -1));
            if (a == null || !a.ownerId.equals(user)) {
                return Reply.fail(400, 400, "活动不存在");
            }
            activities.remove(a.id);
            return Reply.ok(null);
        }));
    }

    interface UserAction {
        Reply run(String userId) throws Exception;
    }

    private static Reply signedIn(Req req, UserAction action) throws Exception {
        String user = req.userId();
        return user == null ? Reply.unauthorized() : action.run(user);
    }

    private static String viewer(Req req) {
        return String.valueOf(req.userId());
    }

    /** Makes the activity's own message, the organiser's, holding its text. */
    private int activityMessage(Activity a) {
        Post post = new Post();
        post.id = nextId.incrementAndGet();
        post.userId = a.ownerId;
        post.info = String.valueOf(a.fields.get("messageDetailInfo"));
        post.ofActivity = true;
        posts.put(post.id, post);
        return post.id;
    }

    private Reply publish(Req req) throws Exception {
        return signedIn(req, user -> {
            Post post = new Post();
            post.id = nextId.incrementAndGet();
            post.userId = user;
            post.info = req.param("messageInfo") == null ? "" : req.param("messageInfo");
            post.type = toInt(req.param("messageType"), 1);
            post.activityId = toInt(req.param("activityId"), 0);
            post.place = req.param("publishPlace") == null ? "" : req.param("publishPlace");
            post.longitude = String.valueOf(req.param("longitude"));
            post.latitude = String.valueOf(req.param("latitude"));
            for (JsonElement file : array(req.param("forumFileList"))) {
                JsonObject f = file.getAsJsonObject();
                post.files.add(map("fileUrl", string(f, "fileUrl"), "fileType", f.has("fileType") ? f.get("fileType").getAsInt() : 1,
                        "videoCover", string(f, "videoCover"), "sort", 0));
            }
            for (JsonElement e : array(req.param("atList"))) {
                post.at.add(map("atUserId", string(e.getAsJsonObject(), "atUserId"), "atUserNickName", string(e.getAsJsonObject(), "atUserNickName")));
            }
            for (JsonElement e : array(req.param("topicList"))) {
                int topicId = toInt(string(e.getAsJsonObject(), "topicId"), -1);
                String name = string(e.getAsJsonObject(), "topicName");
                if (!topics.containsKey(topicId)) {
                    topicId = nextId.incrementAndGet();
                    topics.put(topicId, name);
                }
                post.topics.add(map("topicId", topicId, "topicName", topics.get(topicId)));
            }
            posts.put(post.id, post);
            return Reply.ok(map("status", 1, "messageId", post.id));
        });
    }

    /** isLike: the post's like, else its favourite; type "add" or "cancel". */
    private Reply toggle(Req req, String user, boolean isLike) {
        Post post = posts.get(toInt(req.param("messageId"), -1));
        if (post == null) {
            return Reply.fail(400, 400, "帖子不存在");
        }
        Set<String> set = isLike ? post.likes : post.favourites;
        if ("cancel".equals(req.param("type"))) {
            set.remove(user);
        } else {
            set.add(user);
        }
        return Reply.ok(map(isLike ? "likesNum" : "favoriteNum", set.size()));
    }

    private Reply likeComment(Req req, String user, boolean like) {
        Comment c = comments.get(toInt(req.param("commentId"), -1));
        if (c == null) {
            return Reply.fail(400, 400, "评论不存在");
        }
        if (like) {
            c.likes.add(user);
        } else {
            c.likes.remove(user);
        }
        return Reply.ok(map("likesNum", c.likes.size()));
    }

    private Reply search(Req req) {
        String keyword = req.param("keyword") == null ? "" : req.param("keyword").trim();
        if (!keyword.isEmpty()) {
            searches.merge(keyword, 1, Integer::sum);
        }
        int pageNo = toInt(req.param("pageNo"), 1);
        List<Post> found = sorted(posts.values(), p -> !keyword.isEmpty() && p.info.contains(keyword));
        List<Object> news = new ArrayList<>();
        for (Post p : page(found, pageNo, toInt(req.param("newsPageSize"), 10))) {
            List<String> pics = pictures(p);
            news.add(map("contentId", String.valueOf(p.id), "contentTitle", p.info, "instruction", p.info,
                    "coverUrl", pics.isEmpty() ? "" : pics.get(0)));
        }
        List<String> userIds = new ArrayList<>();
        for (Object u : users()) {
            Map<String, Object> profile = profileOf(u);
            if (!keyword.isEmpty() && String.valueOf(profile.get("nickName")).contains(keyword)) {
                userIds.add(userIdOf(u));
            }
        }
        List<Object> users = new ArrayList<>();
        for (String userId : page(userIds, pageNo, toInt(req.param("userPageSize"), 10))) {
            Map<String, Object> info = userJson(userId, viewer(req));
            users.add(map("userId", userId, "nickName", info.get("userNickName"), "headImg", info.get("userHeadImg"), "level", ""));
        }
        return Reply.ok(map("news", map("total", found.size(), "newsList", news),
                "user", map("total", userIds.size(), "userList", users)));
    }

    private Map<String, Object> postList(Req req, String pageKey, String sizeKey, Predicate<Post> filter) {
        List<Post> list = page(sorted(posts.values(), filter), toInt(req.param(pageKey), 1), toInt(req.param(sizeKey), 10));
        return map("messageCount", list.size(), "messageList", postsJson(list, viewer(req)));
    }

    /** Posts and listed activities, newest first, in the wrapper the recommended tab reads. */
    private List<Object> recommended(Req req) {
        String viewer = viewer(req);
        List<Object[]> items = new ArrayList<>();
        for (Post p : sorted(posts.values(), p -> true)) {
            items.add(new Object[]{p.time, p});
        }
        for (Activity a : activities.values()) {
            if (a.audit == 1 && !a.cancelled) {
                items.add(new Object[]{a.time, a});
            }
        }
        items.sort(Comparator.comparingLong((Object[] o) -> (long) o[0]).reversed());
        List<Object> result = new ArrayList<>();
        for (Object[] item : page(items, toInt(req.param("page"), 1), toInt(req.param("perpage"), 10))) {
            if (item[1] instanceof Post) {
                Post p = (Post) item[1];
                Map<String, Object> json = postJson(p, viewer);
                json.putAll(map("sourceType", 1, "sourceId", p.id, "sourceInfo", p.info, "level", 1, "messageFileList", p.files));
                result.add(json);
            } else {
                Activity a = (Activity) item[1];
                Map<String, Object> json = userJson(a.ownerId, viewer);
                json.putAll(map("sourceType", 2, "sourceId", a.id, "sourceInfo", a.fields.get("activityTheme"), "level", 1,
                        "publishTime", String.valueOf(a.time), "publishTimeStr", timeStr(a.time), "messageFileList",
                        List.of(map("fileUrl", a.fields.get("activityCover"), "fileType", 1))));
                result.add(json);
            }
        }
        return result;
    }

    private Map<String, Object> actList(Req req, Predicate<Activity> filter) {
        List<Activity> list = activities.values().stream().filter(filter)
                .sorted(Comparator.comparingLong((Activity a) -> a.time).reversed()).collect(Collectors.toList());
        List<Object> result = new ArrayList<>();
        for (Activity a : page(list, toInt(req.param("page"), 1), toInt(req.param("perpage"), 10))) {
            result.add(actJson(a, viewer(req), false));
        }
        return map("resultList", result);
    }

    private Map<String, Object> actJson(Activity a, String viewer, boolean detail) {
        Map<String, Object> json = new LinkedHashMap<>(a.fields);
        List<Post> related = sorted(posts.values(), p -> p.activityId == a.id);
        json.putAll(map("activityId", a.id, "auditStatus", a.audit, "createTime", a.time, "createTimeStr", timeStr(a.time),
                "systemTime", System.currentTimeMillis(), "signNum", a.signed.size(), "isUserSign", a.signed.contains(viewer) ? 1 : 0,
                "sunNum", related.size(), "readNum", 0, "isSunEnd", System.currentTimeMillis() > (long) a.fields.get("activityEndTime") ? 1 : 0,
                "userInfo", actUser(a.ownerId, viewer), "rollpicList", List.of(map("fileUrl", a.fields.get("activityCover"), "fileType", 1)),
                "activityMessageId", String.valueOf(a.messageId), "activityMessageInfo", activityMessageInfo(a, viewer)));
        if (detail) {
            List<Object> signUsers = new ArrayList<>();
            for (String userId : a.signed) {
                signUsers.add(actUser(userId, viewer));
            }
            json.put("signUserInfo", signUsers);
            json.put("relationMessageList", postsJson(page(related, 1, 10), viewer));
        } else {
            json.put("signUserInfo", new ArrayList<>());
        }
        return json;
    }

    /** The activity's message as the organiser's post, titled with the theme. */
    private Map<String, Object> activityMessageInfo(Activity a, String viewer) {
        Post message = posts.get(a.messageId);
        Map<String, Object> json = message == null ? userJson(a.ownerId, viewer) : postJson(message, viewer);
        json.putAll(map("messageId", a.messageId, "messageTitle", a.fields.get("activityTheme"), "messageInfo", a.fields.get("messageDetailInfo")));
        return json;
    }

    private Map<String, Object> actUser(String userId, String viewer) {
        Map<String, Object> json = userJson(userId, viewer);
        json.put("isVehicleOwner", false);
        return json;
    }

    private List<Object> followList(Req req, boolean following) {
        List<Object> list = new ArrayList<>();
        for (String userId : page(followed(req.param("userId"), following), toInt(req.param("pageNo"), 1), toInt(req.param("pageSize"), 10))) {
            Map<String, Object> json = userJson(userId, viewer(req));
            json.put("status", json.remove("isFollow"));
            list.add(json);
        }
        return list;
    }

    /** The users userId follows (following) or who follow userId. */
    private Map<String, Object> byLetter(String viewer, List<String> userIds, String other) {
        Map<String, Object> groups = new LinkedHashMap<>();
        for (String id : userIds) {
            Map<String, Object> info = userJson(id, viewer);
            String name = String.valueOf(info.get("userNickName"));
            String letter = name.isEmpty() ? other : name.substring(0, 1).toUpperCase(Locale.ROOT);
            letter = letter.matches("[A-Z]") ? letter : other;
            info.put("sortLetters", letter.equals(other) ? "#" : letter);
            info.put("isVehicleOwner", false);
            ((List<Object>) groups.computeIfAbsent(letter, k -> new ArrayList<>())).add(info);
        }
        return groups;
    }

    private List<String> followed(String userId, boolean following) {
        List<String> list = new ArrayList<>();
        for (String pair : follows) {
            String[] ids = pair.split(">");
            if (ids[following ? 0 : 1].equals(userId)) {
                list.add(ids[following ? 1 : 0]);
            }
        }
        return list;
    }

    private int status(String viewer, String other) {
        boolean iFollow = follows.contains(viewer + ">" + other);
        boolean followsMe = follows.contains(other + ">" + viewer);
        return iFollow ? (followsMe ? 2 : 1) : 0;
    }

    private List<Map<String, Object>> postsJson(List<Post> list, String viewer) {
        return list.stream().map(p -> postJson(p, viewer)).collect(Collectors.toList());
    }

    private Map<String, Object> postJson(Post p, String viewer) {
        Map<String, Object> json = userJson(p.userId, viewer);
        json.putAll(map("messageId", p.id, "messageType", String.valueOf(p.type), "messageTitle", "", "messageInfo", p.info,
                "messagePicList", pictures(p), "messageFileList", p.files, "publishTime", String.valueOf(p.time),
                "publishTimeStr", timeStr(p.time), "publishPlace", p.place, "likesNumStr", String.valueOf(p.likes.size()),
                "commentNumStr", String.valueOf(comments.values().stream().filter(c -> c.postId == p.id).count()),
                "readNumStr", String.valueOf(p.reads), "like", p.likes.contains(viewer), "atList", p.at, "topicList", p.topics,
                "activityId", p.activityId));
        return json;
    }

    private static List<String> pictures(Post p) {
        List<String> pics = new ArrayList<>();
        for (Map<String, Object> f : p.files) {
            pics.add(String.valueOf(Integer.valueOf(2).equals(f.get("fileType")) ? f.get("videoCover") : f.get("fileUrl")));
        }
        return pics;
    }

    private Map<String, Object> commentJson(Comment c, String viewer) {
        Map<String, Object> json = userJson(c.userId, viewer);
        List<Object> replies = new ArrayList<>();
        for (CommentReply r : c.replies) {
            replies.add(replyJson(r, viewer));
        }
        json.putAll(map("commentId", c.id, "commentInfo", c.info, "createTime", c.time, "createTimeStr", timeStr(c.time),
                "isLikes", c.likes.contains(viewer) ? 1 : 0, "isMe", c.userId.equals(viewer) ? 1 : 0, "likesNum", c.likes.size(),
                "likesNumStr", String.valueOf(c.likes.size()), "messageId", c.postId, "replyNum", c.replies.size(),
                "isVehicleOwner", false, "replyList", replies));
        return json;
    }

    private Map<String, Object> replyJson(CommentReply r, String viewer) {
        Map<String, Object> json = userJson(r.userId, viewer);
        json.putAll(map("replyId", r.id, "commentId", r.commentId, "messageId", r.postId, "replyInfo", r.info,
                "createTime", r.time, "createTimeStr", timeStr(r.time), "isMe", r.userId.equals(viewer) ? 1 : 0,
                "replyUserId", r.toUserId, "replyUserNickName", userJson(r.toUserId, viewer).get("userNickName"), "isVehicleOwner", false));
        return json;
    }

    private Map<String, Object> topicJson(int id) {
        long joined = posts.values().stream().filter(p -> p.topics.stream().anyMatch(t -> Integer.valueOf(id).equals(t.get("topicId")))).count();
        return map("topicId", id, "topicName", topics.get(id), "joinNumStr", String.valueOf(joined));
    }

    /** Name and avatar of an account of AccountRoutes, with the viewer's follow status. */
    private Map<String, Object> userJson(String userId, String viewer) {
        Map<String, Object> profile = new LinkedHashMap<>();
        for (Object u : users()) {
            if (userIdOf(u).equals(userId)) {
                profile = profileOf(u);
            }
        }
        return map("userId", userId, "userNickName", profile.getOrDefault("nickName", "user" + userId),
                "userHeadImg", profile.getOrDefault("avatarUrl", ""), "userLevel", "", "userBrief", profile.getOrDefault("introduction", ""),
                "userIndustry", profile.getOrDefault("industry", ""), "userRegionCity", profile.getOrDefault("addressCityDesc", ""),
                "userRegionState", "", "userRemark", "", "isFollow", status(viewer, userId));
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> users() {
        AccountRoutes accounts = BackendServer.area(AccountRoutes.class);
        if (accounts == null) {
            return new ArrayList<>();
        }
        try {
            // AccountRoutes keeps its accounts private
            Field field = AccountRoutes.class.getDeclaredField("users");
            field.setAccessible(true);
            return ((Map<String, Object>) field.get(accounts)).values();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String userIdOf(Object user) {
        return ((AccountRoutes.User) user).userId;
    }

    private static Map<String, Object> profileOf(Object user) {
        return ((AccountRoutes.User) user).profile;
    }

    /** Keeps an uploaded file and returns where it is served. */
    private String fileUrl(Req req, String extension, byte[] content) {
        String name = nextId.incrementAndGet() + extension;
        files.put(name, content);
        return "http://" + req.header("Host") + "/forum/v1/files/" + name;
    }

    private static List<Post> sorted(Collection<Post> all, Predicate<Post> filter) {
        return all.stream().filter(p -> !p.ofActivity).filter(filter).sorted(Comparator.comparingLong((Post p) -> p.time).reversed()
                .thenComparing(Comparator.comparingInt((Post p) -> p.id).reversed())).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static JsonArray array(String json) {
        try {
            return json == null ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" as the app sends times, or 0. */
    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String timeStr(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(millis);
    }
}
