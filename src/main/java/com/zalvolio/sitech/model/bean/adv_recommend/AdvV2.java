/*
 * Holds one advertisement record as a mutable Serializable bean that combines placement and
 * scheduling data with display data and an optional attached product. Every field is read and
 * written only through plain getters and setters with no validation, so int and long fields read 0
 * and references read null until set.
 */
package com.zalvolio.sitech.model.bean.adv_recommend;

import com.zalvolio.sitech.model.bean.MallProductItemBean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or changing
 * fields here or in AdvCommonV2 makes previously serialized instances fail to deserialize.
 */
public class AdvV2 implements Serializable {
    private int id;
    private String adCode;
    private int floorId;
    /**
     * startAt and endAt are stored exactly as given, and nothing here checks that startAt comes
     * before endAt.
     */
    private long startAt;
    private long endAt;
    private String adName;

    private String adKey;
    /**
     * No ordering by sorts is applied within this class.
     */
    private int sorts;
    private int status;
    private String mediaType;

    private String adLink;
    private int jumpType;
    private int bgColorResId;

    public int getBgColorResId() {
        return bgColorResId;
    }

    public void setBgColorResId(int bgColorResId) {
        this.bgColorResId = bgColorResId;
    }
    /**
     * Serializing an instance whose extraInfo is non-null requires MallProductItemBean to be
     * Serializable too, otherwise writeObject throws NotSerializableException.
     */
    private MallProductItemBean extraInfo;
    private int itemUIType;

    public MallProductItemBean getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(MallProductItemBean extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getItemUIType() {
        return itemUIType;
    }

    public void setItemUIType(int itemUIType) {
        this.itemUIType = itemUIType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public int getSorts() {
        return sorts;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getAdLink() {
        return adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }
}
