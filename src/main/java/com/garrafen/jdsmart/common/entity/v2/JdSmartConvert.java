/*
 * Translates smart-home devices between two shapes: JdSmartDevice, keyed by numeric type codes and
 * carrying a JdSmartCtrlCmd, and JdSmartDeviceV2, keyed by type names with action lists,
 * attributes and named properties. toDevType and toDevTypeV2 swap the type keys, while
 * attrValueToOrder and orderToAttrValue swap attribute values and per-type order strings.
 * toJdSmartDeviceV2 fills properties from ctrlCmdToProperties when the device has none, decoding
 * the command's values and its groupData JSON. For incoming control, addCtrlReqExtension writes a
 * light's current property values into extension1 to extension4, the same fields ctrlReqToCmd
 * copies into command values. Every member is static, and TAG is the only field.
 */
package com.garrafen.jdsmart.common.entity.v2;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrafen.jdsmart.common.entity.JdSmartCtrlCmd;
import com.garrafen.jdsmart.common.entity.JdSmartDevice;
import com.garrafen.jdsmart.common.entity.JdSmartDeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONTokener;

public class JdSmartConvert {
    /**
     * Log tag for the Log.d calls on multi-function sensor entries and on the action list built in
     * toJdSmartDeviceV2.
     */
    private static final String TAG = "JdSmartConvert";

