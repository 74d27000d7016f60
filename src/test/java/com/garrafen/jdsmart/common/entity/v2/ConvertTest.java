/*
 * Robolectric tests of JdSmartConvert and the V2 floor and room model. They convert legacy
 * JdSmartDevice objects to JdSmartDeviceV2 and back, turn legacy control commands into V2 property
 * lists, map names and order strings through the type and value tables, build extensions and
 * commands from V2 control requests, and check room and device deduplication. Property lists are
 * compared as one name=value; string, so values and order are both checked.
 */
package com.garrafen.jdsmart.common.entity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garrafen.jdsmart.common.entity.JdSmartCtrlCmd;
import com.garrafen.jdsmart.common.entity.JdSmartDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Legacy <-> V2 conversion, defaults, floors and rooms. */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    /**
     * An empty list gives an empty string.
     */
    private static String props(List<JdSmartProperty> list) {
        StringBuilder sb = new StringBuilder();
        for (JdSmartProperty p : list) {
            sb.append(p.getName()).append('=').append(p.getValue()).append(';');
        }
        return sb.toString();
    }

    /**
     * Device id is always "d" and value3 and value4 are empty; only order, value1, value2 and
     * group data vary.
     */
    private static JdSmartCtrlCmd cmd(String order, String value1, String value2, String groupData) {
        JdSmartCtrlCmd c = new JdSmartCtrlCmd("d", order, value1, value2, "", "");
        c.setGroupData(groupData);
        return c;
    }

    /**
     * Type 1 with subtype 100002 becomes light/rgb. With no room or zone set, the V2 device gets
     * the default room 客厅 and floor 1楼, which return as jdRoomName and zoneId. Order on becomes
     * powerstate=on, COLOR_LAMP_MODE_RGB becomes mode=singlecolor, and the RGB brightness, value
     * and saturation keys become brightness, color and saturation.
     */
    @Test
    public void legacyDeviceToV2AndBack() {
        JdSmartDevice light = new JdSmartDevice();
        light.setDeviceId("hc#1");
        light.setDeviceName("灯");
        light.setDeviceType("1");
        light.setDeviceSubType("100002");
        light.setOnline(1);
        light.setJdSmartCtrlCmd(cmd("on", "0", "", "{\"COLOR_LAMP_MODE\":\"COLOR_LAMP_MODE_RGB\","
                + "\"COLOR_LAMP_RGB_BRIGHT\":\"40\",\"COLOR_LAMP_RGB_VALUE\":\"#00ff00\",\"COLOR_LAMP_RGB_SATURATION\":\"70\"}"));
        JdSmartDeviceV2 v2 = JdSmartConvert.toJdSmartDeviceV2(light);
        assertEquals("hc#1", v2.getDeviceId());
        assertEquals("灯", v2.getDeviceName());
        assertEquals("客厅", v2.getRoom());
        assertEquals("1楼", v2.getFloor());
        assertTrue(v2.isOnline());
        assertEquals("light", v2.getDeviceType());
        assertEquals("rgb", v2.getExtensions().getSubType());
        assertTrue(v2.getActions().containsAll(Arrays.asList("TurnOn", "TurnOff", "SetBrightness", "SetColor")));
        assertEquals(Arrays.asList("on", "off"), v2.getAttribute().getPowerState());
        assertEquals("powerstate=on;mode=singlecolor;brightness=40;color=#00ff00;saturation=70;", props(v2.getProperties()));

        JdSmartDevice back = JdSmartConvert.toJdSmartDevice(v2);
        assertEquals("1", back.getDeviceType());
        assertEquals("100002", back.getDeviceSubType());
        assertEquals("客厅", back.getJdRoomName());
        assertEquals("1楼", back.getZoneId());
        assertEquals("灯", back.getJdDeviceName());

        // For type 109, jdDeviceName wins over deviceName, roomId becomes the room, jdAlert
        // becomes alertMsg, an unset online flag reads as offline, and the given actions and empty
        // property list are kept; 109 survives the round trip.
        JdSmartDevice smoke = new JdSmartDevice();
        smoke.setDeviceType("109");
        smoke.setRoomId("卧室");
        smoke.setJdDeviceName("烟感");
        smoke.setDeviceName("ignored");
        smoke.setJdAlert("有烟");
        smoke.setActions(new String[]{"ViewRecord"});
        smoke.setProperties(new ArrayList<>());
        JdSmartDeviceV2 sensor = JdSmartConvert.toJdSmartDeviceV2(smoke);
        assertEquals("sensor", sensor.getDeviceType());
        assertEquals("smoker", sensor.getExtensions().getSubType());
        assertEquals("有烟", sensor.getExtensions().getAlertMsg());
        assertEquals("卧室", sensor.getRoom());
        assertEquals("烟感", sensor.getDeviceName());
        assertFalse(sensor.isOnline());
        assertEquals(Arrays.asList("ViewRecord"), sensor.getActions());
        assertTrue(sensor.getProperties().isEmpty());
        assertEquals("109", JdSmartConvert.toJdSmartDevice(sensor).getDeviceType());
    }

    /**
     * Type 27 splits switchNames and switchValues into multiway name and state lists; type 3 with
     * a JSON array adds nothing beyond powerstate; type 7 takes brightness from value2; type 2
     * gives only percent from value1; type 1/100003 reads the CW keys; type 9 reads temperature
     * from value1 with close as off; type 5 maps heating, low_wind and up_dowm to heat, low and
     * updown.
     */
    @Test
    public void commandToPropertiesAndUpdate() {
        assertEquals("powerstate=on;powerMultiwayName=a,b;powerMultiwayState=on,off;", props(JdSmartConvert
                .ctrlCmdToProperties(cmd("on", "0", "", "{\"switchNames\":\"a,b\",\"switchValues\":\"on,off\"}"), "27", null)));
        assertEquals("powerstate=off;", props(JdSmartConvert.ctrlCmdToProperties(cmd("off", "-1", "", "[1]"), "3", null)));
        assertEquals("powerstate=on;brightness=128;", props(JdSmartConvert.ctrlCmdToProperties(cmd("on", "0", "128", null), "7", null)));
        assertEquals("percent=35;", props(JdSmartConvert.ctrlCmdToProperties(cmd("open", "35", "", null), "2", null)));
        assertEquals("powerstate=on;colorTemperature=3000;cwBrightness=20;", props(JdSmartConvert.ctrlCmdToProperties(
                cmd("on", "0", "", "{\"COLOR_LAMP_CW_VALUE\":\"3000\",\"COLOR_LAMP_CW_BRIGHT\":\"20\"}"), "1", "100003")));
        assertEquals("powerstate=off;temperature=21;", props(JdSmartConvert.ctrlCmdToProperties(cmd("close", "21", "", null), "9", null)));
        assertEquals("powerstate=on;mode=heat;temperature=26;windspeed=low;windDirection=updown;", props(JdSmartConvert
                .ctrlCmdToProperties(cmd("open", "0", "", "{\"air_condition_mode_level\":\"heating\",\"temperature\":\"26\","
                        + "\"air_condition_wind_rate_level\":\"low_wind\",\"air_condition_wind_direction_level\":\"up_dowm\"}"), "5", null)));
        // Group data that is not JSON is ignored, leaving only powerstate; a null command or type
        // 4 yields an empty list.
        assertEquals("powerstate=off;", props(JdSmartConvert.ctrlCmdToProperties(cmd("off", "-1", "", "not json"), "5", null)));
        assertTrue(JdSmartConvert.ctrlCmdToProperties(null, "1", null).isEmpty());
        assertTrue(JdSmartConvert.ctrlCmdToProperties(cmd("on", "0", "", null), "4", null).isEmpty());

        // updateProperty keeps untouched entries in order, moves a replaced entry to the end with
        // its new value (b=9) and drops names absent from the old list (x).
        List<JdSmartProperty> old = Arrays.asList(new JdSmartProperty("a", "1"), new JdSmartProperty("b", "2"),
                new JdSmartProperty("c", "3"));
        List<JdSmartProperty> updated = JdSmartConvert.updateProperty(old,
                Arrays.asList(new JdSmartProperty("b", "9"), new JdSmartProperty("x", "0")));
        assertEquals("a=1;c=3;b=9;", props(updated));
    }

    /**
     * toDevType falls back to 8000000, the sensor code, for an unknown name; toDevTypeV2 falls
     * back to the code as a decimal string. The loop checks name to code to name round trips for
     * six names.
     */
    @Test
    public void typeAndValueTables() {
        assertEquals(1, JdSmartConvert.toDevType("light"));
        assertEquals(5, JdSmartConvert.toDevType("aircondition"));
        assertEquals(109, JdSmartConvert.toDevType("smoker"));
        assertEquals(100002, JdSmartConvert.toDevType("rgb"));
        assertEquals(8000000, JdSmartConvert.toDevType("sensor"));
        assertEquals(8000000, JdSmartConvert.toDevType("nothing"));
        assertEquals("curtain", JdSmartConvert.toDevTypeV2(2));
        assertEquals("pm25", JdSmartConvert.toDevTypeV2(112));
        assertEquals("20", JdSmartConvert.toDevTypeV2(20));
        for (String name : new String[]{"light", "outlet", "switch", "hanger", "co2", "cw"}) {
            assertEquals(name, JdSmartConvert.toDevTypeV2(JdSmartConvert.toDevType(name)));
        }

        // Value tables depend on the device: an unknown value (turbo) or a device without that
        // table (curtain) gives "". orderToAttrValue keys on the numeric type, so a known order
        // under the wrong type (cooling for 2) or a null order also gives "".
        assertEquals("cooling", JdSmartConvert.attrValueToOrder("aircondition", "mode", "cold"));
        assertEquals("up_dowm", JdSmartConvert.attrValueToOrder("aircondition", "windDirection", "updown"));
        assertEquals("AIRPURIFIER_ORDER_WIND_AUTO", JdSmartConvert.attrValueToOrder("airpurifier", "windspeed", "autoWind"));
        assertEquals("COLOR_LAMP_MODE_FLASH", JdSmartConvert.attrValueToOrder("light", "mode", "discolor"));
        assertEquals("", JdSmartConvert.attrValueToOrder("aircondition", "mode", "turbo"));
        assertEquals("", JdSmartConvert.attrValueToOrder("curtain", "mode", "auto"));
        assertEquals("medium", JdSmartConvert.orderToAttrValue(6, "AIRPURIFIER_ORDER_WIND_MID"));
        assertEquals("sleep", JdSmartConvert.orderToAttrValue(29, "FLOOR_HEATING_ORDER_MODE_SLEEP"));
        assertEquals("recharge", JdSmartConvert.orderToAttrValue(31, "SWEEPER_MODE_CHARGE"));
        assertEquals("", JdSmartConvert.orderToAttrValue(5, "warp"));
        assertEquals("", JdSmartConvert.orderToAttrValue(2, "cooling"));
        assertEquals("", JdSmartConvert.orderToAttrValue(5, null));
    }

    /**
     * Type 5 with subtype 100000 becomes an IR air conditioner whose actions and allowed attribute
     * values come from the IR key list; actions are compared as a set, attribute lists in order. A
     * list of only commas falls back to the default actions for aircondition/ir.
     */
    @Test
    public void irAirConditionerKeysBecomeActions() {
        JdSmartDevice ac = new JdSmartDevice();
        ac.setDeviceType("5");
        ac.setDeviceSubType("100000");
        ac.setJdIRkeyList("100,101,102,106,108,162,no_direction");
        JdSmartDeviceV2 v2 = JdSmartConvert.toJdSmartDeviceV2(ac);
        assertEquals("ir", v2.getExtensions().getSubType());
        assertEquals(new HashSet<>(Arrays.asList("SetTemperature", "TurnOn", "TurnOff", "SetMode", "SetWindSpeed",
                "SetWindDirection")), new HashSet<>(v2.getActions()));
        assertEquals(Arrays.asList("on", "off"), v2.getAttribute().getPowerState());
        assertEquals(Arrays.asList("cold"), v2.getAttribute().getMode());
        assertEquals(Arrays.asList("low", "high"), v2.getAttribute().getWindSpeed());
        assertEquals(Arrays.asList("updown", "stopwind"), v2.getAttribute().getWindDirection());

        ac.setJdIRkeyList(",,");
        assertEquals(JdSmartDefaultInfoManager.getActions("aircondition", "ir"),
                JdSmartConvert.toJdSmartDeviceV2(ac).getActions());
    }

    /**
     * The payload takes the device's id, type and group flag, and its extensions come from
     * addCtrlReqExtension, so ctrlReqToCmd sees the device's current values.
     */
    private static JdSmartControlRequest request(String action, JdSmartDeviceV2 dev, String attribute, String value) {
        JdSmartControlRequest r = new JdSmartControlRequest();
        r.setHeader(new JdSmartHeader("ns", action));
        JdSmartControlRequest.Payload p = r.new Payload(dev.getDeviceId(), dev.getDeviceType(), attribute, value, dev.isGroup());
        p.setExtensions(JdSmartConvert.addCtrlReqExtension(dev, action, attribute, value));
        r.setPayload(p);
        return r;
    }

    /**
     * Fields are joined with |; a null field prints as null and an empty one as nothing, keeping
     * the two cases apart.
     */
    private static String cmdText(JdSmartCtrlCmd c) {
        return c.getOrder() + "|" + c.getValue1() + "|" + c.getValue2() + "|" + c.getValue3() + "|" + c.getValue4();
    }

    /**
     * A null subType leaves the device with no extensions object.
     */
    private static JdSmartDeviceV2 device(String type, String subType) {
        JdSmartDeviceV2 d = new JdSmartDeviceV2();
        d.setDeviceId("id");
        d.setDeviceType(type);
        if (subType != null) {
            JdSmartExtension e = new JdSmartExtension();
            e.setSubType(subType);
            d.setExtensions(e);
        }
        return d;
    }

    /**
     * The light holds brightness 10, color #0000ff, saturation 50, colorTemperature 4000 and
     * cwBrightness 30. addCtrlReqExtension sets the mode and fills current values around the new
     * one: CW with 2700 and 30, or RGB with color, brightness and saturation for singlecolor.
     * TurnOn gets an extension with no mode, a light without extensions gets null, and a curtain
     * gets its own extension object back.
     */
    @Test
    public void controlRequestsToCommands() {
        JdSmartDeviceV2 light = device("light", "rgb");
        light.setProperties(Arrays.asList(new JdSmartProperty("brightness", "10"), new JdSmartProperty("color", "#0000ff"),
                new JdSmartProperty("saturation", "50"), new JdSmartProperty("colorTemperature", "4000"),
                new JdSmartProperty("cwBrightness", "30")));
        JdSmartExtension e = JdSmartConvert.addCtrlReqExtension(light, "SetColorTemperature", "colorTemperature", "2700");
        assertEquals("COLOR_LAMP_MODE_CW|2700|30|null", e.getExtension1() + "|" + e.getExtension2() + "|"
                + e.getExtension3() + "|" + e.getExtension4());
        e = JdSmartConvert.addCtrlReqExtension(light, "SetMode", "mode", "singlecolor");
        assertEquals("COLOR_LAMP_MODE_RGB|#0000ff|10|50", e.getExtension1() + "|" + e.getExtension2() + "|"
                + e.getExtension3() + "|" + e.getExtension4());
        e = JdSmartConvert.addCtrlReqExtension(light, "TurnOn", "", "");
        assertNull(e.getExtension1());
        assertNull(JdSmartConvert.addCtrlReqExtension(device("light", null), "SetColor", "color", "#fff"));
        JdSmartDeviceV2 curtain = device("curtain", "x");
        assertSame(curtain.getExtensions(), JdSmartConvert.addCtrlReqExtension(curtain, "Open", "", ""));

        // SetColor keeps brightness 10 and saturation 50 around the new color; SetCWBrightness
        // keeps temperature 4000 and leaves value4 empty; AdjustDownCWBrightness maps to
        // action_decrease with no values.
        assertEquals("set|COLOR_LAMP_MODE_RGB|#ffffff|10|50",
                cmdText(JdSmartConvert.ctrlReqToCmd(request("SetColor", light, "color", "#ffffff"))));
        assertEquals("set|COLOR_LAMP_MODE_CW|4000|80|",
                cmdText(JdSmartConvert.ctrlReqToCmd(request("SetCWBrightness", light, "cwBrightness", "80"))));
        assertEquals("action_decrease||||",
                cmdText(JdSmartConvert.ctrlReqToCmd(request("AdjustDownCWBrightness", light, "cwBrightness", "10"))));
        assertEquals("on||||", cmdText(JdSmartConvert.ctrlReqToCmd(request("TurnOn", light, "powerstate", "on"))));
        assertEquals("close||||", cmdText(JdSmartConvert.ctrlReqToCmd(request("TurnOff", device("aircondition", null), "", ""))));
        // For a grouped switch, a TurnOn attribute naming a key goes into value1, while TurnOff
        // with off or powerstate sends no key.
        JdSmartDeviceV2 sw = device("switch", null);
        sw.setGroup(true);
        assertEquals("on|key2|||", cmdText(JdSmartConvert.ctrlReqToCmd(request("TurnOn", sw, "key2", "on"))));
        assertEquals("off||||", cmdText(JdSmartConvert.ctrlReqToCmd(request("TurnOff", sw, "off", "off"))));
        assertEquals("off||||", cmdText(JdSmartConvert.ctrlReqToCmd(request("TurnOff", sw, "powerstate", "off"))));
        // Curtain Open and Close send 100 and 0, SetPercent sends the percent in value1, a dimmer
        // puts brightness in value2, a thermostat puts temperature in value1, and an unknown
        // action gives an all-empty command.
        assertEquals("open|100|||", cmdText(JdSmartConvert.ctrlReqToCmd(request("Open", curtain, "", ""))));
        assertEquals("close|0|||", cmdText(JdSmartConvert.ctrlReqToCmd(request("Close", curtain, "", ""))));
        assertEquals("stop||||", cmdText(JdSmartConvert.ctrlReqToCmd(request("Pause", curtain, "", ""))));
        assertEquals("move to level|40|||", cmdText(JdSmartConvert.ctrlReqToCmd(request("SetPercent", curtain, "percent", "40"))));
        assertEquals("move to level||60||", cmdText(JdSmartConvert.ctrlReqToCmd(request("SetBrightness", device("dimmer", null), "brightness", "60"))));
        assertEquals("move to level|24|||", cmdText(JdSmartConvert.ctrlReqToCmd(request("SetTemperature", device("thermostat", null), "temperature", "24"))));
        assertEquals("||||", cmdText(JdSmartConvert.ctrlReqToCmd(request("Dance", curtain, "", ""))));
    }

    /**
     * Rooms match by name: a second 客厅 is refused by addRoom, skipped by addRooms, and a new
     * object with that name deletes the stored one. Both devices share id "id", so addDev keeps
     * only the first, yet addDevList with both leaves two entries.
     */
    @Test
    public void floorsAndRooms() {
        JdSmartFloorV2 floor = new JdSmartFloorV2("1楼");
        assertTrue(floor.addRoom(new JdSmartRoomV2("客厅")));
        assertFalse(floor.addRoom(new JdSmartRoomV2("客厅")));
        floor.addRooms(new JdSmartRoomV2[]{new JdSmartRoomV2("主卧"), new JdSmartRoomV2("客厅")});
        assertEquals(2, floor.getRoomList().size());
        JdSmartRoomV2 room = floor.getRoom("主卧");
        assertEquals("主卧", room.getName());
        assertNull(floor.getRoom("厨房"));
        floor.deleteRoom(new JdSmartRoomV2("客厅"));
        assertEquals(Arrays.asList(room), floor.getRoomList());

        JdSmartDeviceV2 a = device("light", null);
        room.addDev(a);
        JdSmartDeviceV2 same = device("outlet", null);
        room.addDev(same);
        assertEquals(1, room.getDevList().size());
        room.addDevList(Arrays.asList(a, same));
        assertEquals(2, room.getDevList().size());
    }
}
