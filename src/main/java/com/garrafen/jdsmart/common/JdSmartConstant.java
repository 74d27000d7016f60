/*
 * Gathers the shared constants of the smart-home bridge: voice platform namespaces and message
 * names, scene JSON extension keys, the service intent action, integer action codes for IPC
 * requests and callbacks, broadcast action strings, voice filter modes and one special result
 * code. The integer codes are plain values, not an enum, so two names can share one number, as
 * several here do, and a receiver sees only the number. JdSmartClient compares result codes
 * against ERROR_SAME_MD5_304 to tell an unchanged cache apart from success and failure.
 */
package com.garrafen.jdsmart.common;

/**
 * 描述 ：常量
 */
public class JdSmartConstant {
    /*
     * 语音平台的相关常量
     */
    public static String NAMESPACE_DISCOVER = "Ais.Iot.Device.Discovery";
    public static String NAME_DISCOVER_REQ = "DiscoveryDevices";
    public static String NAME_DISCOVER_RES = "DiscoveryDevicesResponse";

    public static String NAMESPACE_CONTROL = "Ais.Iot.Device.Control";
    public static String NAME_REPORT_STATE = "ReportState";

    /**
     * A full dotted namespace, unlike NAME_REPORT_STATE above, which is only a message name, so
     * the two strings cannot replace each other.
     */
    public static String NAMESPACE_REPORT_STATE = "Ais.Iot.Device.ReportState";

    /**
     * 场景的扩展 JSON 字段
     */
    public static final String JSON_KEY_SCENE_LAYOUT_POS_INTERNAL_EXTENSION = "layout_pos";
    /**
     * Like layout_pos, this is a plain string key, so renaming it changes which scene JSON field
     * is read or written.
     */
    public static final String JSON_KEY_SCENE_HINT_INTERNAL_EXTENSION = "voice_tts";

    /**
     * 服务的Intent
     */
    public static final String SERVER_ACTION_NAME = "com.garrafen.jdsmart.service.JDSmartService";


//=========================  IPC Server action 相关定义 ================================

    // 获取所有设备
    public static final int ACTION_GET_ALL_DEVICES = 1;
    // 获取所有场景
    public static final int ACTION_GET_ALL_SCENES = 2;
    // 获取场景界面编辑内容
    public static final int ACTION_GET_SCENE_BIND = 3;
    // 获取所有设备details
    public static final int ACTION_GET_ALL_DEVICE_DETAIL = 4;
    // 获取某个设备包含默认设置信息的detail
    public static final int ACTION_GET_DEVICE_DETAIL = 5;
    // 将设备绑定到场景
    public static final int ACTION_ADD_SCENE_BIND = 6;
    // 上报设备状态
    public static final int ACTION_REPORT_DEVICE_STATUS = 7;
    // 获取传感器记录
    public static final int ACTION_GET_SENSOR_RECORD = 8;
    // 控制设备
    public static final int ACTION_CONTROL_DEVICE = 11;
    // 控制场景
    public static final int ACTION_CONTROL_SCENE = 12;
    // 登录
    public static final int ACTION_LOGIN = 13;
    //发送字符串
    public static final int ACTION_RS485_SEND_STRING = 14;
    /**
     * The RS485 codes run in sequence from 14 to 18, with 14 being the string send named just
     * above.
     */
    public static final int ACTION_RS485_SEND_BYTE = 15;//发送单个16进制数据
    public static final int ACTION_RS485_REGISTER_READ = 16;//注册485读取广播
    public static final int ACTION_RS485_WRITE_BYTES = 17;//主动写入一个字节串
    public static final int ACTION_RS485_WRITE_STRING = 18;//主动写入一个字符串
    //获取登录状态
    public static final int ACTION_GET_LOGIN_STATE = 19;
    //播放歌曲
    public static final int ACTION_PLAY_SONG = 21;
    /**
     * Its own code, apart from ACTION_PLAY_SONG (21), so a receiver can tell the two actions apart.
     */
    public static final int ACTION_PLAY_EGLSONG = 20;
    //切换频道
    public static final int ACTION_PLAY_JDCHANNEL = 22;
    //停止播放
    public static final int ACTION_STOP_PLAY = 23;
    //添加场景
    public static final int ACTION_SCENE_ADD = 31;
    //编辑场景
    public static final int ACTION_SCENE_EDIT = 32;
    //获取传感器记录
    public static final int ACTION_SENSOR_RECORD = 33;

    /**
     * Same value as ACTION_SCENE_ADD (31), so a handler switching on the number cannot tell which
     * of the two names a sender used; the pairs at 32 and 33 below behave the same way.
     */
    public static final int ACTION_JDSMART_SCENE_ADD = 31;

    public static final int ACTION_JDSMART_SCENE_EDIT = 32;

    /**
     * Equal to ACTION_SENSOR_RECORD (33), while ACTION_GET_SENSOR_RECORD uses 8, so two different
     * numbers exist for sensor-record requests.
     */
    public static final int ACTION_JDSMART_SENSOR_RECORD = 33;

    /**
     * Codes 41 to 48 continue after 33 without colliding with any earlier value.
     */
    public static final int ACTION_REGISTER_LISTENER = 41;

    public static final int ACTION_UNREGISTER_LISTENER = 42;

    public static final int ACTION_GET_HOST_INFORMATION = 43;

    public static final int ACTION_GET_ACCOUNT = 44;

    /**
     * The RS485 read callback sits at 45, apart from ACTION_RS485_REGISTER_READ (16), which
     * registers for reads.
     */
    public static final int ACTION_CALLBACK_RS485_READ  = 45;

    public static final int ACTION_LOGOUT = 46;
    public static final int ACTION_LOGINFO = 47;
    public static final int ACTION_REGISTER = 48;

