/*
 * Keeps the recommended forum feed in one list, posts, which every method reads or edits and then
 * pushes whole to the attached view through withView. loadPosts fetches a page from ForumApi,
 * using the last post's publish time as the cursor for later pages. Page 1 replaces the list and
 * caches it, while later pages append. Follow, like and remove calls edit the list in place and
 * redraw it, and getCachedPosts swaps in the cached copy.
 */
package com.zalvolio.sitech.module.bbs;

import android.text.TextUtils;

import app.api.ForumApi;
import bbs.cache.BbsCacheManager;
import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BBSPostAndActWarpperBean;
import com.zalvolio.sitech.model.bean.BBSRecommendListBean;
import com.zalvolio.sitech.presenter.BasePresenter;

import app.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

import common.ResultCallback;

public class BbsRecommendPresenter extends BasePresenter<BbsListContract.BbsListView>
        implements BbsListContract.BbsListPresenter {
    /**
     * getCachedPosts hands out this same list object, and loadPosts clears and appends to it in
     * place rather than replacing it, unless it is null.
     */
    private ArrayList<BBSPostAndActWarpperBean> posts = new ArrayList<>();

    private void showPostsAfterFollow(BbsListContract.BbsListView view) {
        view.showPosts(posts);
    }

    /**
     * 通知关注状态
     *
     * @param userId
     * @param isFollow
     */
    @Override
    public void updateFollowState(String userId, int isFollow) {
        // Every post by that user is updated, not just the first, because one author can appear
        // several times in the feed.
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getUserId().equals(userId)) {
                posts.get(i).setIsFollow(isFollow);
            }
        }
        withView(view -> showPostsAfterFollow(view));
    }

    private void showPostsAfterLike(BbsListContract.BbsListView view) {
        view.showPosts(posts);
    }

    /**
     * @param msgId
     * @param isLike      点赞状态
     * @param likesNumStr 赞字符串
     */
    @Override
    public void updateLikeState(int msgId, boolean isLike, String likesNumStr) {
        // Only the first post with this message id changes; the loop stops there.
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getMessageId() == msgId) {
                posts.get(i).setLikesNumStr(likesNumStr);
                posts.get(i).setLike(isLike);
                break;
            }
        }
        withView(view -> showPostsAfterLike(view));
    }

    @Override
    public List getCachedPosts() {
        // Replaces the in-memory list with the cached one, dropping any posts loaded since; if
        // this gives null, loadPosts later creates a new list.
        posts = BbsCacheManager.loadRecommendList(XTBaseApplication.getInstance());
        return posts;
    }

    @Override
    public void removePost(int messageId) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getMessageId() == messageId) {
                posts.remove(i);
            }
        }
        withView(new ViewAction<BbsListContract.BbsListView>() {
            @Override
            public void accept(BbsListContract.BbsListView view) {
                view.showPosts(posts);
                // The empty state follows the list after removal, so removing the only remaining
                // post shows it.
                if (posts != null && posts.size() == 0) {
                    view.setEmptyState(true);
                } else {
                    view.setEmptyState(false);
                }
            }
        });
    }

    @Override
    public void loadPosts(int page) {
        // Page 1 sends an empty cursor, and later pages send the publish time of the last loaded
        // post; with 20 posts loaded, page 3 uses posts.get(19).
        String publishTime = "";
        if (page != 1 && posts != null && posts.size() > 0) {
            publishTime = posts.get(posts.size() - 1).getPublishTime();
        }

        ForumApi.getRecommendList(page, publishTime, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);

                // The loading-more footer is hidden on failure as well as on success, before the
                // toast.
                withView(view -> view.showLoadingComplete());
                withView(view -> view.showToast5(XTBaseApplication.getInstance().getString(R.string.network_error)));
            }

            @Override
            public void onSuccess(Object successObj) {
                withView(view -> view.showLoadingComplete());

                if (successObj instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) successObj;
                    if (httpResult.getCode() == 200) {
                        List<BBSPostAndActWarpperBean> list = new ArrayList<>();

                        // A blank data field leaves list empty, so a first page then clears the
                        // feed and the view shows its empty state.
                        if (!TextUtils.isEmpty(httpResult.optString("data"))) {
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.create();
                            XTHttpResponse<BBSRecommendListBean> response = gson.fromJson(httpResult.getResponseText(), new TypeToken<XTHttpResponse<BBSRecommendListBean>>() {
                            }.getType());
                            list = response.getData().getResult();
                        }

                        if (posts == null) {
                            posts = new ArrayList<>();
                        }
                        // Only page 1 clears the list, resets the view's page to 1 and caches the
                        // fresh page under the recommend-2 key; other pages just append.
                        if (page == 1) {
                            posts.clear();
                            withView(view -> view.setPage(1));

                            BbsCacheManager.saveBbsList(XTBaseApplication.getInstance(), "recommend-2", list);
                        }
                        posts.addAll(list);
                        // Copied into a final local because list is reassigned above and a lambda
                        // can only capture effectively final variables.
                        List<BBSPostAndActWarpperBean> finalList = list;
                        withView(view -> updatePosts(finalList, page, view));
                    } else {
                        withView(view -> view.showToast5(httpResult.optString("message")));
                    }
                }
            }

            // Moves the view's page on only when posts arrived, so page 1 with posts ends at 2.
            // Exactly 10 posts counts as a full page: 10 sets hasMore true, while 7 or 0 sets it
            // false.
            private void updatePosts(List finalList, int page, BbsListContract.BbsListView view) {
                if (finalList != null && finalList.size() > 0) {
                    view.setPage(page + 1);
                }
                if (finalList != null && finalList.size() == 10) {
                    view.setHasMore(true);
                } else {
                    view.setHasMore(false);
                }

                view.showPosts(posts);

                if (posts != null && posts.size() == 0) {
                    view.setEmptyState(true);
                } else {
                    view.setEmptyState(false);
                }
            }
        });
    }

}
