/*
 * Holds the client id, the token-state values, device profile ids and the request and response
 * classes that MainActivity turns into and reads from JSON with Gson. The classes have
 * package-private fields and no methods. Gson uses each field name as its JSON key, so renaming a
 * field changes the wire format.
 */
package io.xiaoyan.sbkopen;

import java.util.UUID;

public class Protocol {
    /**
     * Sent as clientId in the token request, query and delete bodies.
     */
    public static String SBK_CLIENT_ID = "YOUR_CLIENT_ID";

    /**
     * States as the home center reports them. MainActivity stores 0 locally to mean that no token
     * is held.
     */
    public static int TOKEN_STATE_REQUESTED = 1;
    public static int TOKEN_STATE_VALID = 3;
    public static class RequestTokenRequest {
        String intent;
        String reqId;
        int role;
        String clientId;
        String username;
        String name;
    }

    /**
     * MainActivity copies token, id and state into the home center record; code is only logged.
     */
    public static class RequestTokenResponse {
        String token;
        int id;
        int code;
        int state;
    }

    public static class QueryTokenRequest {
        int id;
        String intent;
        String reqId;
        String clientId;
        String token;
    }

    /**
     * MainActivity reads only state from this reply.
     */
    public static class QueryTokenResponse {
        String rspId;
        int state;
    }

    public static class DeleteTokenRequest {
        int id;
        String intent;
        String reqId;
        String clientId;
        String token;

    }

    public static class GetEntityRequest {
        String reqId;
        String intent;
        String type;
    }

    public static class GetEntityResponse {
        Entity[] entities;
        String rspId;
        String type;
        int remainCount;
    }

    public static class EventReport {
        String type;
        String intent;
        ExecuteEntity[] entities;
    }

    public static class ExecuteRequest {
        String reqId;
        String intent;
        ExecuteEntity[] entities;
    }

    public static class ExecuteResponse {
        ExecuteEntity[] entities;
        String rspId;
    }

    /**
     * Pairs an entity id with its attributes; EventReport, ExecuteRequest and ExecuteResponse all
     * share this shape.
     */
    public static class ExecuteEntity {
        String id;
        Attribute[] attributes;
    }

   public static class Entity {
        String type;
        String id;
        String name;
        String room;
        String model;
        int version;
        boolean online;
        Service[] services;
    }

    public static class Service {
        String id;
        String name;
        String room;
        int profile;
        Attribute[] attributes;
   }

    public static class Attribute {
        String attr;
        int method;
        /**
         * Declared as Object so any JSON value fits. Gson fills it with its default types: Double
         * for numbers, String for text, and maps or lists for objects and arrays.
         */
        Object value;
        int code;
    }

    /**
     * Returns the first 10 characters of a random UUID string: its first 8 hex digits, the dash
     * and one more hex digit. MainActivity uses it as reqId.
     */
    public static String randomID() {
        return UUID.randomUUID().toString().substring(0,10);
    }

    // device profile id
    public static final int Profile_PIR = 0;
    public static final int Profile_SmartPlug = 1;
    public static final int Profile_OnOffLight = 2;
    public static final int Profile_DoorContact = 3;
    public static final int Profile_OnOffSwitch = 4;
    public static final int Profile_Curtain = 5;
    public static final int Profile_YanButton = 6;
    public static final int Profile_SmartDial = 7;
    public static final int Profile_ColorLight = 8;
    public static final int Profile_ZHHGateway = 9;
    public static final int Profile_ZHHUnitMachine = 10;
    public static final int Profile_HADoorLock = 11;
    public static final int Profile_ExtendedColorLight = 12;
    public static final int Profile_ColorTemperatureLight = 13;
    public static final int Profile_IASZONE = 14;
    public static final int Profile_TemperatureHumidity = 15;
    public static final int Profile_SPEAKER = 16;
    public static final int Profile_DimmableColorTempLight = 17;
    public static final int Profile_OccupancySensor = 18;
    public static final int Profile_HADimmableLight = 19;
    public static final int Profile_ZLLDimmableLight = 20;
    public static final int Profile_HAColorDimmableLight = 26;
    public static final int Profile_HAExtendedColorLight = 27;
    public static final int Profile_Ventilation = 30;
    public static final int Profile_FloorHeating = 31;
    public static final int Profile_HAThermostat = 34;
    public static final int Profile_XY_SINGLE_AIR_COND = 36;
    public static final int Profile_Fan = 39;
}
