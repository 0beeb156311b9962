/*
 * Holds a list of UserBeanV1 entries and converts them into IMUserBean objects for callers.
 */
package com.zalvolio.sitech.model.bean;

import java.util.ArrayList;
import java.util.List;

public class UserInGroupBean extends BaseBean{

    public List<UserBeanV1> data;

    public List<UserBeanV1> getData() {
        return data;
    }

    public void setData(List<UserBeanV1> data) {
        this.data = data;
    }

    /**
     * Builds a new list on each call, with one IMUserBean per entry in the same order, copying the
     * id, nickname, level, avatar and introduction. An empty data list gives an empty result, and
     * null data throws NullPointerException.
     */
    public List<IMUserBean> getIMUsers(){
        List<IMUserBean> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            IMUserBean bean = new IMUserBean();
            UserBeanV1 item = data.get(i);
            bean.setUserId(item.getUserId());
            bean.setUserNickName(item.getNickName());
            bean.setUserLevel(item.getLevel());
            bean.setUserHeadImg(item.getAvatarUrl());
            bean.setUserBrief(item.getIntroduction());
            list.add(bean);
        }
        return list;
    }

}
