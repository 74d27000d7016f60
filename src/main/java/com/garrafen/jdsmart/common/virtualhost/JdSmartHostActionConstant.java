/*
 * Defines the action codes used by the virtual host and local control side. Most are int codes
 * grouped as fetch, search/bind, scene and control operations, plus one String key for fetching
 * the default floor and room.
 */
package com.garrafen.jdsmart.common.virtualhost;

/**
 * 智能虚拟主机/本地控制端，单个Action常量类
 * <p>
 * 域名标识的请以全局大写 ACTION_ 开头
 * <p>
 * 单个命令请以ACTION_XXX 开头，比如ACTION_APP_BIND
 */
public class JdSmartHostActionConstant {

    public static final int ACTION_OTHER_API_SUB_CMD_REFRESH_DEVICE = 201;    //刷新设备状态

    /**
     * This is a String key, unlike every other constant here, so it cannot sit in a switch over
     * the int codes.
     */
    public static final String ACTION_GET_DEFAULT_FLOOR_ROOM_FROM_SYS = "default_floor_room";

    /**
     * 202 and 203 form a request/response pair for data exchanged with the system side.
     */
    public static final int ACTION_REQUEST_DATA_FROM_SYS = 202;
    public static final int ACTION_RESPONSE_DATA_FROM_SYS = 203;
    public static final int ACTION_PLAY_SCENE_MUSIC_FROM_SYS = 204;

    /**
     * The V2 codes are not declared in numeric order: 301, then 311, then 307.
     */
    public static final int ACTION_GET_ALL_DEVICES_V2 = 301;

    public static final int ACTION_CONTROL_DEVICE_V2=311;

    public static final int ACTION_REPORT_DEVICE_STATUS_V2=307;



    //   ====================================================================================
    //     此类是获取类操作
    //   +------------------------------------------------------------------------+
    //   ACTION_GET_XXXX

    /*获取账号*/
    public static final int ACTION_GET_ACCOUNT = 1;

    /*获取所有设备*/
    public static final int ACTION_GET_ALL_DEVICE = 16;

    /*根据类型获取所有设备*/
    public static final int ACTION_GET_ALL_DEVICE_BY_TYPE = 17;

    /*获取所有设备类型*/
    public static final int ACTION_GET_ALL_DEVICE_TYPE = 18;

    /*获取传感器记录*/
    public static final int ACTION_GET_SENSOR_RECORD = 19;

    /*获取设备详情*/
    public static final int ACTION_GET_DEVICE_DETAIL = 23;
    /**
     * 22 is declared after 23. The compiler does not check these ints for clashes, so a new code
     * must be checked against the full list.
     */
    public static final int ACTION_GET_HOST_INFORMATION = 22;

    public static final int ACTION_GET_LOGIN_STATE = 25;

    public static final int ACTION_SET_VOICE_TEXT =60;

    //   ====================================================================================
    //     此类是搜索/绑定类操作
    //   +------------------------------------------------------------------------+

    /*搜索绑定*/
    public static final int ACTION_SEARCH_AND_BIND_DEVICE = 5;

    /*解除绑定*/
    public static final int ACTION_UNBIND_FROM_HOST = 6;


    public static final int ACTION_SELECT_FAMILY = 24;

    /**
     * Login and logout use 2 and 3, next to account fetch at 1, even though they are declared
     * under the bind group.
     */
    public static final int ACTION_LOGIN=2;

    public static final int ACTION_LOGOUT=3;

    /*初始化主机*/
    public static final int ACTION_INIT_HOST = 7;

    /**
     * Scene create, delete and update use 8, 9 and 10. The scene fetch and scene bind codes
     * continue from 11 to 15.
     */
    public static final int ACTION_CREATE_SCENE = 8;
    public static final int ACTION_DELETE_SCENE = 9;
    public static final int ACTION_UPDATE_SCENE = 10;

    /*获取所有场景*/
    public static final int ACTION_GET_SCENES = 11;

    /*添加场景绑定*/
    public static final int ACTION_CREATE_SCENE_BIND = 12;
    /*删除场景绑定*/
    public static final int ACTION_DELETE_SCENE_BIND = 13;
    /*修改场景绑定*/
    public static final int ACTION_UPDATE_SCENE_BIND = 14;
    /*获取场景绑定*/
    public static final int ACTION_GET_SCENE_BIND = 15;

    /*控制场景*/
    public static final int ACTION_CONTROL_SCENE = 21;


    /*控制设备*/
    public static final int ACTION_CONTROL_DEVICE = 20;

}
