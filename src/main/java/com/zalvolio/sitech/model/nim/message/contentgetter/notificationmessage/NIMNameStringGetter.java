/*
 * Builds display names for teams and users shown in notification text. Team names come from a
 * blocking local team query, with 讨论组 as the fallback label. User names are looked up in the local
 * user cache and fetched from the server only when that lookup returns nothing. For that reason,
 * user names reach the caller through OnNameAwarded rather than a return value.
 */
package com.zalvolio.sitech.model.nim.message.contentgetter.notificationmessage;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import common.StringUtils;

public class NIMNameStringGetter {
    /**
     * This is a synchronous lookup; a team not found locally reaches getTeamName(Team) as null and
     * yields 讨论组.
     */
    public static String getTeamName(String teamid) {
        return getTeamName(NIMSDK.getTeamService().queryTeamBlock(teamid));
    }

    /**
     * Title is the team name followed by the member count in full-width brackets, e.g. 讨论组（3）,
     * or the name alone when the team is not found.
     */
    public static String getTeamTitle(String chatId) {
        Team team = NIMSDK.getTeamService().queryTeamBlock(chatId);
        if (team == null) {
            return getTeamName(team);
        }
        return getTeamName(team) + "（" + team.getMemberCount() + "）";
    }

    /**
     * May call onNameAwarded before returning on a local hit, or later from the fetch callback; if
     * the fetch fails it is never called.
     */
    public static void getUserNames(List<String> targets, OnNameAwarded onNameAwarded) {

        List<NimUserInfo> nimUserInfoList = NIMClient.getService(UserService.class)
                .getUserInfoList(targets);
        // Any non-empty local list is used as returned, even if it holds fewer users than targets;
        // only an empty or null list triggers the network fetch.
        if (nimUserInfoList == null || nimUserInfoList.size() == 0) {
            //          本地拿不到则从网络拿
            getNetworkUserName(targets, onNameAwarded);
        } else {
            List<String> names = new ArrayList<>();
            for (NimUserInfo nim : nimUserInfoList) {
                names.add(nim.getName());
            }
            String nameStr = getUserNamesStr(names);
            onNameAwarded.onAwarded(nameStr);
        }


    }


    /**
     * onFailed and onException are empty, so on error the caller's OnNameAwarded never fires.
     */
    private static void getNetworkUserName(List<String> targets, OnNameAwarded onNameAwarded) {
        NIMClient.getService(UserService.class)
                .fetchUserInfo(targets).setCallback(new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> param) {
                List<String> names = new ArrayList<>();
                for (NimUserInfo nim : param) {
                    names.add(nim.getName());
                }
                String nameStr = getUserNamesStr(names);
                onNameAwarded.onAwarded(nameStr);
            }


            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * Joins the names with a full-width comma, e.g. [A, B, C] gives A，B，C; an empty list gives an
     * empty string.
     */
    private static String getUserNamesStr(List<String> names) {
        if (names.size() == 1) {
            return names.get(0);
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                builder.append(names.get(i));
                if (i != names.size() - 1) {
                    builder.append("，");
                }
            }

            return builder.toString();
        }
    }

    /**
     * Only a team literally named 讨论组 takes its label from the "name" key of the extension JSON,
     * e.g. extension {"name":"项目组"} gives 项目组. A null team, an empty team name, or an empty or
     * unparsable extension all give 讨论组, as does an empty name key.
     */
    public static String getTeamName(Team team) {
        if (team == null) {
            return "讨论组";
        }
        if (StringUtils.isNotEmpty(team.getName()) && "讨论组".equals(team.getName())) {
            if (StringUtils.isNotEmpty(team.getExtension())) {
                try {
                    JSONObject object = new JSONObject(team.getExtension());
                    String name = object.optString("name");
                    if (StringUtils.isNotEmpty(name)) {
                        return name;
                    } else {
                        return "讨论组";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "讨论组";
                }
            } else {
                return "讨论组";
            }
        } else {
            if (StringUtils.isNotEmpty(team.getName())) {
                return team.getName();
            } else {
                return "讨论组";
            }
        }
    }


    /**
     * Receives the joined user-name string produced by getUserNames.
     */
    public interface OnNameAwarded {

        void onAwarded(String nameStr);
    }
}
