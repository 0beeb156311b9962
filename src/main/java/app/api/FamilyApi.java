/*
 * Wraps the family endpoints. Each method builds a URL with BaseApi.buildSitechIdUrl, formats the
 * id into any %s slot, adds parameters and passes the request to a BaseApi helper with the
 * caller's callback. Owner-side and member-side actions use separate paths, /family and
 * /family/member. The helper's HTTP verb decides whether a path reads, adds, updates or deletes.
 */
package app.api;

import common.ResultCallback;
import request.ApiRequest;

public class FamilyApi {


    /**
     * Sent as DELETE: the owner removes the member. Shares the /family/{id} path with
     * updateFamilyMember. A member leaves an owner's family through the DELETE of
     * /family/member/{id}.
     */
    public static void getFamilyMember(String memberId, ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format(BaseApi.buildSitechIdUrl(  "/sitechid/v2/family/%s"), memberId));
        BaseApi.deleteWithCallback(request, callback);
    }

    public static void getFamilyMemberDetail(String memberId, ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format(BaseApi.buildSitechIdUrl(  "/sitechid/v2/family/member/%s"), memberId));
        BaseApi.deleteWithCallback(request, callback);
    }

    /**
     * getFamily and getFamilyMembers read the owner-side and member-side views with plain sends
     * and no parameters.
     */
    public static void getFamily(ResultCallback callback) {
        ApiRequest request = new ApiRequest(BaseApi.buildSitechIdUrl(  "/sitechid/v2/family"));
        BaseApi.sendRequest(request, callback);
    }

    public static void getFamilyMembers(ResultCallback callback) {
        ApiRequest request = new ApiRequest(BaseApi.buildSitechIdUrl(  "/sitechid/v2/family/member"));
        BaseApi.sendRequest(request, callback);
    }

    /**
     * Posts to the same /family path that getFamily reads, with memberName and mobile describing
     * the new member.
     */
    public static void addFamilyMember(String nickName, String phone, ResultCallback callback) {
        ApiRequest request = new ApiRequest(BaseApi.buildSitechIdUrl(  "/sitechid/v2/family"));
        request.put("memberName", nickName);
        request.put("mobile", phone);
        BaseApi.postWithCallback(request, callback);
    }

    /**
     * Uses the same body keys as addFamilyMember, but uploads them to /family/{id} to change an
     * existing member.
     */
    public static void updateFamilyMember(String id, String nickName, String phone, ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format(BaseApi.buildSitechIdUrl(  "/sitechid/v2/family/%s"), id));
        request.put("memberName", nickName);
        request.put("mobile", phone);
        BaseApi.uploadWithCallback(request, callback);
    }
}
