/*
 * Models a V2 control request whose payload names the target device, its type, one attribute and
 * the value to apply, with a group flag and optional extensions. JdSmartCorrespond.getCtrlParam
 * serializes the whole object, header and payload together, to JSON.
 */
package com.garrafen.jdsmart.common.entity.v2;

/**
 * V2 控制请求：header 说明动作，payload 说明设备与属性
 */
public class JdSmartControlRequest {
    private JdSmartHeader header;
    private Payload payload;

    public JdSmartControlRequest() {
    }

    public JdSmartHeader getHeader() {
        return header;
    }

    public void setHeader(JdSmartHeader header) {
        this.header = header;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    /**
     * Declared as a non-static inner class, so every Payload is tied to an enclosing request and
     * must be created as request.new Payload(...); it cannot be built on its own.
     */
    public class Payload {
        private String deviceId;
        private String deviceType;
        private String attribute;
        private String value;
        /**
         * Defaults to false.
         */
        private boolean group;
        /**
         * Optional extras; null unless set.
         */
        private JdSmartExtension extensions;

        public Payload() {
        }

        /**
         * The isGroup argument sets the group field; extensions stay null.
         */
        public Payload(String deviceId, String deviceType, String attribute, String value, boolean isGroup) {
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            this.attribute = attribute;
            this.value = value;
            this.group = isGroup;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getAttribute() {
            return attribute;
        }

        public void setAttribute(String attribute) {
            this.attribute = attribute;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isGroup() {
            return group;
        }

        public void setGroup(boolean group) {
            this.group = group;
        }

        public JdSmartExtension getExtensions() {
            return extensions;
        }

        public void setExtensions(JdSmartExtension extensions) {
            this.extensions = extensions;
        }

        @Override
        public String toString() {
            return "Payload{deviceId='" + deviceId + "', deviceType='" + deviceType + "', attribute='"
                    + attribute + "', value='" + value + "', group=" + group + "}";
        }
    }
}
