/*
 * Builds and sends the forum's HTTP requests. Each public method fills an ApiRequest with a forum
 * URL and fields, then hands it to postWithCallback or sendRequest, and the caller's
 * ResultCallback gets the outcome. Media upload runs as a chain: uploadAndCompressImages
 * compresses images with Luban, writes each compressed path back onto the caller's LocalMedia
 * items, and posts the batch once every item has reported. uploadPicBeans wraps that step and
 * turns the server's URLs into a String array. Publishing an activity runs in a fixed order: cover
 * upload, then detail-image uploads counted down by a latch, then the create request. Each step
 * stores uploaded URLs on the BBSActCreatBean, and the next step reads them.
 */
package app.api;

import android.content.Context;
import android.net.Uri;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalvolio.sitech.model.bean.PicBean;
import com.zalvolio.sitech.model.bean.UploadVideo;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActCreatBean;
import com.zalvolio.sitech.module.bbs.PicUploadTask;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.MapUtils;
import com.zalvolio.sitech.util.NumberFormatUtils;
import com.zalvolio.sitech.util.PostContentUtils;
import com.zalvolio.sitech.view.richeditor.InsertModel;

import common.ResultCallback;
import common.StringUtils;
import task.CountDownHelper;
import app.http.HttpResult;
import request.ApiRequest;
import app.session.UserInfoStore;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods and one constant, so it holds no mutable state of its own; anything that
 * carries across steps is written onto the beans and media lists passed in.
 */
public class ForumApi extends BaseApi {

    /**
     * Page size for getFollowList, the three branches of getPostList and getRecommendList; callers
     * of those methods cannot choose another size.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * 新增评论
     */
    public static void addComment(String messageId,
                                  String commentInfo,
                                  ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/comment/add"));
        request.put("messageId", messageId);
        request.put("commentInfo", commentInfo);
        postWithCallback(request, callback);
    }

    /**
     * 取消评论赞
     */
    public static void cancelCommentLike(int commentId,
                                         ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/comment/cancelLikes"));
        request.put("commentId", commentId);
        postWithCallback(request, callback);
    }

    /**
     * 点赞评论
     */
    public static void likeComment(int commentId, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/comment/likes"));
        request.put("commentId", commentId);
        postWithCallback(request, callback);
    }

    /**
     * 删除评论
     */
    public static void deleteComment(int commentId, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/comment/delete"));
        request.put("commentId", commentId);
        postWithCallback(request, callback);
    }

    /**
     * 删除回复
     */
    public static void deleteReply(int replyId, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/reply/delete"));
        request.put("replyId", replyId);
        postWithCallback(request, callback);
    }

    /**
     * 创建话题
     */
    public static void createTopic(String topic, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/topic/createTopic"));
        request.put("topic", topic);
        postWithCallback(request, callback);
    }

    /**
     * 帖子删除
     */
    public static void deletePost(String messageId, ResultCallback callback) {
        // The messageId goes into the path through the %s placeholder and is also sent again as a
        // body field, so a messageId of "42" ends the URL with "/deletePost/42".
        String url = String.format(buildForumUrl("/forum/v1/app/deletePost/%s"), messageId);
        ApiRequest request = new ApiRequest(url);
        request.put("messageId", messageId);
        postWithCallback(request, callback);
    }

    /**
     * 用户收藏文章
     */
    public static void addOrCancelFavorite(String messageId, boolean isFavorite, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/addOrCancelFavorite"));
        request.put("messageId", messageId);
        // The flag is the post's current state, not the wanted one: true (already a favourite)
        // sends "cancel", false sends "add".
        request.put("type", isFavorite ? "cancel" : "add");
        postWithCallback(request, callback);
    }

    /**
     * 用户关注
     */
    public static void followUser(String followUid, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/follow/add"));
        request.put("followUid", followUid);
        postWithCallback(request, callback);
    }

    /**
     * 用户取消关注
     */
    public static void unfollowUser(String followUid, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/follow/cancel"));
        request.put("followUid", followUid);
        postWithCallback(request, callback);
    }

