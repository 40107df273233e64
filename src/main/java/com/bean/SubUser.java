/*
 * One entry of the sub-user permission list, built from the JSON array that
 * FileUtil.getSubUserForDevice fetches.
 */
package com.bean;

// 子用户设备权限: state 8 对讲, 2 录像
public class SubUser {
	private String did;
	private int state;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
