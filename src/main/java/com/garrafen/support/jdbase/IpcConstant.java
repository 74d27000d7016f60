/*
 * Integer codes shared by the IPC and AIDL code. The first group holds connect results, the second
 * holds the packet types that IpcClient.run() switches on, and the last two hold media commands
 * (100s) and media reports (150s). Values repeat across groups, so a code only has meaning in the
 * field it is read from.
 */
package com.garrafen.support.jdbase;

public class IpcConstant {
	//connect
	public static final int OK = 0;
	public static final int FAIL = -1;
	/**
	 * VERSION has the same value as CONNECT; the two live in different fields.
	 */
	public static final int VERSION = 1;
	
	//local socket
	public static final int CONNECT = 1;
	/**
	 * These are the values compared against IpcPacket.getType().
	 */
	public static final int CONNACK = 2;
	public static final int PUBLISH = 3;
	public static final int PUBACK = 4;
	public static final int PINGREQ = 12;
	public static final int PINGRESP = 13;
	public static final int DISCONNECT = 14;

	/**
	 * Command codes start at 100, so they never collide with the packet types.
	 */
	public static final int MEDIA_GET_METADATA = 100;	// 获取播放信息
	public static final int MEDIA_PLAY = 101;			// 播放
	public static final int MEDIA_PAUSE = 102;			// 暂停
	public static final int MEDIA_NEXT = 103;			// 下一曲
	public static final int MEDIA_PREV = 104;			// 上一曲
	public static final int MEDIA_SEEK = 105;			// 查找播放位置
	public static final int MEDIA_GET_POSITION = 106;	// 获取播放位置
	public static final int MEDIA_SET_VOLUME = 107;		// 设置音量
	public static final int MEDIA_GET_VOLUME = 108;		// 获取音量

	/**
	 * Report codes start at 150, apart from the command range.
	 */
	public static final int MEDIA_REPORT_METADATA = 150;	// 上报播放信息
	public static final int MEDIA_REPORT_PlAY_STATE = 151;	// 上报播放状态
	public static final int MEDIA_REPORT_VOLUME = 152;		// 上报音量
}