    /**
     * 文章点赞或取消点赞
     */
    public static void addOrCancelLike(String messageId, boolean islike, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/addOrCancelLike"));
        request.put("messageId", messageId);
        // Same inversion as addOrCancelFavorite: islike true means the post is liked now, so the
        // request asks to "cancel".
        request.put("type", islike ? "cancel" : "add");
        postWithCallback(request, callback);
    }


    /**
     * 压缩并上传图片/视频
     *
     * @param context       上下文
     * @param forum         资源数据集合
     * @param callback      回调
     */
    public static void uploadAndCompressImages(Context context, final List<LocalMedia> forum, final ResultCallback callback) {
        // Only the first item decides the route: a null or empty list, or a first item whose mime
        // type is not an image, sends the whole list to uploadVideo, and that uploads
        // just one file.
        if (forum == null || forum.size() <= 0 || !PictureMimeType.isHasImage(forum.get(0).getMimeType())) {
            uploadVideo(forum, callback);
            return;
        }
        // Built in list order, so index i in Luban's callbacks points back to forum.get(i).
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < forum.size(); i++) {
            String path = forum.get(i).getAvailablePath();
            // content:// and http paths are parsed as they stand; any other path is
            // treated as a local file and wrapped with Uri.fromFile.
            uris.add(PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path) ?
                    Uri.parse(path) : Uri.fromFile(new File(path)));
        }

        // The batch goes up in one request once every item is compressed, so callback fires once.
        final int[] left = {uris.size()};
        Luban.with(context)
                .load(uris)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int index, File file) {
                        // Writes onto the caller's LocalMedia, and uploadImageFiles then prefers
                        // this compressed path over the original.
                        forum.get(index).setCompressPath(file.getPath());
                        if (--left[0] == 0) {
                            uploadImageFiles(forum, callback);
                        }
                    }

                    @Override
                    public void onError(int index, Throwable e) {
                        // A failed compression still counts down so the batch is never stuck. That
                        // item keeps no compress path, so uploadImageFiles falls back to its
                        // original path.
                        if (--left[0] == 0) {
                            uploadImageFiles(forum, callback);
                        }
                    }
                }).launch();
    }

    /**
     * 上传资源文件
     *
     * @param forum    资源数据集合
     * @param callback 回调
     */
    private static void uploadImageFiles(final List<LocalMedia> forum, final ResultCallback callback) {
        // Reached only from uploadAndCompressImages after every item has reported back, so each
        // image's compress path is already set or left empty.
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/uploads"));
        ArrayList<String> resourceList = new ArrayList<>();
        for (int i = 0; i < forum.size(); i++) {
            // Items that are neither image nor video are skipped and not uploaded.
            if (PictureMimeType.isHasImage(forum.get(i).getMimeType())) {
                // A non-empty compress path takes precedence over the path for this item.
                if (StringUtils.isNotEmpty(forum.get(i).getCompressPath())) {
                    resourceList.add(forum.get(i).getCompressPath());
                } else {
                    resourceList.add(forum.get(i).getPath());
                }
            } else if (PictureMimeType.isHasVideo(forum.get(i).getMimeType())) {
                // If any item is a video, the whole request switches to TYPE_UPLOAD.
                request.setUploadType(ApiRequest.TYPE_UPLOAD);
                resourceList.add(forum.get(i).getPath());
            }
        }
        request.setFiles(resourceList);
        // Sent as multipart with the collected paths as files, in list order; the response's data
        // array is later read back position by position in uploadPicBeans.
        request.setMultipart(true);
        postWithCallback(request, callback);
    }

    /**
     * 上传视频文件
     *
     * @param forum    资源数据集合
     * @param callback 回调
     */
    private static void uploadVideo(final List<LocalMedia> forum, final ResultCallback callback) {
        // Reached when the list is null or empty, or when its first item is not an image.
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/uploadVideo"));
        ArrayList<String> videoList = new ArrayList<>();
        // With no usable first item the file list stays empty, and an empty multipart request is
        // still posted with the default upload type, so the callback still fires.
        if (null != forum && forum.size() > 0 && forum.get(0) != null) {
            request.setUploadType(ApiRequest.TYPE_UPLOAD);
            videoList.add(forum.get(0).getPath());
        }
        request.setFiles(videoList);
        request.setMultipart(true);
        postWithCallback(request, callback);
    }

    /**
     * 获取活动分类列表
     */
    public static void getActivityClasses(ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/activity/class"));
        // Asks for a single fixed page of 50 classes; any classes beyond 50 are not fetched.
        request.put("page", 1);
        request.put("perpage", 50);
        sendRequest(request, callback);
    }

    /**
     * 查询活动标签
     */
    public static void getActivityLabels(String classId, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/activity/label"));
        request.put("page", 1);
        // Same fixed first page of 50 as getActivityClasses, narrowed by classId.
        request.put("perpage", 50);
        request.put("classId", classId);
        sendRequest(request, callback);
    }

    /**
     * 查询评论列表
     */
    public static void getCommentList(String messageId, int sortType, int page, int pageSize, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/comment/getCommentList"));
        request.put("messageId", messageId);
        // sortType, page and pageSize go out as strings, not ints, unlike the commentId fields of
        // the like and delete calls.
        request.put("sortType", String.valueOf(sortType));
        request.put("pageNo", String.valueOf(page));
        request.put("pageSize", String.valueOf(pageSize));
        sendRequest(request, callback);
    }

    /**
     * 获取关注或粉丝列表
     *
     * @param userId 用户标识
     * @param type   列表类型
     * @param page   分页页码
     */
    public static void getFollowList(String userId, String type, int page, ResultCallback callback) {
        ApiRequest request = null;
        // Only two literal type values pick an endpoint: "type_person_list_follow" goes to
        // getFollower, "type_person_list_fans" to getFans.
        if ("type_person_list_follow".equals(type)) {
            request = new ApiRequest(buildForumUrl("/forum/v1/app/follow/getFollower"));
        } else if ("type_person_list_fans".equals(type)) {
            request = new ApiRequest(buildForumUrl("/forum/v1/app/follow/getFans"));
        }
        // Any other type returns here without sending anything, and the callback is never invoked.
        if (request == null) {
            return;
        }
        request.put("userId", userId);
        request.put("pageNo", String.valueOf(page));
        // The page size is always DEFAULT_PAGE_SIZE; for example, page 3 sends pageNo "3" and
        // pageSize "10".
        request.put("pageSize", String.valueOf(DEFAULT_PAGE_SIZE));
        sendRequest(request, callback);
    }

    /**
     * 获取关注的用户列表，并分组
     */
    public static void getFollowerGroups(ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/follow/getFollowerByGroup"));
        sendRequest(request, callback);
    }

    /**
     * 获取帖子详情信息
     */
    public static void getPostDetail(String messageId, ResultCallback callback) {
        // The messageId is placed in the path and no body fields are added, so a messageId of "42"
        // gives ".../getForumPostDetail/messageId/42".
        ApiRequest request = new ApiRequest(buildForumUrl(String.format("/forum/v1/app/getForumPostDetail/messageId/%s", messageId)));
        sendRequest(request, callback);
    }

    /**
     * 查询用户信息
     */
    public static void getMemberInfo(ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/user/getMemberInfo"));
        sendRequest(request, callback);
    }

    /**
     * 获取用户发表的帖子
     */
    public static void getUserPosts(String messageUserId, int page, int perpage, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v2/app/getUserPost"));
        request.put("messageUserId", messageUserId);
        request.put("page", String.valueOf(page));
        request.put("perpage", String.valueOf(perpage));
        sendRequest(request, callback);
    }

    /**
     * 获取帖子列表
     *
     * @param typeName 帖子类型名称
     * @param page     分页
     * @param lastTime 上一次时间戳
     */
    public static void getPostList(String typeName, int page, String lastTime, ResultCallback callback) {
        ApiRequest request;
        // Two reserved names pick special feeds, "follow" and "my_pub"; any other typeName is sent
        // as messageTypeStr to the by-type feed.
        if ("follow".equals(typeName)) {
            //  关注
            String url = String.format("%s/page/%s/perpage/%s", buildForumUrl("/forum/v2/app/getFocusUserPost"),
                    String.valueOf(page), String.valueOf(DEFAULT_PAGE_SIZE));
            request = new ApiRequest(url);
            request.put("lastTime", lastTime);
        } else if ("my_pub".equals(typeName)) {
            //  我发表
            request = new ApiRequest(buildForumUrl("/forum/v2/app/getUserPost"));
            // Reads the signed-in user's id from UserInfoStore, so this branch needs a stored
            // user; it sends no lastTime.
            request.put("messageUserId", UserInfoStore.getInstance().getUser().getUserId());
            request.put("page", String.valueOf(page));
            request.put("perpage", String.valueOf(DEFAULT_PAGE_SIZE));
        } else {
            request = new ApiRequest(buildForumUrl("/forum/v2/app/getForumPostByType"));
            request.put("messageTypeStr", typeName);
            request.put("page", String.valueOf(page));
            request.put("perpage", String.valueOf(DEFAULT_PAGE_SIZE));
            request.put("lastTime", lastTime);
        }
        sendRequest(request, callback);
    }

    /**
     * 获取热搜榜
     */
    public static void getHotSearchKeywords(ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/keyword/getHotSearchKeyword"));
        sendRequest(request, callback);
    }

    /**
     * 获取话题下的帖子
     */
    public static void getPostsByTopicId(String topicId, String pageNo, String pageSize, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/getPostByTopicId"));
        // All three values are passed through as given strings, without conversion.
        request.put("topicId", topicId);
        request.put("pageNo", pageNo);
        request.put("pageSize", pageSize);
        sendRequest(request, callback);
    }

    /**
     * 查询文章推荐
     */
    public static void getRecommendList(int page, String lastTime, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/getRecommendList"));
        // Uses the shared page size; of the parameters only page is sent.
        request.put("page", String.valueOf(page));
        request.put("perpage", String.valueOf(DEFAULT_PAGE_SIZE));
        sendRequest(request, callback);
    }

    /**
     * 查询评论回复列表
     *
     * @param commentId 评论id
     * @param pageNo    当前第几页
     * @param pageSize  每页多少条
     */
    public static void getReplyList(String commentId, int pageNo, int pageSize, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/reply/getReplyList"));
        request.put("commentId", commentId);
        request.put("pageNo", String.valueOf(pageNo));
        request.put("pageSize", String.valueOf(pageSize));
        sendRequest(request, callback);
    }

    /**
     * 获取话题详情
     */
    public static void getTopicInfo(String topicId, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/topic/getTopicInfo"));
        request.put("topicId", topicId);
        sendRequest(request, callback);
    }

    /**
     * 查询话题列表
     */
    public static void getTopicList(String keyword, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/topic/getTopicList"));
        // An empty or null keyword leaves the field out entirely rather than sending an empty
        // value.
        if (!StringUtils.isEmpty(keyword)) {
            request.put("keyword", keyword);
        }
        sendRequest(request, callback);
    }

    /**
     * 获取用户收藏列表
     */
    public static void getUserFavoriteList(int page, int perpage, ResultCallback callback) {
        // Both numbers go into the path: page 1 with perpage 20 gives
        // ".../getUserFavoriteList/page/1/perpage/20".
        ApiRequest request = new ApiRequest(buildForumUrl(String.format("/forum/v1/app/getUserFavoriteList/page/%s/perpage/%s",
                page, perpage)));
        sendRequest(request, callback);
    }

    /**
     * 上传图片
     *
     * @param picBeans      文件集合
     * @param callback      回调
     */
    public static void uploadPicBeans(Context context, final List<PicBean> picBeans, final ResultCallback callback) {
        // Turns each PicBean into a LocalMedia so the shared compress-and-upload path can handle
        // it, keeping list order so response entries line up with picBeans by index.
        List<LocalMedia> forum = new ArrayList<>();
        for (int i = 0; i < picBeans.size(); i++) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(picBeans.get(i).getFileUrl());
            localMedia.setWidth((int) picBeans.get(i).getW());
            localMedia.setHeight((int) picBeans.get(i).getH());
            // Only fileType 1 is treated as an image; every other value becomes video/mp4. Because
            // routing looks only at the first item, a non-image first bean sends just that one
            // file up as a video.
            if (picBeans.get(i).getFileType() == 1) {
                localMedia.setMimeType("image/jpeg");
            } else {
                localMedia.setMimeType("video/mp4");
            }
            forum.add(localMedia);
        }
        uploadAndCompressImages(context, forum, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                HttpResult res = (HttpResult) result;
                // Only HTTP-style code 200 is parsed; any other code reports onFailure with a null
                // argument.
                if (res.getCode() == 200) {
                    try {
                        JSONObject object = new JSONObject(res.getResponseText());
                        JSONArray array = object.optJSONArray("data");
                        // If the data array is missing or empty, the caller gets onFailure with a
                        // null argument.
                        if (array != null && array.length() > 0) {
                            String[] arrays = new String[array.length()];
                            // Response entry i is paired with picBeans.get(i), so the server must
                            // return URLs in upload order and no more entries than beans were
                            // sent.
                            for (int i = 0; i < array.length(); i++) {
                                StringBuffer uri = new StringBuffer();
                                uri.append(array.getString(i));
                                // A size suffix is added only when both width and height are
                                // positive. For example, a width of 640 and a height of 480 turn
                                // "a.jpg" into "a.jpg?w=640&h=480", with the numbers as getW and
                                // getH print; otherwise the bare URL is kept.
                                if (picBeans.get(i).getW() > 0 && picBeans.get(i).getH() > 0) {
                                    uri.append("?w=" + picBeans.get(i).getW());
                                    uri.append("&h=" + picBeans.get(i).getH());
                                }
                                arrays[i] = uri.toString();
                            }
                            if (callback != null) {
                                // On success the caller receives a String[] of URLs, which
                                // uploadActivityCover casts and reads directly.
                                callback.onSuccess(arrays);
                            }
                        } else if (callback != null) {
                            callback.onFailure(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                }
            }

            @Override
            public void onFailure(Object failResult) {
                // The underlying failure is not passed on; the caller always receives
                // onFailure(null) from this path.
                super.onFailure(failResult);
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * 发布活动
     *
     * @param actData  数据
     * @param callback 回调
     */
    public static void publishActivity(Context context, BBSActCreatBean actData, ResultCallback callback) {
        // Starts the three-step chain. The create request is sent only after the cover and every
        // qualifying detail image have been uploaded and their URLs stored on actData.
        uploadActivityCover(context, actData, callback);
    }

    /**
     * 提交帖子的信息
     *
     * @param messageInfo       帖子的文本信息
     * @param forumFileList     帖子照片视频列表
     * @param activity          帖子关联的活动内容
     * @param atList            帖子@人的列表
     * @param topicList         帖子关联的话题列表
     * @param locationArray     位置信息
     */
    public static void publishPost(String messageInfo, String[] forumFileList,
                                   BBSActBean activity, List<InsertModel> atList, List<InsertModel> topicList, String[] locationArray,
                                   UploadVideo videoData, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/publishpost"));
        // messageType is 1 for a plain post and 5 when an activity is attached.
        if (activity == null) {
            request.put("messageType", 1);
        } else {
            request.put("messageType", 5);
        }
        request.put("messageInfo", messageInfo);
        // Having a video result takes priority: only one video entry is sent, and forumFileList
        // supplies only its cover image.
        if (videoData != null && videoData.getData() != null) {
            JSONArray images = new JSONArray();
            JSONObject resourceInfo = new JSONObject();
            String cover = "";
            // The first entry of forumFileList is used as the video cover, and the cover stays
            // empty when no files are given.
            if (forumFileList != null && forumFileList.length > 0) {
                cover = forumFileList[0];
            }
            try {
                resourceInfo.put("fileType", 2);
                resourceInfo.put("sort", 0);
                resourceInfo.put("fileUrl", videoData.getData().getVideoUrl());
                resourceInfo.put("videoCover", cover);
                resourceInfo.put("videoId", videoData.getData().getVideoId());
                images.put(resourceInfo);
            } catch (JSONException e) {
                // If building the entry fails, the empty images array is still attached.
                e.printStackTrace();
            }
            request.put("forumFileList", images);
        } else {
            // With no video and a null forumFileList, the forumFileList field is left out; an
            // empty array sends an empty JSON array.
            if (forumFileList != null) {
                JSONArray images = new JSONArray();
                for (int i = 0; i < forumFileList.length; i++) {
                    JSONObject resourceInfo = new JSONObject();
                    try {
                        resourceInfo.put("fileType", 1);
                        // Every image gets sort 0; their order exists only in the JSON array's
                        // order.
                        resourceInfo.put("sort", 0);
                        resourceInfo.put("fileUrl", forumFileList[i]);
                        images.put(resourceInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                request.put("forumFileList", images);
            }
        }
        if (activity != null) {
            request.put("activityId", activity.getActivityId());
            request.put("averagePrice", activity.getActivityId());
        }
        // Location is sent only when there are at least three entries and the first, the
        // longitude, is non-empty. Index 0 is longitude, 1 is latitude and 2 is the place name;
        // both coordinates pass through NumberFormatUtils.formatDecimalSix.
        if (locationArray != null && locationArray.length >= 3 && !StringUtils.isEmpty(locationArray[0])) {
            request.put("longitude", NumberFormatUtils.formatDecimalSix(locationArray[0]));
            request.put("latitude", NumberFormatUtils.formatDecimalSix(locationArray[1]));
            request.put("publishPlace", locationArray[2]);
        }
        List<InsertModel> atLists = null;
        try {
            atLists = PostContentUtils.applyInsertRules(MapUtils.deepCopyList(atList));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (atLists != null && atLists.size() > 0) {
            JSONArray atListJson = new JSONArray();
            for (int i = 0; i < atLists.size(); i++) {
                JSONObject insert = new JSONObject();
                try {
                    // Each mention sends the InsertModel's insert user id as atUserId and its
                    // insert content as atUserNickName.
                    insert.put("atUserId", atLists.get(i).getInsertUserId());
                    insert.put("atUserNickName", atLists.get(i).getInsertContent());
                    atListJson.put(insert);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            request.put("atList", atListJson);
        }
        List<InsertModel> topicLists = null;
        try {
            topicLists = PostContentUtils.applyInsertRules(MapUtils.deepCopyList(topicList));
        } catch (Exception e) {
            // As with mentions, an exception here drops the topic list from the request rather
            // than stopping the post.
            e.printStackTrace();
        }
        if (topicLists != null && topicLists.size() > 0) {
            JSONArray topicListJson = new JSONArray();
            for (int i = 0; i < topicLists.size(); i++) {
                JSONObject insert = new JSONObject();
                try {
                    // Topics reuse the same InsertModel fields: the insert user id becomes topicId
                    // and the insert content becomes topicName.
                    insert.put("topicId", topicLists.get(i).getInsertUserId());
                    insert.put("topicName", topicLists.get(i).getInsertContent());
                    topicListJson.put(insert);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            request.put("topicList", topicListJson);
        }
        postWithCallback(request, callback);
    }

    /**
     * 提交评论回复
     *
     * @param commentId  评论id
     * @param replyInfo  回复内容
     * @param byReplyUid 回复评论的用户id
     */
    public static void addReply(int commentId,
                                String replyInfo, String byReplyUid, ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/reply/add"));
        // commentId is sent as a string here, while the like and delete calls send it as an int.
        request.put("commentId", String.valueOf(commentId));
        request.put("replyInfo", replyInfo);
        request.put("byReplyUid", byReplyUid);
        postWithCallback(request, callback);
    }

    /**
     * 综合搜索
     *
     * @param pageNo       分页
     * @param newsPageSize 新闻分页
     * @param userPageSize 用户分页
     * @param keyword      关键字
     * @param type         类型
     * @param callback     回调
     */
    public static void searchAll(String pageNo, String newsPageSize, String userPageSize, String keyword, String type,
                                 ResultCallback callback) {
        // All paging and filter values are passed through as given strings, and the call is posted
        // rather than sent through sendRequest.
        ApiRequest request = new ApiRequest(buildForumUrl("/es/search/v1"));
        request.put("pageNo", pageNo);
        request.put("newsPageSize", newsPageSize);
        request.put("userPageSize", userPageSize);
        request.put("keyword", keyword);
        request.put("type", type);
        postWithCallback(request, callback);
    }

    /**
     * 上传单个媒体文件
     *
     * @param localMedia 媒体文件
     * @param callback   回调
     */
    private static void uploadLocalMedia(final LocalMedia localMedia, final ResultCallback callback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/uploads"));
        ArrayList<String> resourceList = new ArrayList<>();
        // Same image and video rules as uploadImageFiles, for a single item; a media item that is
        // neither still posts an empty file list.
        if (PictureMimeType.isHasImage(localMedia.getMimeType())) {
            if (StringUtils.isNotEmpty(localMedia.getCompressPath())) {
                resourceList.add(localMedia.getCompressPath());
            } else {
                resourceList.add(localMedia.getPath());
            }
        } else if (PictureMimeType.isHasVideo(localMedia.getMimeType())) {
            request.setUploadType(ApiRequest.TYPE_UPLOAD);
            resourceList.add(localMedia.getPath());
        }
        request.setFiles(resourceList);
        request.setMultipart(true);
        postWithCallback(request, callback);
    }

    /**
     * 创建活动
     *
     * @param actData  数据
     * @param callback 结果回调
     */
    private static void addActivity(BBSActCreatBean actData, ResultCallback callback) {
        // Last step of publishActivity. activityCover reads the cover URL stored by
        // uploadActivityCover, and detailInfoList is serialized after the detail uploads have set
        // their URLs.
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/activity/add"));
        request.put("activityType", 1);
        // Begin and end times are formatted with DateUtils.formatTime before sending.
        request.put("activityBeginTime", DateUtils.formatTime(actData.getActivityBeginTime()));
        request.put("activityEndTime", DateUtils.formatTime(actData.getActivityEndTime()));
        request.put("activityCity", actData.getActivityCity());
        request.put("activityCityName", actData.getActivityCityName());
        request.put("activityCover", actData.getActivityCoverUploadTemp());
        request.put("activityField", actData.getActivityField());
        request.put("detailInfoList", actData.getDetailInfoListJson());
        request.put("activityLatitude", actData.getActivityLatitude());
        request.put("activityLongitude", actData.getActivityLongitude());
        request.put("activityProvince", actData.getActivityProvince());
        request.put("activityProvinceName", actData.getActivityProvinceName());
        request.put("activityTheme", actData.getActivityTheme());
        request.put("messageDetailInfo", actData.getMessageDetailInfo());
        // activityName is filled from the theme, so both fields always carry the same text.
        request.put("activityName", actData.getActivityTheme());
        request.put("isSign", actData.getIsSign());
        // The optional text fields are sent only when non-empty, so blank values are left out
        // rather than sent as empty strings.
        if (StringUtils.isNotEmpty(actData.getActivityLabel())) {
            request.put("activityLabel", actData.getActivityLabel());
        }
        if (StringUtils.isNotEmpty(actData.getActivityOrganizers())) {
            request.put("activityOrganizers", actData.getActivityOrganizers());
        }
        if (StringUtils.isNotEmpty(actData.getActivityMobile())) {
            request.put("activityMobile", actData.getActivityMobile());
        }
        if (StringUtils.isNotEmpty(actData.getActivityPerInfo())) {
            request.put("activityPerInfo", actData.getActivityPerInfo());
        }
        // Sign-up details are sent only when isSign is positive, and each of them only when its
        // own value is positive; zero means the value is not set and it is not sent.
        if (actData.getIsSign() > 0) {
            //  报名信息
            if (actData.getActivitySignBeginTime() > 0) {
                request.put("activitySignBeginTime", DateUtils.formatTime(actData.getActivitySignBeginTime()));
            }
            if (actData.getActivitySignEndTime() > 0) {
                request.put("activitySignEndTime", DateUtils.formatTime(actData.getActivitySignEndTime()));
            }
            if (actData.getActivitySignMax() > 0) {
                request.put("activitySignMax", actData.getActivitySignMax());
            }
        }
        postWithCallback(request, callback);
    }

    /**
     * 上传活动封面
     *
     * @param actData  上传的数据
     * @param callback 回调
     */
    private static void uploadActivityCover(Context context, BBSActCreatBean actData, ResultCallback callback) {
        List<PicBean> picBeans = new ArrayList<>();
        PicBean picBean = new PicBean();
        // A single bean holding only the cover path is sent through uploadPicBeans, so the cover
        // goes up on its own before any detail image.
        picBean.setFileUrl(actData.getActivityCover());
        picBeans.add(picBean);
        uploadPicBeans(context, picBeans, new ResultCallback() {
            @Override
            public void onFailure(Object failResult) {
                super.onFailure(failResult);
                if (callback != null) {
                    // A failed cover upload ends the chain here: no detail images are uploaded and
                    // addActivity is not called.
                    callback.onFailure(failResult);
                }
            }

            @Override
            public void onSuccess(Object result) {
                String[] arrays = (String[]) result;
                // uploadPicBeans calls onSuccess only with a non-empty array, so index 0 always
                // exists; the stored URL is what addActivity later sends as activityCover.
                actData.setActivityCoverUploadTemp(arrays[0]);
                uploadActivityDetailImages(context, actData, callback);
            }
        });
    }

    /**
     * 上传活动详情的图片
     *
     * @param actData  数据
     * @param callback 结果
     */
    private static void uploadActivityDetailImages(Context context, BBSActCreatBean actData, ResultCallback callback) {
        int size = 0;
        // Counts the detail entries that will get an upload task: a non-null, non-empty file list
        // whose first file URL is non-empty. For example, three entries where one has an empty
        // list give a size of 2.
        for (int i = 0; i < actData.getDetailInfoList().size(); i++) {
            if (actData.getDetailInfoList().get(i).getFileList() != null && actData.getDetailInfoList().get(i).getFileList().size() > 0) {
                if (StringUtils.isNotEmpty(actData.getDetailInfoList().get(i).getFileList().get(0).getFileUrl())) {
                    size++;
                }
            }
        }
        CountDownHelper helper = new CountDownHelper();
        // The latch count must equal the number of tasks submitted below, so both loops apply the
        // identical test; addActivity runs from this callback's onSuccess.
        CountDownLatch latch = helper.createLatch(size, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                addActivity(actData, callback);
            }

            @Override
            public void onFailure(Object failResult) {
                super.onFailure(failResult);
                if (callback != null) {
                    callback.onFailure(failResult);
                }
            }
        });
        // Same test as the counting loop, so each counted entry gets exactly one PicUploadTask
        // sharing the latch.
        for (int i = 0; i < actData.getDetailInfoList().size(); i++) {
            if (actData.getDetailInfoList().get(i).getFileList() != null && actData.getDetailInfoList().get(i).getFileList().size() > 0) {
                if (StringUtils.isNotEmpty(actData.getDetailInfoList().get(i).getFileList().get(0).getFileUrl())) {
                    // Copies i into a local so the anonymous callback can use it to find the entry
                    // whose files it updates.
                    int index = i;
                    PicUploadTask picUploadTask = new PicUploadTask(latch, context,
                            actData.getDetailInfoList().get(i).getFileList(), new ResultCallback() {
                        @Override
                        public void onFailure(Object failResult) {
                            // Nothing is forwarded to the outer callback here; the shared latch
                            // and its callback handle the overall outcome.
                            super.onFailure(failResult);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            String[] arrays = (String[]) result;
                            // Result j is stored on file j of this entry, so the returned array
                            // must follow the file-list order and be no longer than that list.
                            for (int j = 0; j < arrays.length; j++) {
                                actData.getDetailInfoList().get(index).getFileList()
                                        .get(j).setFileUrlUploadTemp(arrays[j]);
                            }
                        }
                    });
                    // Tasks are submitted one per qualifying entry; the order in which they finish
                    // doesn't matter, because each writes only to its own entry.
                    helper.submit(picUploadTask);
                }
            }
        }
    }
}
