/*
 * Optional extras shared by V2 devices and control payloads: a subtype, an alert message, a
 * no-reply flag, a paging pair and four generic string slots, all null or false until set.
 */
package com.garrafen.jdsmart.common.entity.v2;

public class JdSmartExtension {
    private String subType;
    private String alertMsg;
    /**
     * Defaults to false.
     */
    private boolean noReply;
    /**
     * Page size and index are strings, while IJdSmartHost.getSensorRecord takes them as ints, so
     * callers convert between the two.
     */
    private String pageSize;
    private String pageIndex;
    /**
     * Untyped extra slots; nothing here gives them a meaning.
     */
    private String extension1;
    private String extension2;
    private String extension3;
    private String extension4;

    public JdSmartExtension() {
    }

    /**
     * Sets only the paging pair; every other field stays null or false.
     */
    public JdSmartExtension(String pageSize, String pageIndex) {
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getAlertMsg() {
        return alertMsg;
    }

    public void setAlertMsg(String alertMsg) {
        this.alertMsg = alertMsg;
    }

    public boolean isNoReply() {
        return noReply;
    }

    public void setNoReply(boolean noReply) {
        this.noReply = noReply;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getExtension1() {
        return extension1;
    }

    public void setExtension1(String extension1) {
        this.extension1 = extension1;
    }

    public String getExtension2() {
        return extension2;
    }

    public void setExtension2(String extension2) {
        this.extension2 = extension2;
    }

    public String getExtension3() {
        return extension3;
    }

    public void setExtension3(String extension3) {
        this.extension3 = extension3;
    }

    public String getExtension4() {
        return extension4;
    }

    public void setExtension4(String extension4) {
        this.extension4 = extension4;
    }
}
