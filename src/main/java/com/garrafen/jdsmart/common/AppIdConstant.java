/*
 * Holds an application id string constant for the common package.
 */
package com.garrafen.jdsmart.common;

public class AppIdConstant {
    public static final String ZI_GUANG = "partner.example";
}
