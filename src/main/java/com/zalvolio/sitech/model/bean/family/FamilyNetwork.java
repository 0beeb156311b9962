/*
 * Keeps family members and owners in two static HashMaps keyed by id, shared across all instances
 * and static calls. Each operation reports through a ResultCallback that is invoked synchronously
 * before the method returns. Members get ids from a static counter, while owners are filled only
 * by the constructor, so getFamilyOwners hands back an empty map until an instance exists.
 * Failures call onFailure with null, and successes pass null or the stored map.
 */
package com.zalvolio.sitech.model.bean.family;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

import common.ResultCallback;

/**
 * In-memory stand-in for the family member service.
 */
public class FamilyNetwork {



    @SuppressLint("UseSparseArrays")
    private static Map<Integer, FamilyBean.FamilyMember> members = new HashMap<>();
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, FamilyBean.FamilyMember> owners = new HashMap<>();

    /**
     * Each construction puts ids 55 and 56 again, replacing any entries with those ids and
     * restoring owners that deleteFamilyOwner had removed.
     */
    public FamilyNetwork() {
        FamilyBean.FamilyMember member = new FamilyBean.FamilyMember();
        member.setId(55);
        member.setMemberName("车主");
        member.setMobile("154****4454");
        member.setNickName("兔兔");
        owners.put(55, member);

        FamilyBean.FamilyMember member1 = new FamilyBean.FamilyMember();
        member1.setId(56);
        member1.setMemberName("车主");
        member1.setMobile("154****6413");
        member1.setNickName("狗狗");
        owners.put(56, member1);
    }

    /**
     * Next member id, starting at 5 and never reused, so after adding and then deleting id 5 the
     * next add still gets 6.
     */
    private static int id = 5;

    public static void addFamilyMember(String name, String phone, ResultCallback callback) {
        FamilyBean.FamilyMember member = new FamilyBean.FamilyMember();
        // The nickname appends the id, for example name "Ann" with id 5 gives "Ann5".
        member.setNickName(name + id);
        member.setMemberName(name);
        member.setMobile(phone);
        member.setId(id);
        members.put(id, member);
        id++;
        callback.onSuccess(null);
    }

    public static void deleteFamilyMember(int id, ResultCallback callback) {
        if (members.containsKey(id)) {
            members.remove(id);
            callback.onSuccess(null);
        } else {
            callback.onFailure(null);
        }
    }

    public static void deleteFamilyOwner(int id, ResultCallback callback) {
        if (owners.containsKey(id)) {
            owners.remove(id);
            callback.onSuccess(null);
        } else {
            callback.onFailure(null);
        }
    }

    public static void getFamilyMembers(ResultCallback callback) {
        // Passes the map itself rather than a copy, so any change the callback makes goes straight
        // into the stored members.
        callback.onSuccess(members);
    }

    public static void getFamilyOwners(ResultCallback callback) {
        callback.onSuccess(owners);
    }

    public static void updateFamilyMember(int id, String name, String phone, ResultCallback callback) {
        if (members.containsKey(id)) {
            FamilyBean.FamilyMember member = members.get(id);
            member.setNickName(name + id);
            member.setMemberName(name);
            member.setMobile(phone);
            members.put(id, member);
            callback.onSuccess(null);
        } else {
            callback.onFailure(null);
        }
    }

}
