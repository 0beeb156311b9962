package com.zalvolio.im;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the custom notifications of the IM kit (a team call invitation) and holds whether they are
 * enabled.
 */
public class ImNotifier {
    private static final ImNotifier INSTANCE = new ImNotifier();
    private boolean enabled;

    public static ImNotifier getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The invitation sent to each invited member: the call room, the team, the invited accounts and
     * the team name, as JSON.
     */
    public String buildTeamCallContent(String roomName, String teamId, List<String> accounts, String teamName) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", "teamAVChat");
            json.put("room", roomName);
            json.put("teamId", teamId);
            json.put("members", new JSONArray(accounts));
            json.put("teamName", teamName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