    /**
     * Decodes a command into V2 properties for one device type. A null cmd yields an empty list.
     * devType must be a decimal integer string, because Integer.parseInt throws
     * NumberFormatException, uncaught here, on null or other text. devSubType is parsed only for
     * type 1, and only when it is non-empty and groupData held a JSON object. Types with no case
     * below, such as 4 or 8, return an empty list. Properties are appended in a fixed order per
     * type, and a value read from groupData is null when its key is missing.
     */
    public static List<JdSmartProperty> ctrlCmdToProperties(JdSmartCtrlCmd cmd, String devType, String devSubType){
        List<JdSmartProperty> proList = new ArrayList<>();
        if(cmd == null){
            return proList;
        }
        // Every command field is turned from null into "" so the equals checks below never throw.
        // A missing value1 therefore reads as not "0" and gives powerstate "off", and missing
        // values become "" properties rather than null ones.
        String order = cmd.getOrder() == null ? "" : cmd.getOrder();
        String value1 = cmd.getValue1() == null ? "" : cmd.getValue1();
        String value2 = cmd.getValue2() == null ? "" : cmd.getValue2();
        String value3 = cmd.getValue3() == null ? "" : cmd.getValue3();
        String value4 = cmd.getValue4() == null ? "" : cmd.getValue4();
        String groupData = cmd.getGroupData() == null ? "" : cmd.getGroupData();
        int type = Integer.parseInt(devType);
        JSONObject dataObj = null;
        JSONArray dataArr = null;
        // groupData is parsed at most once, and only the branches that read dataObj or dataArr use
        // it. When it is empty both holders stay null, and those branches add only their
        // value-based properties.
        if(!TextUtils.isEmpty(groupData)){
            try {
                // org.json's tokener reads just the first JSON value to tell an array from an
                // object, and fastjson then parses the whole string into the matching type. For
                // "[{...}]" dataArr is set, for "{...}" dataObj is set, and for a number or an
                // unquoted word neither is set.
                Object json = new JSONTokener(groupData).nextValue();
                if (json instanceof org.json.JSONArray) {
                    dataArr = JSONObject.parseArray(groupData);
                }else if(json instanceof org.json.JSONObject){
                    dataObj = JSONObject.parseObject(groupData);
                }
            } catch (JSONException e) {
                // Only org.json's JSONException is caught here. Printing it leaves both holders
                // null, and conversion goes on with value-based properties. Exceptions thrown by
                // the fastjson parse calls are not caught by this block.
                e.printStackTrace();
            }
        }
        JdSmartProperty prop;
        // Numeric codes follow toDevTypeV2: 3 outlet, 27 switch, 7 dimmer, 2 curtain, 1 light, 9
        // thermostat, 6 airpurifier, 5 aircondition, 28 freshair, 29 floorheating, 30 hanger, 31
        // roboticvacuum, and 101 to 113 the sensor kinds.
        switch (type){
            case 3:
            case 27:
                // value1 "0" maps to "on", and any other text, "" included, maps to "off"; for
                // example value1 "1" gives powerstate "off". Every powered branch repeats this
                // rule except thermostat, which reads order instead.
                if(value1.equals("0")){
                    prop = new JdSmartProperty("powerstate","on");
                }else{
                    prop = new JdSmartProperty("powerstate","off");
                }
                proList.add(prop);
                // Multi-way switch names and states are passed through as the raw strings stored
                // under switchNames and switchValues. A key that is missing or empty adds no
                // property, so a plain outlet yields powerstate alone.
                if(dataObj != null){
                    String mwNames = dataObj.getString("switchNames");
                    if(!TextUtils.isEmpty(mwNames)) {
                        JdSmartProperty prop1 = new JdSmartProperty("powerMultiwayName", mwNames);
                        proList.add(prop1);
                    }
                    String mwValues = dataObj.getString("switchValues");
                    if(!TextUtils.isEmpty(mwValues)) {
                        JdSmartProperty prop1 = new JdSmartProperty("powerMultiwayState", mwValues);
                        proList.add(prop1);
                    }
                }
                break;
            case 7:
                if(value1.equals("0")){
                    prop = new JdSmartProperty("powerstate","on");
                }else{
                    prop = new JdSmartProperty("powerstate","off");
                }
                proList.add(prop);
                // Brightness comes from value2, the same slot ctrlReqToCmd fills for dimmer
                // SetBrightness, and is copied as is, "" included.
                prop = new JdSmartProperty("brightness",value2);
                proList.add(prop);
                break;
            case 2:
                // A curtain reports only its position, copied from value1. ctrlReqToCmd writes
                // "100" there for Open and "0" for Close.
                prop = new JdSmartProperty("percent",value1);
                proList.add(prop);
                break;
            case 1:
                if(value1.equals("0")){
                    prop = new JdSmartProperty("powerstate","on");
                }else{
                    prop = new JdSmartProperty("powerstate","off");
                }
                proList.add(prop);
                // Sub-type codes follow toDevTypeV2: 100002 rgb, 100003 cw, 100004 illumination,
                // and 100005 kept as its digits. A non-numeric devSubType throws
                // NumberFormatException. Any other sub-type, or the absence of a groupData object,
                // leaves the light with powerstate only.
                if(!TextUtils.isEmpty(devSubType) && dataObj != null){
                    switch (Integer.parseInt(devSubType)){
                        case 100002:
                            String lampMode = dataObj.getString("COLOR_LAMP_MODE");
                            // The lamp mode order becomes a V2 value through orderToAttrValue(1,
                            // ...). COLOR_LAMP_MODE_RGB gives singlecolor, COLOR_LAMP_MODE_FLASH
                            // gives discolor and COLOR_LAMP_MODE_CW gives cw, while a missing or
                            // unknown mode gives "".
                            prop = new JdSmartProperty("mode",orderToAttrValue(type,lampMode));
                            proList.add(prop);
                            String lumi = dataObj.getString("COLOR_LAMP_RGB_BRIGHT");
                            prop = new JdSmartProperty("brightness",lumi);
                            proList.add(prop);
                            String color = dataObj.getString("COLOR_LAMP_RGB_VALUE");
                            prop = new JdSmartProperty("color",color);
                            proList.add(prop);
                            String sat = dataObj.getString("COLOR_LAMP_RGB_SATURATION");
                            prop = new JdSmartProperty("saturation",sat);
                            proList.add(prop);
                            break;
                        // A cw lamp has no mode property. It reports only colorTemperature and
                        // cwBrightness, the property names addCtrlReqExtension reads back when
                        // building a CW request.
                        case 100003:
                            String colorTem = dataObj.getString("COLOR_LAMP_CW_VALUE");
                            prop = new JdSmartProperty("colorTemperature",colorTem);
                            proList.add(prop);
                            String cwLumi = dataObj.getString("COLOR_LAMP_CW_BRIGHT");
                            prop = new JdSmartProperty("cwBrightness",cwLumi);
                            proList.add(prop);
                            break;
                        // These two sub-types report the union of the rgb and cw fields: six
                        // properties after powerstate, in the order mode, saturation, color,
                        // brightness, colorTemperature, cwBrightness.
                        case 100004:
                        case 100005:
                            String mode = dataObj.getString("COLOR_LAMP_MODE");
                            prop = new JdSmartProperty("mode",orderToAttrValue(type,mode));
                            proList.add(prop);
                            String saturation = dataObj.getString("COLOR_LAMP_RGB_SATURATION");
                            prop = new JdSmartProperty("saturation",saturation);
                            proList.add(prop);
                            String rgb = dataObj.getString("COLOR_LAMP_RGB_VALUE");
                            prop = new JdSmartProperty("color",rgb);
                            proList.add(prop);
                            String brightness = dataObj.getString("COLOR_LAMP_RGB_BRIGHT");
                            prop = new JdSmartProperty("brightness",brightness);
                            proList.add(prop);
                            String colorTemp = dataObj.getString("COLOR_LAMP_CW_VALUE");
                            prop = new JdSmartProperty("colorTemperature",colorTemp);
                            proList.add(prop);
                            String lightness = dataObj.getString("COLOR_LAMP_CW_BRIGHT");
                            prop = new JdSmartProperty("cwBrightness",lightness);
                            proList.add(prop);
                            break;
                    }
                }
                break;
            // Per toDevTypeV2 these codes are television, STB, waterheater, camera, projector,
            // pullfan, fan, manipulator, cateye and dimmernobrightness. Each of them reports
            // powerstate only.
            case 11:
            case 12:
            case 18:
            case 19:
            case 21:
            case 22:
            case 25:
            case 26:
            case 33:
            case 34:
                if(value1.equals("0")){
                    prop = new JdSmartProperty("powerstate","on");
                }else{
                    prop = new JdSmartProperty("powerstate","off");
                }
                proList.add(prop);
                break;
            case 9:
                // The thermostat takes power from order rather than value1. Only "close" gives
                // "off", so "open", "" or any other order gives "on", and value1 then holds the
                // temperature.
                if(order.equals("close")){
                    prop = new JdSmartProperty("powerstate","off");
                }else{
                    prop = new JdSmartProperty("powerstate","on");
                }
                proList.add(prop);
                prop = new JdSmartProperty("temperature",value1);
                proList.add(prop);
                break;
            case 6:
                if(value1.equals("0")){
                    prop = new JdSmartProperty("powerstate","on");
                }else{
                    prop = new JdSmartProperty("powerstate","off");
                }
                proList.add(prop);
                if(dataObj != null){
                    // Mode and wind speed share orderToAttrValue's type 6 table.
                    // AIRPURIFIER_ORDER_WIND_MID gives medium and AIRPURIFIER_ORDER_MODE_SLEEP
                    // gives sleep, while any order outside the table gives "". The remaining
                    // readings are copied without change.
                    String mode = dataObj.getString("AIRPURIFIER_STATUS_MODE");
                    prop = new JdSmartProperty("mode",orderToAttrValue(type,mode));
                    proList.add(prop);
                    String windSpeed = dataObj.getString("AIRPURIFIER_STATUS_WIND");
                    prop = new JdSmartProperty("windspeed",orderToAttrValue(type,windSpeed));
                    proList.add(prop);
                    String pm2_5 = dataObj.getString("AIRPURIFIER_STATUS_PM25");
                    prop = new JdSmartProperty("pm25",pm2_5);
                    proList.add(prop);
                    String temperature = dataObj.getString("AIRPURIFIER_STATUS_TEMP");
                    prop = new JdSmartProperty("temperature",temperature);
                    proList.add(prop);
                    String humidity = dataObj.getString("AIRPURIFIER_STATUS_HUMIDITY");
                    prop = new JdSmartProperty("humidity",humidity);
                    proList.add(prop);
                    String aqi = dataObj.getString("AIRPURIFIER_STATUS_AQI");
                    prop = new JdSmartProperty("airQuality",aqi);
                    proList.add(prop);
                }
                break;
            case 5:
                if(value1.equals("0")){
                    prop = new JdSmartProperty("powerstate","on");
                }else{
                    prop = new JdSmartProperty("powerstate","off");
                }
                proList.add(prop);
                if(dataObj != null){
                    // The air conditioner's group keys hold lower-case orders such as cooling or
                    // middle_wind, which the type 5 table turns into cold and medium. These keys
                    // are the same names ctrlReqToCmd sends in value1 for SetMode, SetWindSpeed
                    // and SetWindDirection.
                    String mode = dataObj.getString("air_condition_mode_level");
                    prop = new JdSmartProperty("mode",orderToAttrValue(type,mode));
                    proList.add(prop);
                    String temperature = dataObj.getString("temperature");
                    prop = new JdSmartProperty("temperature",temperature);
                    proList.add(prop);
                    String windSpeed = dataObj.getString("air_condition_wind_rate_level");
                    prop = new JdSmartProperty("windspeed",orderToAttrValue(type,windSpeed));
                    proList.add(prop);
                    String windDirection = dataObj.getString("air_condition_wind_direction_level");
                    prop = new JdSmartProperty("windDirection",orderToAttrValue(type,windDirection));
                    proList.add(prop);
                }
                break;
            case 101:
                // In each sensor branch from 101 to 112, value1 carries the main reading and
                // value4 is reported as electricityCapacity. Branch 113 is the one sensor branch
                // without electricityCapacity.
                prop = new JdSmartProperty("temperature",value1);
                proList.add(prop);
                prop = new JdSmartProperty("electricityCapacity",value4);
                proList.add(prop);
                break;
            case 102:
            case 103:
            case 104:
            case 105:
                // Alarm sensors report "normal" only when value1 is exactly "0"; "1", "" and any
                // other text give "alarm".
                prop = new JdSmartProperty("alarm",value1.equals("0") ? "normal" : "alarm");
                proList.add(prop);
                prop = new JdSmartProperty("electricityCapacity",value4);
                proList.add(prop);
                break;
            case 106:
                prop = new JdSmartProperty("humidity",value1);
                proList.add(prop);
                prop = new JdSmartProperty("electricityCapacity",value4);
                proList.add(prop);
                break;
            case 107:
                prop = new JdSmartProperty("temperature",value1);
                proList.add(prop);
                // The combined sensor takes temperature from value1 and humidity from value2,
                // giving two readings plus electricityCapacity.
                prop = new JdSmartProperty("humidity",value2);
                proList.add(prop);
                prop = new JdSmartProperty("electricityCapacity",value4);
                proList.add(prop);
                break;
            case 109:
            case 110:
            case 111:
                prop = new JdSmartProperty("alarm",value1.equals("0") ? "normal" : "alarm");
                proList.add(prop);
                prop = new JdSmartProperty("electricityCapacity",value4);
                proList.add(prop);
                break;
            case 108:
                prop = new JdSmartProperty("co2",value1);
                proList.add(prop);
                prop = new JdSmartProperty("electricityCapacity",value4);
                proList.add(prop);
                break;
            case 112:
                prop = new JdSmartProperty("pm25",value1);
                proList.add(prop);
                prop = new JdSmartProperty("electricityCapacity",value4);
                proList.add(prop);
                break;
            case 113:
                prop = new JdSmartProperty("alarm",value1.equals("0") ? "normal" : "alarm");
                proList.add(prop);
                // The multi-function sensor needs groupData to be a JSON array, and each element
                // must be a JSON object or the cast throws ClassCastException. With 12 elements,
                // indexes 0 to 9 become mul_func_1 to mul_func_10 and the last two are only
                // logged.
                if(dataArr != null){
                    for(int i = 0; i < dataArr.size(); i++){
                        JSONObject json = (JSONObject) dataArr.get(i);
                        Log.d(TAG, "name:" + json.getString("name"));
                        Log.d(TAG, "key:" + json.getString("key"));
                        //only the first ten functions become properties
                        if(i < 10){
                            // Property names are 1-based while the loop index is 0-based. Each
                            // value is the whole element serialized again with toJSONString, not a
                            // single field of it.
                            prop = new JdSmartProperty("mul_func_" + (i + 1), json.toJSONString());
                            proList.add(prop);
                        }
                    }
                }
                break;
            case 29:
                if(value1.equals("0")){
                    prop = new JdSmartProperty("powerstate","on");
                }else{
                    prop = new JdSmartProperty("powerstate","off");
                }
                proList.add(prop);
                if(dataObj != null){
                    String mode = dataObj.getString("FLOOR_HEATING_STATUS_MODE");
                    // Unlike the other branches, mode is added only when the group data holds a
                    // non-empty mode. Temperature is added even when its key is missing, with a
                    // null value.
                    if(!TextUtils.isEmpty(mode)){
                        prop = new JdSmartProperty("mode",orderToAttrValue(type,mode));
                        proList.add(prop);
                    }
                    String temperature = dataObj.getString("FLOOR_HEATING_STATUS_TEMP");
                    prop = new JdSmartProperty("temperature",temperature);
                    proList.add(prop);
                }
                break;
            case 28:
                if(value1.equals("0")){
                    prop = new JdSmartProperty("powerstate","on");
                }else{
                    prop = new JdSmartProperty("powerstate","off");
                }
                proList.add(prop);
                if(dataObj != null){
                    // Wind and mode both go through the type 28 table, so FRESH_AIR_ORDER_WIND_LOW
                    // becomes low and FRESH_AIR_ORDER_MODE_AUTO becomes auto. An order outside
                    // that table becomes "".
                    String windSpeed = dataObj.getString("FRESH_AIR_STATUS_WIND");
                    prop = new JdSmartProperty("windspeed",orderToAttrValue(type,windSpeed));
                    proList.add(prop);
                    String mode = dataObj.getString("FRESH_AIR_STATUS_MODE");
                    prop = new JdSmartProperty("mode",orderToAttrValue(type,mode));
                    proList.add(prop);
                }
                break;
            case 30:
                if(value1.equals("0")){
                    prop = new JdSmartProperty("powerstate","on");
                }else{
                    prop = new JdSmartProperty("powerstate","off");
                }
                proList.add(prop);
                if(dataObj != null){
                    // Each hanger feature is reported only when its status equals the matching _ON
                    // or _OFF text, the same value1 strings ctrlReqToCmd sends for OpenFunction
                    // and CloseFunction. Any other status drops that property, so the list can
                    // hold powerstate alone.
                    String desinfectionStatus = dataObj.getString("CLOTHES_HANGER_DESINFECTION");
                    String heatStatus = dataObj.getString("CLOTHES_HANGER_HEAT");
                    String lightStatus = dataObj.getString("CLOTHES_HANGER_LIGHT");
                    String windStatus = dataObj.getString("CLOTHES_HANGER_WIND");
                    if("CLOTHES_HANGER_DESINFECTION_ON".equals(desinfectionStatus)){
                        prop = new JdSmartProperty("disinfect","on");
                        proList.add(prop);
                    }else if("CLOTHES_HANGER_DESINFECTION_OFF".equals(desinfectionStatus)){
                        prop = new JdSmartProperty("disinfect","off");
                        proList.add(prop);
                    }
                    if("CLOTHES_HANGER_HEAT_ON".equals(heatStatus)){
                        prop = new JdSmartProperty("ovendry","on");
                        proList.add(prop);
                    }else if("CLOTHES_HANGER_HEAT_OFF".equals(heatStatus)){
                        prop = new JdSmartProperty("ovendry","off");
                        proList.add(prop);
                    }
                    if("CLOTHES_HANGER_LIGHT_ON".equals(lightStatus)){
                        prop = new JdSmartProperty("light","on");
                        proList.add(prop);
                    }else if("CLOTHES_HANGER_LIGHT_OFF".equals(lightStatus)){
                        prop = new JdSmartProperty("light","off");
                        proList.add(prop);
                    }
                    if("CLOTHES_HANGER_WIND_ON".equals(windStatus)){
                        prop = new JdSmartProperty("airdry","on");
                        proList.add(prop);
                    }else if("CLOTHES_HANGER_WIND_OFF".equals(windStatus)){
                        prop = new JdSmartProperty("airdry","off");
                        proList.add(prop);
                    }
                }
                break;
            case 31:
                if(value1.equals("0")){
                    prop = new JdSmartProperty("powerstate","on");
                }else{
                    prop = new JdSmartProperty("powerstate","off");
                }
                proList.add(prop);
                // The sweep status is null-guarded here because the comparisons below run whether
                // or not group data exists. With the constant on the left of equals, a null status
                // matches neither branch and no sweep property is added.
                String sweepStatus = dataObj != null ? dataObj.getString("SWEEPER_MACHINE_STATUS_SWEEP") : null;
                if("SWEEPER_MACHINE_ORDER_SWEEP_ON".equals(sweepStatus)){
                    prop = new JdSmartProperty("sweep","on");
                    proList.add(prop);
                }else if("SWEEPER_MACHINE_ORDER_SWEEP_OFF".equals(sweepStatus)){
                    prop = new JdSmartProperty("sweep","off");
                    proList.add(prop);
                }
                // Mode is mapped through the type 31 table, so SWEEPER_MODE_FORCE gives powerful.
                // Unlike sweep, mode is added even when it is unmapped, as "".
                if(dataObj != null){
                    String roboticVacuumStatus = dataObj.getString("SWEEPER_MACHINE_STATUS");
                    prop = new JdSmartProperty("mode",orderToAttrValue(type,roboticVacuumStatus));
                    proList.add(prop);
                }
                break;
        }
        return proList;
    }
    /**
     * Merges new property values into a copy of oldPros without modifying either input. Each old
     * entry whose name matches a new entry is removed, and the first such new entry is appended at
     * the end, so replaced entries move behind unchanged ones. New entries with no matching old
     * name are not added. Example: old [powerstate=on, brightness=10] and new [brightness=50,
     * color=red] give [powerstate=on, brightness=50]. getName().equals is called on each new
     * entry, so new names must be non-null.
     */
    public static List<JdSmartProperty> updateProperty(List<JdSmartProperty> oldPros,List<JdSmartProperty> newPros){
        List<JdSmartProperty> proList = new ArrayList<>(oldPros);
        for(JdSmartProperty oProp:oldPros){
            for(JdSmartProperty nProp:newPros){
                if(nProp.getName().equals(oProp.getName())){
                    // remove(Object) drops the first element equal to oProp, so when oldPros holds
                    // equal duplicates, each outer pass removes one of them.
                    proList.remove(oProp);
                    proList.add(nProp);
                    // Stops at the first matching new entry, so a later new entry with the same
                    // name is ignored.
                    break;
                }
            }
        }
        return proList;
    }
    /**
     * Builds the numeric-type device from a V2 one, and each V2 label fills two fields. The name
     * goes into both name fields, the floor into zone id and floor name, and the room into room id
     * and room name. getDeviceType must be non-null, because toDevType switches on it and a null
     * String in a switch throws NullPointerException.
     */
    public static JdSmartDevice toJdSmartDevice(JdSmartDeviceV2 deviceV2) {
        JdSmartDevice device = new JdSmartDevice();
        device.setDeviceId(deviceV2.getDeviceId());
        String devName = deviceV2.getDeviceName();
        device.setDeviceName(devName);
        device.setJdDeviceName(devName);
        String floor = deviceV2.getFloor();
        device.setZoneId(floor);
        device.setJdFloorName(floor);
        String room = deviceV2.getRoom();
        device.setRoomId(room);
        device.setJdRoomName(room);
        device.setVendor(deviceV2.getBrand());
        device.setModel(deviceV2.getModel());
        //设备类型
        int devType = toDevType(deviceV2.getDeviceType());
        device.setDeviceType(devType + "");
        JdSmartExtension extension = deviceV2.getExtensions();
        if(extension != null){
            String devSubType = extension.getSubType();
            // V2 files sensors under "sensor" with the real kind in subType, so for sensors the
            // sub-type becomes the main type, while other devices keep both codes. Example: a
            // sensor with subType co2 gives type "108". A light with subType rgb gives type "1"
            // and sub-type "100002".
            if(!TextUtils.isEmpty(devSubType)){
                if("sensor".equals(deviceV2.getDeviceType())){
                    device.setDeviceType(toDevType(devSubType) + "");
                }else{
                    device.setDeviceSubType(toDevType(devSubType) + "");
                }
            }
        }
        List<String> actionsV2 = deviceV2.getActions();
        if(actionsV2 != null){
            // The target array is sized to the list, so toArray fills that array in place, and its
            // length equals the number of actions.
            int size = actionsV2.size();
            device.setActions(actionsV2.toArray(new String[size]));
        }
        device.setAttribute(deviceV2.getAttribute());
        device.setProperties(deviceV2.getProperties());
        // A fresh empty command is attached so the device carries a non-null command object. The
        // device state travels in the copied properties instead.
        device.setJdSmartCtrlCmd(new JdSmartCtrlCmd());
        return device;
    }



