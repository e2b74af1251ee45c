/*
 * Event object that pairs an integer type code with an optional fastjson JSONObject payload.
 * Senders pick a code from the nested MsgType constants, and receivers switch on getType, reading
 * getData only for types that carry one. Codes are grouped by range: the 1001 to 1042 block covers
 * general UI, audio and connection events, 21 to 25 cover Bluetooth link state and battery, and
 * 2001 to 2024 cover device, preset, scene and OTA results.
 */
package com.sz.ndspadf.bean;

import com.alibaba.fastjson.JSONObject;

public class MsgEvent {
    private int type;
    /**
     * Null unless set by the two-argument constructor or setData, so receivers must check it
     * before use.
     */
    private JSONObject data;

    /**
     * Leaves type at 0, which matches none of the MsgType codes, until setType is called.
     */
    public MsgEvent() {
    }

    public MsgEvent(int type) {
        this.type = type;
    }

    public MsgEvent(int type, JSONObject data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * usable as switch case labels; each value must stay unique across all groups, or two events
     * could not be told apart.
     */
    public interface MsgType {
        int EQ_TYPE_CHANGE = 1001;
        int EQ_ENABLE_CHANGE = 1002;
        int BFQ_ITEM_CHANGE_TYPE = 1003;
        int BFQ_ITEM_CHANGE_VALUE = 1004;
        int CHART_CHANGE_VALUE = 1005;

        int GENERAL_CHANGE_VALUE = 1006;
        int OUT_CHANGE_VALUE = 1007;
        int OUT_SELECT_ROUTER = 1008;
        int EQ_RESET = 1009;
        int EQ_PSG_MODE_CHANGE = 1010;
        int EQ_INPUT_TYPE_CHANGE = 1011;

        int NDSP_TRANSPARENT_TRANSMISSION = 1012;
        int NDSP_DEV_LINK_SUCCESS = 1013;
        int NDSP_CURRENT_PRESET_CHANGE = 1014;
        int NDSP_DEV_SYS_SET_FACTORY = 1015;
        int NDSP_BLE_CONTROL = 1016;
        int MUSIC_STATE_NOTIFY = 1017;
        int NDSP_AUTH_SUCCESS = 1018;
        int NDSP_AUTH_FAIL = 1019;


        //ble protocol
        int BLE_MUSIC_PLAY = 1020;
        int BLE_MUSIC_STATE = 1021;
        int BLE_MUSIC_CONTROL = 1022;
        int BFQ_ITEM_CHANGE_ENABLE = 1023;
        int REFRESH_SOURCE_MIX_INPUT = 1024;
        int LOCAL_MUSIC_NOTIFY = 1025;
        int BLE_DISCONNECTED_ACTIVE = 1026;
        int REFRESH_UI = 1027;
        int NDSP_REPORT_SWC = 1029;
        int BLE_MUSIC_COMPLETE = 1030;
        int BLE_MUSIC_NEXT = 1031;
        int BLE_MUSIC_PREVIOUS = 1032;
        int UDP_GROUP_CLIENT = 1033;
        int TCP_CONNECT_SUCCESS = 1034;
        int TCP_DIS_CONNECT = 1035;
        int REFRESH_MAIN_VOL = 1036;
        int REFRESH_UDISK_STATE = 1037;
        int HANDLER_BLE_DATA = 1038;
        int EVENT_APP_BACKGROUND = 1039;
        int EVENT_APP_FOREGROUND = 1040;

        int DEVICE_ENCRYPT = 1041;
        int DEV_RESOURCE_LIMIT = 1042;

        //2xxx nds pad

        //bt
        int BLE_CONNECTED = 21;//连接
        int BLE_DISCONNECTED = 22;//未连接
        int BLE_CONNECTING = 23;//连接中
        int BLE_CONNECT_FAIL = 24;//连接失败
        int BLE_BATTERY = 25;//电池电量

        int NDSP_DEV_GET_PROCESS = 2001;
        int NDSP_DEV_LINK_FAIL = 2002;//连接失败
        int NDSP_DEV_UNLINK = 2003;//断开连接
        int NDSP_DEV_GET_PRESET_LIST = 2004;//获取预设列表
        int NDSP_DEV_PRESET_LOAD_SUCCESS = 2005;//预设加载成功
        int NDSP_DEV_PRESET_LOAD_FAIL = 2006;//预设加载失败

        int NDSP_DEV_SCENE_LOAD_SUCCESS = 2007;//场景加载成功
        int NDSP_DEV_SCENE_LOAD_FAIL = 2008;//场景加载失败

        int NDSP_DEV_SCENE_SAVE_SUCCESS = 2009;//场景保存成功
        int NDSP_DEV_SCENE_SAVE_FAIL = 2010;//场景保存失败

        int NDSP_DEV_RSSI = 2011;//信号强度

        int NDSP_REPORT_LIMITER_ACTIVE = 2012;
        int NDSP_AUDIO_OUTPUT_EQCOPY_FAIL = 2013;
        int NDSP_ERROR_MSG = 2014;
        int NDSP_DEV_OTA_PARSE_SUCCESS = 2015;
        int NDSP_DEV_OTA_PARSE_FAIL = 2016;
        int NDSP_DEV_GET_VER_SUCCESS = 2017;
        int NDSP_DEV_OTA_SUCCESS = 2018;
        int NDSP_DEV_OTA_FAIL = 2019;
        int NDSP_DEV_OTA_PERCENT = 2020;
        int NDSP_DEV_OTA_BT_RECONNECT = 2021;
        int NDSP_DEV_BT_DISCONNECT = 2022;
        int NDSP_DEV_PRESET_COPY_SUCCESS = 2023;
        int NDSP_REPORT_SYS_RESET = 2024;
    }
}
