/*
 * Static setup values shared across the smartlink screens. ip must exceed 3 characters before
 * broadcasting starts, broadcastAddress is the UDP target, DEVICE_NUM is the baseline device count
 * for detecting success, and ADD_SUCCESS is cleared once success is seen.
 */
package com.rendara.prilalix.smartlink;

/**
 * 全局变量
 */
public class ConstantValue {
	public static String userid = "";						//用户ID
	public static String ssid = "";								//WIFI名称
	public static String password = "";						//密码
	public static String ip = "";								//IP地址
	public static String broadcastAddress = "255.255.255.255";
	
	public static int DEVICE_NUM;								//初始化设备数量
	public static boolean ADD_SUCCESS = true;				//判断设备是否添加成功
	
	public static String sid = "";
	public static int alarmEnable = 1;					//是否开启报警
	public static String cameraModel = "";
	public static String cameraVersion = "";
	public static String cameraIP = "";
	public static String cameraMAC = "";
	public static boolean VERSION23 = false;						//设备是否为2.3版本
	public static boolean NEW_VERSION = false;					//设备是否为新版本
}