    /**
     * Builds the V2 device from a numeric-type one. deviceType must be a decimal integer string,
     * and so must deviceSubType when it is non-empty, or Integer.parseInt throws. Actions and
     * attribute come from an IR key list, from the device itself, or from
     * JdSmartDefaultInfoManager defaults, in that order of preference. Properties come from the
     * device, or are rebuilt from its command.
     */
    public static JdSmartDeviceV2 toJdSmartDeviceV2(JdSmartDevice device){
        JdSmartDeviceV2 deviceV2 = new JdSmartDeviceV2();
        deviceV2.setDeviceId(device.getDeviceId());
        // These room and floor values are used when neither the Jd name nor the id is set. A
        // non-empty Jd name wins over the id, so room id r with an empty Jd room name gives room
        // r.
        String devRoom = "客厅";
        String devFloor = "1楼";
        if(!TextUtils.isEmpty(device.getJdRoomName())) {
            devRoom = device.getJdRoomName();
        }else if(!TextUtils.isEmpty(device.getRoomId())){
            devRoom = device.getRoomId();
        }
        if(!TextUtils.isEmpty(device.getJdFloorName())) {
            devFloor = device.getJdFloorName();
        }else if(!TextUtils.isEmpty(device.getZoneId())){
            devFloor = device.getZoneId();
        }
        deviceV2.setRoom(devRoom);
        deviceV2.setFloor(devFloor);
        deviceV2.setBrand(device.getVendor());
        // Only an online value of exactly 1 counts as online; 0, 2 or anything else gives false.
        deviceV2.setOnline(device.getOnline() == 1);
        deviceV2.setGroup(device.isGroup());
        //设备类型
        int devType = Integer.parseInt(device.getDeviceType());
        String devTypeV2 = toDevTypeV2(devType);
        String devSubTypeV2 = null;
        // Sensor codes are stored V2-style as type "sensor" with the specific name as the
        // sub-type, so 108 becomes sensor with sub-type co2. A non-empty deviceSubType then
        // overrides that sub-type, so type 1 with sub-type 100002 becomes light with rgb.
        if(JdSmartDeviceType.isSensorType(devType)){
            devTypeV2 = "sensor";
            devSubTypeV2 = toDevTypeV2(devType);
        }
        String devSubTypeStr = device.getDeviceSubType();
        if(!TextUtils.isEmpty(devSubTypeStr)){
            int devSubType = Integer.parseInt(devSubTypeStr);
            devSubTypeV2 = toDevTypeV2(devSubType);
        }
        deviceV2.setDeviceType(devTypeV2);
        JdSmartExtension extension = new JdSmartExtension();
        // The alert text is stored only when a sub-type exists. The extension itself is attached
        // in every case, carrying at least the noReply flag.
        if(devSubTypeV2 != null){
            extension.setSubType(devSubTypeV2);
            if(!TextUtils.isEmpty(device.getJdAlert())){
                extension.setAlertMsg(device.getJdAlert());
            }
        }
        extension.setNoReply(device.isNoReply());
        deviceV2.setExtensions(extension);
        boolean defaultActions = true;
        // An infrared air conditioner gets its actions and attribute from its IR key list.
        // useIRDeviceAction returns false only when that list is empty or splits into no keys; in
        // every other case it has already set both on deviceV2, so the defaults below are skipped.
        // Example: key list 100,102 gives actions TurnOn, SetMode and SetTemperature.
        if(devTypeV2.equals("aircondition") && devSubTypeV2 != null
                && devSubTypeV2.equals("ir")){
            //成功提取空调指令转换AI指令
            Boolean useIRAction = useIRDeviceAction(deviceV2, device.getJdIRkeyList());
            if(useIRAction){
                defaultActions = false;
            }
        }
        if(defaultActions){
            List<String> actions = new ArrayList<>();
            String[] actionArr = device.getActions();
            Log.d(TAG, "toJdSmartDeviceV2: actions = " + actionArr);
            // The device's own actions are used only when the array is non-empty, and
            // Arrays.asList gives a fixed-size list backed by that array. A null or empty array
            // falls back to the defaults for this V2 type and sub-type.
            if(actionArr != null && actionArr.length>0){
                actions = Arrays.asList(actionArr);
            }else {
                actions = JdSmartDefaultInfoManager.getActions(devTypeV2, devSubTypeV2);
            }
            Log.d(TAG, "toJdSmartDeviceV2: actionV2 = " + actions);
            deviceV2.setActions(actions);
            JdSmartAttribute attribute = device.getAttribute();
            // A missing attribute is filled from the defaults for the same type and sub-type pair.
            if(attribute == null){
                attribute = JdSmartDefaultInfoManager.getAttribute(devTypeV2,devSubTypeV2);
            }
            deviceV2.setAttribute(attribute);
        }
        String devName = "";
        // The Jd name is preferred, and the device name is used only when the Jd name is null or
        // empty.
        if(TextUtils.isEmpty(device.getJdDeviceName())) {
            devName = device.getDeviceName();
        }else{
            devName = device.getJdDeviceName();
        }
        deviceV2.setDeviceName(devName);
        deviceV2.setModel(device.getModel());

        // Stored properties are used as they are. Otherwise they are decoded from the attached
        // command with the same numeric type and sub-type strings, so a null command yields an
        // empty list.
        if(device.getProperties() != null){
            deviceV2.setProperties(device.getProperties());
        }else {
            deviceV2.setProperties(ctrlCmdToProperties(device.getJdSmartCtrlCmd(), device.getDeviceType(),device.getDeviceSubType()));
        }
        deviceV2.setIcon(device.getPic());
        return deviceV2;
    }

