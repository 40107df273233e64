/*
 * Holds a device's sid and name, with an integer state that is used only by compareTo.
 */
package com.bean;

// 设备简要信息, 按state升序排序(选中0, 在线1, 离线size+1)
public class BriefInfoBean implements Comparable<BriefInfoBean> {
	private String sid;
	private String name;
	private int state;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int compareTo(BriefInfoBean o) {
		// Comparing rather than subtracting means very large or negative states can't overflow.
		return state < o.state ? -1 : (state == o.state ? 0 : 1);
	}
}