    /**
     * 请求1.0 全屋重新分享
     */
    public static final int ACTION_REFRESH_DEVICE = 201;

    /**
     * 请求2.0 获取列表信息
     */
    public static final int ACTION_GET_ALL_DEVICES_V2 = 301;

    /**
     * 请求2.0 执行设备操作
     */
    public static final int ACTION_CONTROL_DEVICE_V2 = 311;

    /**
     * 请求2.0 上报设备状态
     */
    public static final int ACTION_REPORT_DEVICE_STATUS_V2 = 307;

    /**
     * 上报所有设备的准备状态
     *
     */
    public static final int ACTION_REPORT_ALL_DEVICES_READY = 1064;

    /**
     * 上报所有场景的准备状态
     *
     */
    public static final int ACTION_REPORT_ALL_SCENES_READY = 1065;

    /**
     * 获取前端缓存的设备信息
     *
     */
    public static final int ACTION_GET_CACHE_DEVICES_INFO = 1066;


    /**
     * 自定义发送一个字符串
     */
    public static final int ACTION_SEND_STRING = 401;


    /**
     * 自定义callback信息
     */
    public static final int ACTION_CALLBACK_READ = 402;


    //=========================  IPC Server action 相关定义 ================================

    /**
     * IPC Server 请求
     */
    public static final int ACTION_SHARE_RESULT = 49;

    /**
     * 全屋数据更新
     */
    public static final int ACTION_ALL_DEVICE_INFO_CHANGE = 50;

    /**
     * 场景编辑数据变更
     */
    public static final int ACTION_SCENE_MUSIC_EDIT = 51;

    /**
     * 设置语义化文本
     */
    public static final int ACTION_SET_VOICE_TEXT = 60;
    /**
     * Codes 60 to 79 are each used exactly once, so a new action in this block needs a value
     * outside that run.
     */
    public static final int ACTION_CB_VOICE_TEXT = 61;

    public static final int ACTION_SCENE_NAME_CHANGE = 62;
    public static final int ACTION_DEVICE_NAME_CHANGE = 63;

    /**
     * Udp控制音乐SDK写入
     */
    public static final int ACTION_UDP_MUSIC_READ = 64;
    /**
     * The UDP trio of read at 64, byte write at 65 and string write at 66 mirrors the RS485 trio
     * at 16, 17 and 18.
     */
    public static final int ACTION_UDP_MUSIC_WRITE_BYTES = 65;
    public static final int ACTION_UDP_MUSIC_WRITE_STRING = 66;

    /**
     * 播放tts内容
     */
    public static final int ACTION_CUSTOM_SMART_PLAY_TTS = 67;

    public static final int ACTION_QUIT_SHARE = 68;

    public static final int ACTION_SET_LOCAL_SCENE = 69;

    public static final int ACTION_GET_ALL_RAW_DEVICES = 70;

    /**
     * Editor device data has a get at 71 and a set at 72, and RS485 editor data mirrors this at 76
     * and 77, while editor scenes have only a set code at 75.
     */
    public static final int ACTION_GET_ALL_EDITOR_DEVICES = 71;

    public static final int ACTION_SET_ALL_EDITOR_DEVICES = 72;

    /**
     * 获取小京鱼在线信息
     */
    public static final int ACTION_GET_SMART_INFO = 73;

    public static final int ACTION_GET_ALL_RAW_SCENES = 74;

    public static final int ACTION_SET_EDITOR_SCENE = 75;

    public static final int ACTION_GET_EDITOR_485 = 76;

    public static final int ACTION_SET_EDITOR_485 = 77;

    public static final int ACTION_SWITCH_HOST = 78;

    /**
     * Values 80 to 89 are unused, so the static-host import at 90 starts its own group.
     */
    public static final int ACTION_SELECT_FAMILY = 79;

    /**
     * 静态寻址配置数据
     */
    public static final int ACTION_IMPORT_STATICHOST_CONFIG_V1 = 90;

    //=========================  IPC Server action 相关定义 ================================

    /**
     * IPC Client 状态改变的回调
     */
    public static final int ACTION_LOGIN_STATE_CHANGE = 100;
    /**
     * Shares the 100-range client callback block with the login state change and the
     * favorite-scene setting.
     */
    public static final int ACTION_RESET_DATA = 101;

    /**
     * 设置常用场景
     */
    public static final int ACTION_SET_FAVORITE_SCENE = 102;

    /**
     * A string sub-command rather than an integer action, so it travels as text and is never
     * matched against the numeric codes.
     */
    public static final String ACTION_OTHER_API_SUB_CMD_REFRESH_DEVICE = "extend_api_refresh_device";

    /**
     * Intent action strings, unlike the IPC integers above, are matched by their exact text.
     */
    public static final String ACTION_GARRAFEN_GOTO_CAMERA = "com.garrafen.action.goto.camera";
    /**
     * Intent extra key holding the camera id for ACTION_GARRAFEN_GOTO_CAMERA.
     */
    public static final String EXTRA_STRING_FOR_GARRAFEN_GOTO_CAMERA = "camera_id";

    /**
     * No extra key is defined for this action, unlike ACTION_GARRAFEN_GOTO_CAMERA, which pairs
     * with camera_id.
     */
    public static final String ACTION_GARRAFEN_GOTO_CAT_CAMERA = "com.garrafen.action.goto.cat.camera";

    public static final String FILTER_VOICE_MODE_ALL = "all";
    public static final String FILTER_VOICE_MODE_CONTROL = "control";
    /**
     * The none mode is the empty string, not null, so an equals comparison against it treats a
     * null filter as a different value.
     */
    public static final String FILTER_VOICE_MODE_NONE = "";

    // 特殊错误码
    public static final int ERROR_SAME_MD5_304 = 304;

}