    /**
     * Maps a V2 type name to its numeric code, and each name listed maps back to itself through
     * toDevTypeV2. Codes with no name form, such as 10, 13, 100001 and 100005, are written as
     * their digits. Any other name, "sensor" included, gives 8000000, and a null name throws
     * NullPointerException from the String switch. Matching is case-sensitive, so "stb" gives
     * 8000000 while "STB" gives 12.
     */
    public static int toDevType(String devTypeV2) {
        int devType = 8000000;
        switch (devTypeV2) {
            case "light":
                devType = 1;
                break;
            case "curtain":
                devType = 2;
                break;
            case "outlet":
                devType = 3;
                break;
            case "speaker":
                devType = 4;
                break;
            case "aircondition":
                devType = 5;
                break;
            case "airpurifier":
                devType = 6;
                break;
            case "dimmer":
                devType = 7;
                break;
            case "windowopner":
                devType = 8;
                break;
            case "thermostat":
                devType = 9;
                break;
            case "10":
                devType = 10;
                break;
            case "television":
                devType = 11;
                break;
            case "STB":
                devType = 12;
                break;
            case "13":
                devType = 13;
                break;
            case "door":
                devType = 14;
                break;
            case "bed":
                devType = 15;
                break;
            case "desk":
                devType = 16;
                break;
            case "chair":
                devType = 17;
                break;
            case "waterheater":
                devType = 18;
                break;
            case "camera":
                devType = 19;
                break;

            case "projector":
                devType = 21;
                break;
            case "pullfan":
                devType = 22;
                break;
            case "curtainnoposition":
                devType = 23;
                break;
            case "scene":
                devType = 24;
                break;
            case "fan":
                devType = 25;
                break;
            case "manipulator":
                devType = 26;
                break;
            case "switch":
                devType = 27;
                break;

            case "freshair":
                devType = 28;
                break;
            case "floorheating":
                devType = 29;
                break;
            case "hanger":
                devType = 30;
                break;
            case "roboticvacuum":
                devType = 31;
                break;

            case "cateye":
                devType = 33;
                break;

            case "dimmernobrightness":
                devType = 34;
                break;
            case "curtainangle":
                devType = 35;
                break;
            case "curtainshutter":
                devType = 36;
                break;

            case "temperature":
                devType = 101;
                break;
            case "sos":
                devType = 102;
                break;
            case "infrared":
                devType = 103;
                break;
            case "magneticwindow":
                devType = 104;
                break;
            case "flammablegas":
                devType = 105;
                break;
            case "humidity":
                devType = 106;
                break;
            case "temperaturehumidity":
                devType = 107;
                break;
            case "co2":
                devType = 108;
                break;
            case "smoker":
                devType = 109;
                break;
            case "co":
                devType = 110;
                break;
            case "water":
                devType = 111;
                break;
            case "pm25":
                devType = 112;
                break;
            case "mul_funtion_sensor":
                devType = 113;
                break;

            case "ir":
                devType = 100000;
                break;
            case "100001":
                devType = 100001;
                break;
            case "rgb":
                devType = 100002;
                break;
            case "cw":
                devType = 100003;
                break;
            case "illumination":
                devType = 100004;
                break;
            case "100005":
                devType = 100005;
                break;
        }
        return devType;
    }

