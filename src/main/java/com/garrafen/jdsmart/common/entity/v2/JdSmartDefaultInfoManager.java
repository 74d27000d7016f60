/*
 * Derives default capabilities from a V2 device type string. getActions builds a fresh mutable
 * list: sensors, curtains and doors return early with their own actions, and every other type
 * starts from TurnOn and TurnOff plus type-specific setters. getAttribute reuses getActions to
 * decide whether to set power states, then fills option lists for the types that have them.
 */
package com.garrafen.jdsmart.common.entity.v2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * V2 设备类型的默认动作与属性取值
 */
public class JdSmartDefaultInfoManager {

    public static List<String> getActions(String devTypeV2, String devSubTypeV2) {
        List<String> actions = new ArrayList<>();
        // devTypeV2 must be non-null, since switching on a null String throws
        // NullPointerException; devSubTypeV2 may be null.
        switch (devTypeV2) {
            case "sensor":
                actions.add("ViewRecord");
                return actions;
            case "curtain":
            case "curtainangle":
            case "curtainshutter":
            case "windowopner":
            case "door":
                actions.addAll(Arrays.asList("Open", "Close", "Pause", "SetPercent"));
                return actions;
            case "curtainnoposition":
                actions.addAll(Arrays.asList("Open", "Close", "Pause"));
                return actions;
        }
        // Reached for every type not handled above, including unknown ones: "socket" gets just
        // TurnOn and TurnOff.
        actions.addAll(Arrays.asList("TurnOn", "TurnOff"));
        switch (devTypeV2) {
            case "light":
            case "dimmer":
                actions.addAll(Arrays.asList("SetBrightness", "AdjustUpBrightness", "AdjustDownBrightness"));
                // Any non-null subtype, even an empty string, adds the colour actions; only its
                // nullness is tested.
                if (devSubTypeV2 != null) {
                    actions.addAll(Arrays.asList("SetMode", "SetColor", "SetSaturation",
                            "SetColorTemperature", "SetCWBrightness"));
                }
                break;
            case "aircondition":
                actions.addAll(Arrays.asList("SetTemperature", "SetMode", "SetWindSpeed", "SetWindDirection"));
                break;
            case "thermostat":
                actions.add("SetTemperature");
                break;
            case "floorheating":
                actions.addAll(Arrays.asList("SetTemperature", "SetMode"));
                break;
            case "airpurifier":
            case "freshair":
                actions.addAll(Arrays.asList("SetMode", "SetWindSpeed"));
                break;
            case "fan":
                actions.add("SetWindSpeed");
                break;
        }
        return actions;
    }

    public static JdSmartAttribute getAttribute(String devTypeV2, String devSubTypeV2) {
        JdSmartAttribute attribute = new JdSmartAttribute();
        List<String> actions = getActions(devTypeV2, devSubTypeV2);
        // Power states exist exactly when TurnOn does, which is every type except sensor and the
        // curtain and door family. Example: "aircondition" gets on/off, five modes, four wind
        // speeds and three wind directions.
        if (actions.contains("TurnOn")) {
            attribute.setPowerState(Arrays.asList("on", "off"));
        }
        switch (devTypeV2) {
            case "aircondition":
                attribute.setMode(Arrays.asList("cold", "heat", "dehumidification", "auto", "airsupply"));
                attribute.setWindSpeed(Arrays.asList("high", "medium", "low", "autoWind"));
                attribute.setWindDirection(Arrays.asList("leftright", "updown", "stopwind"));
                break;
            case "airpurifier":
                attribute.setMode(Arrays.asList("auto", "manual", "sleep", "comfortable"));
                attribute.setWindSpeed(Arrays.asList("high", "medium", "low", "autoWind", "sleepWind"));
                break;
            case "freshair":
                attribute.setMode(Arrays.asList("auto", "sleep", "manual"));
                attribute.setWindSpeed(Arrays.asList("high", "medium", "low", "autoWind", "sleepWind"));
                break;
            case "floorheating":
                attribute.setMode(Arrays.asList("auto", "manual", "sleep"));
                break;
            // "light" with a subtype gets the three light modes, while "dimmer" has no case here
            // and gets no mode list, even though getActions gives it SetMode.
            case "light":
                if (devSubTypeV2 != null) {
                    attribute.setMode(Arrays.asList("singlecolor", "discolor", "cw"));
                }
                break;
        }
        return attribute;
    }
}
