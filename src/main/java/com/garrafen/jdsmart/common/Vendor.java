/*
 * String identifiers for device vendors, collected in one place so callers can compare and pass
 * vendor names.
 */
package com.garrafen.jdsmart.common;

public class Vendor {
    public static final String VENDOR_UNKNOWN   = "unknown";
    /**
     * This constant is the four-letter text "null", not a Java null reference.
     */
    public static final String VENDOR_NULL      = "null";
    public static final String VENDOR_MIDEA     = "midea";
    public static final String VENDOR_JD_SPEAKER  = "jd_speaker";
    public static final String VENDOR_ORVIBO    = "orvibo";
    public static final String VENDOR_CUSTOM    = "custom";
    public static final String VENDOR_RS485     = "rs485";
    //嘉云设备
    public static final String VENDOR_JIAYUN    = "jiayun";
}
