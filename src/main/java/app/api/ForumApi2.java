/*
 * Builds ApiRequest objects for forum and id-host endpoints and hands them to BaseApi's send
 * methods, where all status screening and callback delivery happen. Each method picks a host
 * builder and fills parameters by name. It chooses the HTTP verb through the BaseApi method it
 * calls: sendRequest for GET, postWithCallback for POST, deleteRequest for DELETE.
 */
package app.api;

import com.zalvolio.sitech.model.bean.LocalContactBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import request.ApiRequest;
import common.ResultCallback;
import common.StringUtils;

public class ForumApi2 extends BaseApi {



    //获取 腾讯Tls
    public static void queryTencentTls(ResultCallback baseBribery){
        // Parameterless GET on the id host; the raw HttpResult goes to baseBribery.
        ApiRequest request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/tencent/tls"));
        BaseApi.sendRequest(request,baseBribery);
    }

    //获取 网易Tls
    public static void queryNtesTls(ResultCallback baseBribery){
        // Same pattern as queryTencentTls, with a different path on the id host.
        ApiRequest request = new ApiRequest(BaseApi.buildSitechIdUrl("/sitechid/v2/ntes/tls"));
        BaseApi.sendRequest(request,baseBribery);
    }
    
    public static void selectFollowRelationByMailList(List<LocalContactBean> maillist, ResultCallback resultCall) {
        // A null or empty list sends nothing and reports failure straight to resultCall.
        if(maillist!=null&&maillist.size()>0){
            ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/follow/selectFollowRelationByMaillist"));
            JSONArray jsonArray = new JSONArray();
            // Each contact becomes one object with phone and mailName. A JSONException drops only
            // that entry and the loop goes on, so the array can be shorter than the list.
            for(int i=0;i<maillist.size();i++){
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("phone",maillist.get(i).getPhone());
                    obj.put("mailName",maillist.get(i).getMailName());
                    jsonArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The whole array travels as a single parameter, maillist, in the POST.
            request.put("maillist", jsonArray);
            BaseApi.postWithCallback(request,resultCall);
        }else{
            resultCall.onFailure("");
        }
    }

    public static final Integer TYPE_0 =0;
    public static final Integer TYPE_1 =1;
    public static final Integer TYPE_2 =2;
    public static final Integer TYPE_3 =3;
    public static final Integer TYPE_4 =4;
    public static final Integer TYPE_5 =5;
    public static final Integer TYPE_6 =6;

    public static final Integer TYPE_10=10;
    public static final Integer TYPE_11=11;
    public static final Integer TYPE_100=100;

    /**
     *  查询常用电话
     * @param baseBribery
     */
    public static void queryCallCenter(ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/callcenter"));
        BaseApi.sendRequest(request,baseBribery);
    }

    /**
     *  根据用户ID列表查询用户
     * @param baseBribery
     */
    public static void queryUserListByIds(List<String> userIds, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(buildSitechIdUrl("/sitechid/v2/friend/query-user-list"));
        // The list object itself is put under userId, and its encoding is left to ApiRequest.
        request.put("userId",userIds);
        BaseApi.sendRequest(request,baseBribery);
    }


    /**
     *  添加收藏
     * @param collectMsgId
     * @param baseBribery
     */
    public static void addMessageCollect(String collectMsgId, int messageType, String sessionId, long publishTime, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(BaseApi.buildForumUrl("/forum/v1/app/messageCollect/add"));
        request.put("collectMsgId",collectMsgId);
        // Numbers are sent as strings: for example, messageType 2 becomes "2", and publishTime
        // keeps every digit of the long.
        request.put("messageType",String.valueOf(messageType));
        request.put("sessionId",sessionId);
        request.put("publishTime",String.valueOf(publishTime));
        BaseApi.postWithCallback(request,baseBribery);
    }


    /**
     *  取消收藏
     * @param baseBribery
     */
    public static void cancelMessageCollect(String collectMsgId, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(BaseApi.buildForumUrl("/forum/v1/app/messageCollect/cancel"));
        request.put("collectMsgId",collectMsgId);
        BaseApi.postWithCallback(request,baseBribery);
    }

    /**
     *  查询收藏列表
     * @param baseBribery
     */
    public static void queryMessageCollects(int pn, int ps, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(BaseApi.buildForumUrl("/forum/v1/app/messageCollect/query"));
        // pn and ps go out as the strings pageNo and pageSize, with no range check here.
        request.put("pageNo",String.valueOf(pn));
        request.put("pageSize",String.valueOf(ps));
        BaseApi.sendRequest(request,baseBribery);
    }

    /**
     *  人脸识别密码 设置
     * @param password
     * @param resultCallback
     */
    public static void setFacePasswordPost(String password, ResultCallback resultCallback) {
        // Uses the same URL and facePassWord parameter as the next two methods, and only the verb
        // differs. This one is POST, setFacePassword is GET, and setFacePasswordDelete is DELETE.
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/face"));
        request.put("facePassWord",password);
        BaseApi.postWithCallback(request,resultCallback);
    }

    public static void setFacePassword(String password, ResultCallback resultCallback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/face"));
        request.put("facePassWord",password);
        BaseApi.sendRequest(request,resultCallback);
    }

    public static void setFacePasswordDelete(String password, ResultCallback resultCallback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/face"));
        request.put("facePassWord",password);
        // issetParam true selects NetClient.deleteWithParams instead of delete.
        BaseApi.deleteRequest(request,true,resultCallback);
    }

    public static void queryUserFriendsByGroup(String groupId, ResultCallback resultCallback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/follow/getUserFriend"));
        // groupId is left out when StringUtils.isEmpty reports it empty, so the request then
        // carries no groupId at all.
        if (!StringUtils.isEmpty(groupId)) {
            request.put("groupId", groupId);
        }
        BaseApi.sendRequest(request,resultCallback);
    }

    public static void queryFriendByKey(String key, ResultCallback resultCallback) {
        ApiRequest request = new ApiRequest(buildForumUrl("/forum/v1/app/follow/queryFriend"));
        // key is put as selectKey without an emptiness check, unlike groupId in
        // queryUserFriendsByGroup.
        request.put("selectKey", key);
        BaseApi.sendRequest(request,resultCallback);
    }
}