    /**
     * Inverse of toDevType for every code in its table. An unlisted code falls back to its decimal
     * text, so 20 gives "20", which toDevType then turns into 8000000 rather than 20.
     */
    public static String toDevTypeV2(int devType) {
        String devTypeV2 = "" + devType;
        switch (devType) {
            case 1:
                devTypeV2 = "light";
                break;
            case 2:
                devTypeV2 = "curtain";
                break;
            case 3:
                devTypeV2 = "outlet";
                break;
            case 4:
                devTypeV2 = "speaker";
                break;
            case 5:
                devTypeV2 = "aircondition";
                break;
            case 6:
                devTypeV2 = "airpurifier";
                break;
            case 7:
                devTypeV2 = "dimmer";
                break;
            case 8:
                devTypeV2 = "windowopner";
                break;
            case 9:
                devTypeV2 = "thermostat";
                break;
            case 10:
                devTypeV2 = "10";
                break;
            case 11:
                devTypeV2 = "television";
                break;
            case 12:
                devTypeV2 = "STB";
                break;
            case 13:
                devTypeV2 = "13";
                break;
            case 14:
                devTypeV2 = "door";
                break;
            case 15:
                devTypeV2 = "bed";
                break;
            case 16:
                devTypeV2 = "desk";
                break;
            case 17:
                devTypeV2 = "chair";
                break;
            case 18:
                devTypeV2 = "waterheater";
                break;
            case 19:
                devTypeV2 = "camera";
                break;

            case 21:
                devTypeV2 = "projector";
                break;
            case 22:
                devTypeV2 = "pullfan";
                break;
            case 23:
                devTypeV2 = "curtainnoposition";
                break;
            case 24:
                devTypeV2 = "scene";
                break;
            case 25:
                devTypeV2 = "fan";
                break;
            case 26:
                devTypeV2 = "manipulator";
                break;
            case 27:
                devTypeV2 = "switch";
                break;

            case 28:
                devTypeV2 = "freshair";
                break;
            case 29:
                devTypeV2 = "floorheating";
                break;
            case 30:
                devTypeV2 = "hanger";
                break;
            case 31:
                devTypeV2 = "roboticvacuum";
                break;

            case 33:
                devTypeV2 = "cateye";
                break;

            case 34:
                devTypeV2 = "dimmernobrightness";
                break;
            case 35:
                devTypeV2 = "curtainangle";
                break;
            case 36:
                devTypeV2 = "curtainshutter";
                break;

            case 101:
                devTypeV2= "temperature";
                break;
            case 102:
                devTypeV2= "sos";
                break;
            case 103:
                devTypeV2= "infrared";
                break;
            case 104:
                devTypeV2= "magneticwindow";
                break;
            case 105:
                devTypeV2= "flammablegas";
                break;
            case 106:
                devTypeV2= "humidity";
                break;
            case 107:
                devTypeV2= "temperaturehumidity";
                break;
            case 108:
                devTypeV2= "co2";
                break;
            case 109:
                devTypeV2= "smoker";
                break;
            case 110:
                devTypeV2= "co";
                break;
            case 111:
                devTypeV2= "water";
                break;
            case 112:
                devTypeV2= "pm25";
                break;
            case 113:
                devTypeV2= "mul_funtion_sensor";
                break;

            case 100000:
                devTypeV2 = "ir";
                break;
            case 100001:
                devTypeV2 = "100001";
                break;
            case 100002:
                devTypeV2 = "rgb";
                break;
            case 100003:
                devTypeV2 = "cw";
                break;
            case 100004:
                devTypeV2 = "illumination";
                break;
            case 100005:
                devTypeV2 = "100005";
                break;
        }
        return devTypeV2;
    }



    /**
     * Maps a V2 attribute value to the order string for one device type, returning "" when the
     * type or value is not in the tables. attrValue is switched on only after the type matches, so
     * a null value throws only for a listed type. Mode and wind values share one table per type,
     * and one value can map differently by type: auto gives FRESH_AIR_ORDER_MODE_AUTO for freshair
     * and AIRPURIFIER_ORDER_MODE_AUTO for airpurifier.
     */
    public static String attrValueToOrder(String DevTypeV2,String attribute,String attrValue) {
        String order = "";
        switch (DevTypeV2) {
            case "freshair":
                switch (attrValue) {
                    case "high":
                        order = "FRESH_AIR_ORDER_WIND_HIGH";
                        break;
                    case "medium":
                        order = "FRESH_AIR_ORDER_WIND_MID";
                        break;
                    case "low":
                        order = "FRESH_AIR_ORDER_WIND_LOW";
                        break;
                    case "sleepWind":
                        order = "FRESH_AIR_ORDER_WIND_SLEEP";
                        break;
                    case "autoWind":
                        order = "FRESH_AIR_ORDER_WIND_AUTO";
                        break;
                    case "auto":
                        order = "FRESH_AIR_ORDER_MODE_AUTO";
                        break;
                    case "sleep":
                        order = "FRESH_AIR_ORDER_MODE_SLEEP";
                        break;
                    case "manual":
                        order = "FRESH_AIR_ORDER_MODE_MANUAL";
                        break;
                }
                break;
            case "floorheating":
                switch (attrValue) {
                    case "auto":
                        order = "FLOOR_HEATING_ORDER_MODE_AUTO";
                        break;
                    case "manual":
                        order = "FLOOR_HEATING_ORDER_MODE_MANUAL";
                        break;
                    case "sleep":
                        order = "FLOOR_HEATING_ORDER_MODE_SLEEP";
                        break;
                }
                break;
            // Light modes map to the COLOR_LAMP_MODE orders that addCtrlReqExtension places in
            // extension1 and that orderToAttrValue turns back into these values.
            case "light":
                switch (attrValue) {
                    case "singlecolor":
                        order = "COLOR_LAMP_MODE_RGB";
                        break;
                    case "discolor":
                        order = "COLOR_LAMP_MODE_FLASH";
                        break;
                    case "cw":
                        order = "COLOR_LAMP_MODE_CW";
                        break;
                }
                break;
            case "roboticvacuum":
                switch (attrValue) {
                    case "sweep":
                        order = "SWEEPER_MODE_SWEEPER";
                        break;
                    case "auto":
                        order = "SWEEPER_MODE_AUTO";
                        break;
                    case "powerful":
                        order = "SWEEPER_MODE_FORCE";
                        break;
                    case "silent":
                        order = "SWEEPER_MODE_MUTE";
                        break;
                    case "standard":
                        order = "SWEEPER_MODE_NORMAL";
                        break;
                    case "recharge":
                        order = "SWEEPER_MODE_CHARGE";
                        break;
                }
                break;
            case "airpurifier":
                switch (attrValue) {
                    case "auto":
                        order = "AIRPURIFIER_ORDER_MODE_AUTO";
                        break;
                    case "manual":
                        order = "AIRPURIFIER_ORDER_MODE_MANUAL";
                        break;
                    case "sleep":
                        order = "AIRPURIFIER_ORDER_MODE_SLEEP";
                        break;
                    case "comfortable":
                        order = "AIRPURIFIER_ORDER_MODE_COMFORTABLE";
                        break;
                    case "high":
                        order = "AIRPURIFIER_ORDER_WIND_HIGHT";
                        break;
                    case "medium":
                        order = "AIRPURIFIER_ORDER_WIND_MID";
                        break;
                    case "low":
                        order = "AIRPURIFIER_ORDER_WIND_LOW";
                        break;
                    case "autoWind":
                        order = "AIRPURIFIER_ORDER_WIND_AUTO";
                        break;
                    case "sleepWind":
                        order = "AIRPURIFIER_ORDER_WIND_SLEEP";
                        break;
                }
                break;
            // Air conditioner values map to the lower-case orders stored under the air_condition
            // keys of group data. ctrlReqToCmd sends them in value2, beside the key name in
            // value1.
            case "aircondition":
                switch (attrValue) {
                    case "cold":
                        order = "cooling";
                        break;
                    case "heat":
                        order = "heating";
                        break;
                    case "dehumidification":
                        order = "dehumidify";
                        break;
                    case "auto":
                        order = "auto";
                        break;
                    case "airsupply":
                        order = "winding";
                        break;
                    case "comfortable":
                        order = "comfortable";
                        break;
                    case "manual":
                        order = "manual";
                        break;
                    case "sleep":
                        order = "sleep";
                        break;
                    case "high":
                        order = "high_wind";
                        break;
                    case "medium":
                        order = "middle_wind";
                        break;
                    case "low":
                        order = "low_wind";
                        break;
                    case "autoWind":
                        order = "auto_wind";
                        break;
                    case "quietWind":
                        order = "mute_wind";
                        break;
                    case "sleepWind":
                        order = "sleep_wind";
                        break;
                    case "leftright":
                        order = "left_right";
                        break;
                    case "updown":
                        order = "up_dowm";
                        break;
                    case "stopwind":
                        order = "no_direction";
                        break;

                }

        }

        return order;
    }

