/*
 * Carries a device's fields as both a Parcelable and a Serializable. It can be built empty, copied
 * from another DeviceParcel or copied from a Device, and the two copy paths go through one private
 * constructor.
 */
package com.bean;

import java.io.Serializable;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceParcel implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	public String sid;
	public String devname;
	public int channels;
	public int channelNo;
	public int isowner;
	public String model;
	public String userid;
	public int online;

	public DeviceParcel() {
	}

	public DeviceParcel(DeviceParcel d) {
		this(d.sid, d.devname, d.channels, d.channelNo, d.isowner, d.model, d.userid, d.online);
	}

	public DeviceParcel(Device d) {
		this(d.getSid(), d.getDevname(), d.getChannels(), d.getChannelNo(), d.getIsowner(), d.getModel(),
				d.getUserid(), d.getOnline());
	}

	private DeviceParcel(String sid, String devname, int channels, int channelNo, int isowner, String model,
			String userid, int online) {
		this.sid = sid;
		this.devname = devname;
		this.channels = channels;
		this.channelNo = channelNo;
		this.isowner = isowner;
		this.model = model;
		this.userid = userid;
		this.online = online;
	}

	public String getDevname() {
		return devname;
	}

	@Override
	public int describeContents() {
		// 0, because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// The write order must match the read order in CREATOR exactly, since a Parcel holds no
		// field names and a mismatch silently shifts values.
		p.writeString(sid);
		p.writeString(devname);
		p.writeInt(channels);
		p.writeInt(channelNo);
		p.writeInt(isowner);
		p.writeString(model);
		p.writeString(userid);
		p.writeInt(online);
	}

	public static final Parcelable.Creator<DeviceParcel> CREATOR = new Parcelable.Creator<DeviceParcel>() {
		@Override
		public DeviceParcel createFromParcel(Parcel p) {
			// Java evaluates arguments left to right, so these reads follow the write order: sid,
			// devname, channels, channelNo, isowner, model, userid, online.
			return new DeviceParcel(p.readString(), p.readString(), p.readInt(), p.readInt(), p.readInt(),
					p.readString(), p.readString(), p.readInt());
		}

		@Override
		public DeviceParcel[] newArray(int size) {
			return new DeviceParcel[size];
		}
	};
}
