/*
 * Wraps a list of contact entries on top of BaseBean and can produce an independent copy of itself
 * through Java serialization. Each entry is an InviteContactInfo holding identity, contact and
 * display strings for one person, reached through getData.
 */
package com.zalvolio.sitech.model.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.List;

public class LocalContactDataBean extends BaseBean implements Serializable {

    /**
     * Stored by reference; setData does not copy the list, so the caller and this bean share it.
     */
    private List<InviteContactInfo> data;

    /**
     * Writes this bean into an in-memory byte array with ObjectOutputStream and reads it straight
     * back, so the result has its own list and entries instead of sharing them. Every object
     * reached from the fields, including the list and its entries, must be serializable, or
     * writeObject throws NotSerializableException, which surfaces as the declared IOException.
     */
    public LocalContactDataBean deepClone() throws IOException, OptionalDataException, ClassNotFoundException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
        objectOutputStream.writeObject(this);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
        return (LocalContactDataBean) objectInputStream.readObject();
    }

    public List<InviteContactInfo> getData() {
        return this.data;
    }

    public void setData(List<InviteContactInfo> data) {
        this.data = data;
    }

    /**
     * Being a non-static inner class, each entry holds a hidden reference to the
     * LocalContactDataBean that created it, so serializing an entry also writes that outer bean.
     */
    public class InviteContactInfo implements Serializable {

        /**
         * 用户ID
         */
        private String userId;
        /**
         * 手机号码
         */
        private String phone;
        /**
         * 账户昵称
         */
        private String nickName;
        /**
         * 邮箱
         */
        private String mailName;

        /**
         * 用户头像
         */
        private String headImg;

        /**
         * 联系人备注
         */
        private String remark;
        /**
         * 线上邀约状态
         */
        private String followStatus = "";

        /**
         * followStatus is initialised at construction, so unlike the other String fields it reads
         * as non-null on a new entry until a setter replaces it.
         */
        public String getFollowStatus() {
            return this.followStatus;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getMailName() {
            return this.mailName;
        }

        public String getNickName() {
            return this.nickName;
        }

        public String getPhone() {
            return this.phone;
        }

        public String getRemark() {
            return remark;
        }

        public String getUserId() {
            return this.userId;
        }

        public void setFollowStatus(String followStatus) {
            this.followStatus = followStatus;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public void setMailName(String mailName) {
            this.mailName = mailName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }


    }
}