    /**
     * Reverse of attrValueToOrder, keyed by numeric code instead of name: 5 aircondition, 6
     * airpurifier, 28 freshair, 29 floorheating, 31 roboticvacuum and 1 light. A null or empty
     * order, an unlisted code or an unknown order gives "". Example: (5, middle_wind) gives
     * medium, and attrValueToOrder("aircondition", attribute, "medium") gives middle_wind back.
     */
    public static String orderToAttrValue(int devType,String order){
        if(TextUtils.isEmpty(order)){
            return "";
        }
        String attrValue = "";
        switch (devType){
            case 5:
                switch (order){
                    case "cooling":
                        attrValue = "cold";
                        break;
                    case "heating":
                        attrValue = "heat";
                        break;
                    case "dehumidify":
                        attrValue = "dehumidification";
                        break;
                    case "auto":
                        attrValue = "auto";
                        break;
                    case "manual":
                        attrValue = "manual";
                        break;
                    case "sleep":
                        attrValue = "sleep";
                        break;
                    case "winding":
                        attrValue = "airsupply";
                        break;
                    case "comfortable":
                        attrValue = "comfortable";
                        break;
                    case "high_wind":
                        attrValue = "high";
                        break;
                    case "middle_wind":
                        attrValue = "medium";
                        break;
                    case "low_wind":
                        attrValue = "low";
                        break;
                    case "auto_wind":
                        attrValue = "autoWind";
                        break;
                    case "mute_wind":
                        attrValue = "quietWind";
                        break;
                    case "sleep_wind":
                        attrValue = "sleepWind";
                        break;
                    case "left_right":
                        attrValue = "leftright";
                        break;
                    case "up_dowm":
                        attrValue = "updown";
                        break;
                    case "no_direction":
                        attrValue = "stopwind";
                        break;
                }
                break;
            case 6:
                switch (order){
                    case "AIRPURIFIER_ORDER_MODE_AUTO":
                        attrValue = "auto";
                        break;
                    case "AIRPURIFIER_ORDER_MODE_MANUAL":
                        attrValue = "manual";
                        break;
                    case "AIRPURIFIER_ORDER_MODE_SLEEP":
                        attrValue = "sleep";
                        break;
                    case "AIRPURIFIER_ORDER_MODE_COMFORTABLE":
                        attrValue = "comfortable";
                        break;
                    case "AIRPURIFIER_ORDER_WIND_HIGHT":
                        attrValue = "high";
                        break;
                    case "AIRPURIFIER_ORDER_WIND_MID":
                        attrValue = "medium";
                        break;
                    case "AIRPURIFIER_ORDER_WIND_LOW":
                        attrValue = "low";
                        break;
                    case "AIRPURIFIER_ORDER_WIND_AUTO":
                        attrValue = "autoWind";
                        break;
                    case "AIRPURIFIER_ORDER_WIND_SLEEP":
                        attrValue = "sleepWind";
                        break;
                }
                break;
            case 28:
                switch (order){
                    case "FRESH_AIR_ORDER_WIND_HIGH":
                        attrValue = "high";
                        break;
                    case "FRESH_AIR_ORDER_WIND_MID":
                        attrValue = "medium";
                        break;
                    case "FRESH_AIR_ORDER_WIND_LOW":
                        attrValue = "low";
                        break;
                    case "FRESH_AIR_ORDER_WIND_SLEEP":
                        attrValue = "sleepWind";
                        break;
                    case "FRESH_AIR_ORDER_MODE_AUTO":
                        attrValue = "auto";
                        break;
                    case "FRESH_AIR_ORDER_MODE_SLEEP":
                        attrValue = "sleep";
                        break;
                    case "FRESH_AIR_ORDER_MODE_MANUAL":
                        attrValue = "manual";
                        break;
                }
                break;
            case 29:
                switch (order){
                    case "FLOOR_HEATING_ORDER_MODE_AUTO":
                        attrValue = "auto";
                        break;
                    case "FLOOR_HEATING_ORDER_MODE_MANUAL":
                        attrValue = "manual";
                        break;
                    case "FLOOR_HEATING_ORDER_MODE_SLEEP":
                        attrValue = "sleep";
                        break;
                }
                break;
            case 31:
                switch (order){
                    case "SWEEPER_MODE_SWEEPER":
                        attrValue = "sweep";
                        break;
                    case "SWEEPER_MODE_AUTO":
                        attrValue = "auto";
                        break;
                    case "SWEEPER_MODE_FORCE":
                        attrValue = "powerful";
                        break;
                    case "SWEEPER_MODE_NORMAL":
                        attrValue = "standard";
                        break;
                    case "SWEEPER_MODE_MUTE":
                        attrValue = "silent";
                        break;
                    case "SWEEPER_MODE_CHARGE":
                        attrValue = "recharge";
                        break;
                }
                break;
            case 1:
                switch (order){
                    case "COLOR_LAMP_MODE_RGB":
                        attrValue = "singlecolor";
                        break;
                    case "COLOR_LAMP_MODE_CW":
                        attrValue = "cw";
                        break;
                    case "COLOR_LAMP_MODE_FLASH":
                        attrValue = "discolor";
                        break;
                }
                break;
        }
        return attrValue;
    }


