/*
 * Links userId to relationUserId with a method string and two long timestamps, using only getters
 * and setters. The longs start at 0 and method at null, so an unset id reads as 0. Nothing keeps
 * updateTime at or after createTime.
 */
package com.zalvolio.sitech.model.bean;

public class FamilyRelation{
	
	private long createTime;
	private String method;
	private long relationUserId;
	private long updateTime;
	private long userId;
	
	public long getCreateTime() {
		return createTime;
	}
	public String getMethod() {
		return method;
	}
	public long getRelationUserId() {
		return relationUserId;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public long getUserId() {
		return userId;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public void setRelationUserId(long relationUserId) {
		this.relationUserId = relationUserId;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
}
