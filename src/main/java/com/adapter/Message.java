/*
 * Holds one alarm event as read from the web service's JSON: its time, the device name, the
 * thumbnail and picture URLs, and uuid.
 */
package com.adapter;

import java.io.Serializable;

/** An alarm message of the web service (fastjson bean). evt_time is "yyyy-MM-dd HH:mm:ss.0". */
public class Message implements Serializable {
	/**
	 * Being Serializable lets a Message travel whole in a Bundle; keep this value fixed unless the
	 * fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	public String evt_time;
	public String devicename;
	public String thumb_url;
	public String evt_picture;
	public String uuid;

	public String getEvt_time() {
		return evt_time;
	}

	public void setEvt_time(String evt_time) {
		this.evt_time = evt_time;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public String getEvt_picture() {
		return evt_picture;
	}

	public void setEvt_picture(String evt_picture) {
		this.evt_picture = evt_picture;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