    /**
     * Prepares a light's extension for a control request by copying current color values from the
     * device's properties into extension1 to extension4, the slots ctrlReqToCmd reads. The
     * device's own extension object is changed and returned, and null is returned when the device
     * has none. Non-light devices, lights without a sub-type, and lights with null properties get
     * their extension back untouched.
     */
    public static JdSmartExtension addCtrlReqExtension(JdSmartDeviceV2 device,String ctrlAction,String attribute,String attrValue){
        JdSmartExtension extension = device.getExtensions();
        String extension1 = null;
        String extension2 = null;
        String extension3 = null;
        String extension4 = null;
        if(extension == null){
            return  null;
        }
        String devTypeV2 = device.getDeviceType();
        String devSubTypeV2 = extension.getSubType();
        if(devTypeV2.equals("light") && !TextUtils.isEmpty(devSubTypeV2)){
            List<JdSmartProperty> properties = device.getProperties();
            if(properties == null){
                return extension;
            }
            String brightness = null;
            String color = null;
            String saturation = null;
            String colorTemperature = null;
            String cwBrightness = null;
            // When a name appears more than once, the last value wins. Names outside these five
            // are ignored, and a null name throws from the String switch.
            for(JdSmartProperty property:properties){
                String name = property.getName();
                String value = property.getValue();
                switch (name){
                    case "brightness":brightness = value;break;
                    case "color":color = value;break;
                    case "saturation":saturation = value;break;
                    case "colorTemperature":colorTemperature = value;break;
                    case "cwBrightness":cwBrightness = value;break;
                }
            }
            // Each case fills the slots in the order mode, then values, taking the field being
            // changed from attrValue and the rest from current properties. Example: with
            // brightness 80 and saturation 40, SetColor with value v gives COLOR_LAMP_MODE_RGB, v,
            // 80 and 40. Actions not listed leave all four slots null.
            switch (ctrlAction){
                case "SetBrightness":
                    if (devTypeV2.equals("light")) {
                        //RGB模式
                        extension1 = "COLOR_LAMP_MODE_RGB";
                        extension2 = color;
                        extension3 = attrValue;
                        extension4 = saturation;
                    }
                    break;
                case "SetCWBrightness":
                    if (devTypeV2.equals("light")) {
                        //CW模式
                        extension1 = "COLOR_LAMP_MODE_CW";
                        extension2 = colorTemperature;
                        extension3 = attrValue;
                    }
                    break;
                case "SetColorTemperature":
                    if (devTypeV2.equals("light")) {
                        extension1 = "COLOR_LAMP_MODE_CW";
                        extension2 = attrValue;
                        extension3 = cwBrightness;
                    }
                    break;
                case "SetColor":
                    if (devTypeV2.equals("light")) {
                        //RGB模式
                        extension1 = "COLOR_LAMP_MODE_RGB";
                        extension2 = attrValue;
                        extension3 = brightness;
                        extension4 = saturation;
                    }
                    break;
                case "SetSaturation":
                    if (devTypeV2.equals("light")) {
                        //RGB模式
                        extension1 = "COLOR_LAMP_MODE_RGB";
                        extension2 = color;
                        extension3 = brightness;
                        extension4 = attrValue;
                    }
                    break;
                case "SetMode":
                    if (devTypeV2.equals("light")) {
                        // The mode order comes from attrValueToOrder, so cw gives
                        // COLOR_LAMP_MODE_CW. cw carries color temperature and cw brightness,
                        // singlecolor carries color, brightness and saturation, and discolor
                        // carries only the mode. Any other attrValue gives an extension1 of "" and
                        // null for the rest.
                        extension1 = attrValueToOrder(devTypeV2,attribute,attrValue);
                        switch (attrValue){
                            case "cw":
                                extension2 = colorTemperature;
                                extension3 = cwBrightness;
                                break;
                            case "singlecolor":
                                extension2 = color;
                                extension3 = brightness;
                                extension4 = saturation;
                                break;
                            case "discolor":
                                break;
                        }
                    }
                    break;
            }
            // All four setters run on every call, so slots the chosen action does not fill are
            // reset to null instead of keeping earlier values.
            extension.setExtension1(extension1);
            extension.setExtension2(extension2);
            extension.setExtension3(extension3);
            extension.setExtension4(extension4);
            return extension;
        }
        // This is the same extension object fetched at the start, returned unchanged.
        return device.getExtensions();
    }
    /**
     * Turns a control request into a command for the device id in the payload. The header name
     * selects the action, the payload gives the V2 type, attribute and value, and the payload
     * extension gives the sub-type plus values prepared earlier for lights and air conditioners.
     * order and value1 to value4 start as "", so an unknown action yields a command with an empty
     * order. Values taken from the extension or payload may be null, and actions that switch on
     * the type need a non-null type.
     */
    public static JdSmartCtrlCmd ctrlReqToCmd(JdSmartControlRequest controlRequest){
        String deviceAction = controlRequest.getHeader().getName();
        JdSmartControlRequest.Payload payload = controlRequest.getPayload();
        String devTypeV2 = payload.getDeviceType();
        String devSubTypeV2 = null;
        JdSmartExtension extension = payload.getExtensions();
        if(extension != null){
            devSubTypeV2 = extension.getSubType();
        }
        String devId = payload.getDeviceId();
        String attribute = payload.getAttribute();
        String attrValue = payload.getValue();
        boolean isGroup = payload.isGroup();
        String order = "";
        String value1 = "";
        String value2 = "";
        String value3 = "";
        String value4 = "";
        switch (deviceAction){
            case "TurnOn":
                //打开命令
                order = "on";
                // The appliance types below replace the default "on" with "open", pairing with the
                // "close" that TurnOff sends them; the thermostat branch of ctrlCmdToProperties
                // treats any order except close as on.
                switch (devTypeV2){
                    case "thermostat":
                    case "aircondition":
                    case "floorheating":
                    case "hanger":
                    case "airpurifier":
                    case "roboticvacuum":
                    case "freshair":
                    case "fan":
                    case "projector":
                    case "cateye":
                    case "camera":
                        order = "open";
                        break;
                    case "switch":
                        // For a grouped switch the attribute picks a channel. on or powerstate
                        // mean the whole device and leave value1 "", and any other attribute text
                        // is sent in value1. A switch that is not grouped gets an empty value1.
                        if(isGroup){
                            if("on".equals(attribute) || "powerstate".equals(attribute)) {
                                value1 = "";
                            }else{
                                value1 = attribute;
                            }
                        }
                        break;
                }
                break;
            case "TurnOff":
                // TurnOff defaults to "off", uses "close" for the same appliance types, and
                // applies the grouped-switch channel rule with off in place of on.
                order = "off";
                switch (devTypeV2){
                    case "thermostat":
                    case "aircondition":
                    case "floorheating":
                    case "hanger":
                    case "airpurifier":
                    case "freshair":
                    case "fan":
                    case "projector":
                    case "cateye":
                    case "camera":
                    case "roboticvacuum":
                        order = "close";
                        break;
                    case "switch":
                        if(isGroup){
                            // As for TurnOn, "off" or "powerstate" means the whole device.
                            if("off".equals(attribute) || "powerstate".equals(attribute)){
                                value1 = "";
                            }else{
                                value1 = attribute;
                            }
                        }
                        break;
                }
                break;
            case "Open":
                //打开命令
                order = "open";
                switch (devTypeV2){
                    case "curtain":
                    case "curtainangle":
                    case "curtainshutter":
                    case "door":
                    case "windowopner":
                        // Positional devices get their target position in value1, 100 for Open and
                        // 0 for Close. ctrlCmdToProperties reports that slot as percent for
                        // curtains.
                        value1 = "100";
                        break;
                }
                break;
            case "Close":
                //关闭命令
                order = "close";
                switch (devTypeV2){
                    case "curtain":
                    case "curtainangle":
                    case "curtainshutter":
                    case "door":
                    case "windowopner":
                        value1 = "0";
                        break;
                }
                break;
            case "Pause":
                //暂停命令
                order = "pause";
                switch (devTypeV2){
                    case "curtain":
                    case "curtainangle":
                    case "curtainshutter":
                    case "curtainnoposition":
                    case "windowopner":
                    case "door":
                        // Positional devices stop with "stop", and a hanger stops through set with
                        // its move-stop value. Any other type is sent "pause".
                        order = "stop";
                        break;
                    case "hanger":
                        order = "set";
                        value1 = "CLOTHES_HANGER_MOVE_STOP";
                        break;
                }
                break;
            case "SetPercent":
                //设置百分比
                order = "move to level";
                // SetPercent uses the same "move to level" order as dimmer brightness and
                // temperature, with the target in value1.
                value1 = attrValue;
                break;
            case "SetBrightness":
                //灯光亮度设置
                switch (devTypeV2){
                    case "dimmer":
                    case "dimmernobrightness":
                        order = "move to level";
                        // Dimmers send the level in value2, the slot ctrlCmdToProperties reads
                        // dimmer brightness from.
                        value2 = attrValue;
                        break;
                    case "light":
                        // A non-null sub-type implies the payload extension exists, so the getters
                        // below see a non-null extension. A light without a sub-type gets an empty
                        // order, and so does any type not listed here. RGB brightness goes in
                        // value3, between the stored color and saturation, matching the slots
                        // addCtrlReqExtension filled.
                        if(devSubTypeV2!=null){
                            //RGB模式
                            order = "set";
                            value1 = "COLOR_LAMP_MODE_RGB";
                            value2 = extension.getExtension2();
                            value3 = attrValue;
                            value4 = extension.getExtension4();
                        }
                        break;
                }
                break;
            case "AdjustUpBrightness":
                //增加亮度
                order = "action_increase";
                // Relative steps carry their amount in value1. The CW and color temperature steps
                // further down send no amount.
                value1 = attrValue;
                break;
            case "AdjustDownBrightness":
                //减少亮度
                order = "action_decrease";
                value1 = attrValue;
                break;
            case "SetCWBrightness":
                //CW模式亮度调节
                if (devTypeV2.equals("light")) {
                    //CW模式
                    order = "set";
                    // CW brightness keeps the stored color temperature from extension2 and puts
                    // the new brightness in value3. SetColorTemperature swaps the two roles,
                    // taking cw brightness from extension3.
                    value1 = "COLOR_LAMP_MODE_CW";
                    value2 = extension.getExtension2();
                    value3 = attrValue;
                }
                break;
            case "SetColorTemperature":
                //CW模式色温调节
                if (devTypeV2.equals("light")) {
                    //CW模式
                    order = "set";
                    value1 = "COLOR_LAMP_MODE_CW";
                    value2 = attrValue;
                    value3 = extension.getExtension3();
                }
                break;
            case "AdjustUpColorTemperature":
                //CW模式色温增加
                order = "action_increase_cw";
                break;
            case "AdjustDownColorTemperature":
                //CW模式色温减少
                order = "action_decrease_cw";
                break;
            case "AdjustUpCWBrightness":
                order = "action_increase";
                break;
            case "AdjustDownCWBrightness":
                order = "action_decrease";
                break;

            case "SetColor":
                //RGB模式色彩调节
                if (devTypeV2.equals("light")) {
                    //RGB模式
                    order = "set";
                    // The SetColor and SetSaturation actions keep the other two RGB values from
                    // the extension. Their value1 to value4 therefore form the full mode, color,
                    // brightness and saturation set.
                    value1 = "COLOR_LAMP_MODE_RGB";
                    value2 = attrValue;
                    value3 = extension.getExtension3();
                    value4 = extension.getExtension4();
                }
                break;
            case "SetSaturation":
                //RGB模式饱和调节
                if (devTypeV2.equals("light")) {
                    //RGB模式
                    order = "set";
                    value1 = "COLOR_LAMP_MODE_RGB";
                    value2 = extension.getExtension2();
                    value3 = extension.getExtension3();
                    value4 = attrValue;
                }
                break;
            case "SetTemperature":
                //设置温度
                switch (devTypeV2){
                    case "aircondition":
                        // The air conditioner's extension1 and extension3 are copied into value2
                        // and value3 when an extension exists. For all three heating types, value1
                        // holds the target temperature.
                        if(extension != null){
                            value2 = extension.getExtension1();
                            value3 = extension.getExtension3();
                        }
                        order = "move to level";
                        value1 = attrValue;
                        break;
                    case "thermostat":
                    case "floorheating":
                        order = "move to level";
                        value1 = attrValue;
                        break;
                }
                break;
            case "SetWindSpeed":
                //风速设置
                switch (devTypeV2){
                    case "aircondition":
                        order = "set";
                        // The air conditioner sends a group key name in value1 and the order in
                        // value2, as with SetMode, while air purifier and fresh air send the order
                        // alone in value1. Example: SetWindSpeed medium gives middle_wind for
                        // aircondition and AIRPURIFIER_ORDER_WIND_MID for airpurifier.
                        value1 = "air_condition_wind_rate_level";
                        value2 = attrValueToOrder(devTypeV2,attribute,attrValue);
                        break;
                    case "airpurifier":
                    case "freshair":
                        order = "set";
                        value1 = attrValueToOrder(devTypeV2,attribute,attrValue);
                        break;
                }
                break;
            case "SetWindDirection":
                if(devTypeV2.equals("aircondition")) {
                    order = "set";
                    value1 = "air_condition_wind_direction_level";
                    value2 = attrValueToOrder(devTypeV2,attribute,attrValue);
                }
                break;
            case "OpenSwing":
                order = "set";
                // Swing toggles are sent as set with a fixed value, whatever the device type.
                value1 = "FAN_START_PIVOT";
                break;
            case "CloseSwing":
                order = "set";
                value1 = "FAN_STOP_PIVOT";
                break;
            case "SetMute":
            case "CancelMute":
            case "AdjustUpVolume":
            case "AdjustDownVolume":
            case "AdjustUpChannel":
            case "AdjustDownChannel":
                // Media actions pass their action name through as the order. Only SelectChannel
                // carries a value, the channel from the payload.
                order = deviceAction;
                break;
            case "SelectChannel":
                order = deviceAction;
                value1 = attrValue;
                break;
            case "Rise":
                order = "set";
                // Hanger movement is sent as set with a fixed move value, whatever the device
                // type.
                value1 = "CLOTHES_HANGER_MOVE_UP";
                break;
            case "Drop":
                order = "set";
                value1 = "CLOTHES_HANGER_MOVE_DOWN";
                break;
            case "SetMode":
                order = "set";
                switch (devTypeV2){
                    case "aircondition":
                        value1 = "air_condition_mode_level";
                        value2 = attrValueToOrder(devTypeV2,attribute,attrValue);
                        break;
                    case "freshair":
                    case "floorheating":
                    case "roboticvacuum":
                    case "airpurifier":
                        value1 = attrValueToOrder(devTypeV2,attribute,attrValue);
                        break;
                    case "light":
                        // Sub-type 100005 sends the key COLOR_LAMP_MODE in value1 and the mode
                        // order in value2. Other lights send the order in value1, followed by the
                        // stored values for that mode as laid out by addCtrlReqExtension.
                        if (devSubTypeV2 != null && devSubTypeV2.equals("100005")) {
                            //COMBO模式
                            value1 = "COLOR_LAMP_MODE";
                            value2 = attrValueToOrder(devTypeV2,attribute,attrValue);
                        } else {
                            value1 = attrValueToOrder(devTypeV2,attribute,attrValue);
                            switch (attrValue){
                                case "cw":
                                    value2 = extension.getExtension2();
                                    value3 = extension.getExtension3();
                                    break;
                                case "singlecolor":
                                    value2 = extension.getExtension2();
                                    value3 = extension.getExtension3();
                                    value4 = extension.getExtension4();
                                    break;
                                case "discolor":
                                    break;
                            }
                        }
                        break;
                }

                break;
            case "OpenFunction":
                order = "set";
                switch (devTypeV2){
                    case "hanger":
                        // The attribute names the feature, and a null attribute throws from the
                        // String switch. An unknown feature, or a type other than hanger or
                        // roboticvacuum, leaves value1 empty with order "set".
                        switch (attribute){
                            case "light":
                                value1 = "CLOTHES_HANGER_LIGHT_ON";
                                break;
                            case "airdry":
                                value1 = "CLOTHES_HANGER_WIND_ON";
                                break;
                            case "ovendry":
                                value1 = "CLOTHES_HANGER_HEAT_ON";
                                break;
                            case "disinfect":
                                value1 = "CLOTHES_HANGER_DESINFECTION_ON";
                                break;
                        }
                        break;
                    case "roboticvacuum":
                        switch (attribute){
                            case "sweep":
                                value1 = "SWEEPER_MACHINE_ORDER_SWEEP_ON";
                                break;
                        }
                        break;
                }
                break;
            case "CloseFunction":
                order = "set";
                switch (devTypeV2){
                    case "hanger":
                        switch (attribute){
                            case "light":
                                value1 = "CLOTHES_HANGER_LIGHT_OFF";
                                break;
                            case "airdry":
                                value1 = "CLOTHES_HANGER_WIND_OFF";
                                break;
                            case "ovendry":
                                value1 = "CLOTHES_HANGER_HEAT_OFF";
                                break;
                            case "disinfect":
                                value1 = "CLOTHES_HANGER_DESINFECTION_OFF";
                                break;
                        }
                        break;
                    case "roboticvacuum":
                        switch (attribute){
                            case "sweep":
                                value1 = "SWEEPER_MACHINE_ORDER_SWEEP_OFF";
                                break;
                        }
                        break;
                }
                break;
        }
        return new JdSmartCtrlCmd(devId,order,value1,value2,value3,value4);
    }

