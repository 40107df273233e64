/*
 * Holds app-wide mutable state as static fields that many screens and threads read and write:
 * server URLs, session and user data, language and region, local folders and feature flags. The
 * strings stay empty until something assigns them.
 */
package com.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.basic.Local;
import com.bean.SubUser;

public class Constants {
	// 服务器地址, 选择国家后赋值
	public static String hostUrl = "";
	public static String TempHostUrl = "";
	public static String IDMhostUrl = "";
	public static String ETShostUrl = "";
	public static String ETS_info = "";

	public static long sessionId = 0L;
	public static String session_Id = "";
	public static String userid = "";
	public static String userName = "";
	public static String userHeadImg = "";
	public static String apikey = "android";

	/**
	 * Read once when the class loads, so a later change of system language is not seen.
	 */
	public static String language = Locale.getDefault().getLanguage();
	public static String language_cn = "简体中文";
	public static int netWakeType = 0;
	public static Local LOCAL = Local.US;

	// 本地路径, 由Fun_My.setFilePath赋值
	public static String ImagePath = "";
	public static String RecordPath = "";
	public static String templatePath = "";
	public static String alarmsnapPath = "";
	public static String temMP4Path = "";
	public static String jniPath = "";

	public static boolean _isOnclickOpened = false;
	public static boolean isOpenTalk = false;
	public static boolean isOpenSound = true;
	// -1 为180度全景设备
	public static int deviceType = 0;
	// 子用户权限列表
	public static List<SubUser> _subUserList = new ArrayList<SubUser>();
}
