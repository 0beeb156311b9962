package com.zalvolio.sitech.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvolio.sitech.model.bean.ForumPostDetail;
import com.zalvolio.sitech.model.bean.NormalComment;
import com.zalvolio.sitech.view.richeditor.InsertModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Prepares the post detail data handed to the page script, and the @ and topic marks of a new
 * post.
 */
public class PostContentUtils {

    /**
     * The post as JSON with the author's follow status ("isFollow") set.
     */
    public static String updateFollowStatus(ForumPostDetail.Data postData, int status) {
        JsonObject json = new Gson().toJsonTree(postData).getAsJsonObject();
        json.addProperty("isFollow", status);
        return json.toString();
    }

    public static NormalComment.Comment findComment(int commentId, List<NormalComment.Comment> comments) {
        if (comments != null) {
            for (NormalComment.Comment comment : comments) {
                if (comment.getCommentId() == commentId) {
                    return comment;
                }
            }
        }
        return null;
    }

    /**
     * Marks the comment liked (1) or not (0), moves its like count by one and returns the
     * comments as JSON; "" without comments.
     */
    public static String updateCommentLike(int commentId, NormalComment comments, int isLike) {
        if (comments == null) {
            return "";
        }
        NormalComment.Comment comment = findComment(commentId, comments.getCommentList());
        if (comment != null && comment.getIsLikes() != isLike) {
            comment.setIsLikes(isLike);
            int likes = Math.max(0, comment.getLikesNum() + (isLike == 1 ? 1 : -1));
            comment.setLikesNum(likes);
            comment.setLikesNumStr(String.valueOf(likes));
        }
        return new Gson().toJson(comments);
    }

    /**
     * Keeps one mark per id (the first), so a user or topic inserted twice is sent once.
     */
    public static List<InsertModel> applyInsertRules(List<InsertModel> models) {
        if (models == null) {
            return null;
        }
        List<InsertModel> result = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (InsertModel model : models) {
            if (ids.add(String.valueOf(model.getInsertUserId()))) {
                result.add(model);
            }
        }
        return result;
    }
}