    /**
     * 将红外命令转换为AI命令
     * @param keyList   该设备使用到的命令列表：100，1000，101，...
     */
    private static Boolean useIRDeviceAction(JdSmartDeviceV2 deviceV2, String keyList) {
        // Builds IR air conditioner actions and attribute from a comma-separated key list and
        // stores them on deviceV2, replacing both. Returns false only for a null or empty list, or
        // for one that splits into no keys, such as ",,,", because String.split drops trailing
        // empty strings.
        if(TextUtils.isEmpty(keyList)){
            return false;
        }
        String[] keys = keyList.split(",");
        if(keys.length==0){
            return false;
        }
        // Actions go into a HashSet, so repeated keys or several mode keys add each action once,
        // and the order of the final action list is not fixed. The value lists keep duplicates, so
        // keys 106,106 give windSpeed [low, low].
        Set<String> actions = new HashSet<>();
        List<String> mode = new ArrayList<>();
        List<String> windSpeed = new ArrayList<>();
        List<String> windDirection = new ArrayList<>();
        List<String> powerState = new ArrayList<>();
        //添加支持设置温度
        actions.add("SetTemperature");
        // SetTemperature is added before any key is read, so a list of unknown keys still returns
        // true, with actions [SetTemperature] and an attribute with nothing set.
        for (String key:keys){
            // Keys are matched as exact text with no trimming, so " 102" with a leading space is
            // ignored. no_direction is a word key, while the other keys are digits.
            switch (key){
                case "100":
                    actions.add("TurnOn");
                    powerState.add("on");
                    break;
                case "101":
                    actions.add("TurnOff");
                    powerState.add("off");
                    break;
                case "1000":
                    actions.add("SetMode");
                    mode.add("auto");
                    break;
                case "102":
                    actions.add("SetMode");
                    mode.add("cold");
                    break;
                case "103":
                    actions.add("SetMode");
                    mode.add("heat");
                    break;
                case "104":
                    actions.add("SetMode");
                    mode.add("dehumidification");
                    break;
                case "no_direction":
                    actions.add("SetWindDirection");
                    windDirection.add("stopwind");
                    break;
                case "161":
                    actions.add("SetWindDirection");
                    windDirection.add("leftright");
                    break;
                case "162":
                    actions.add("SetWindDirection");
                    windDirection.add("updown");
                    break;
                case "106":
                    actions.add("SetWindSpeed");
                    windSpeed.add("low");
                    break;
                case "107":
                    actions.add("SetWindSpeed");
                    windSpeed.add("medium");
                    break;
                case "108":
                    actions.add("SetWindSpeed");
                    windSpeed.add("high");
                    break;
            }
        }
        JdSmartAttribute attribute = new JdSmartAttribute();
        // Only non-empty lists are set, leaving the other attribute fields at JdSmartAttribute's
        // defaults. Example: keys 100,102,108 give powerState [on], mode [cold] and windSpeed
        // [high].
        if(powerState.size()>0){
            attribute.setPowerState(powerState);
        }
        if(mode.size()>0){
            attribute.setMode(mode);
        }
        if(windSpeed.size()>0){
            attribute.setWindSpeed(windSpeed);
        }
        if(windDirection.size()>0){
            attribute.setWindDirection(windDirection);
        }
        deviceV2.setAttribute(attribute);
        deviceV2.setActions(new ArrayList<>(actions));
        return true;
    }
}
