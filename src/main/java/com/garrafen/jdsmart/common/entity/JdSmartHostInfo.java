/*
 * Mutable bean of host-level settings returned by IJdSmartHost.getHostInfo: a version number,
 * login prompt and type, several boolean feature switches, the current family name and a voice
 * filter mode string. A fresh instance reports version 0, every switch false and every string
 * null, so a host that sets nothing reports each feature as false.
 */
package com.garrafen.jdsmart.common.entity;

public class JdSmartHostInfo {
    /**
     * Plain int with no range check.
     */
    private int version;
    private String loginPrompt;
    private String loginType;
    /**
     * Independent of loginType and loginPrompt; nothing here keeps the three consistent with each
     * other.
     */
    private boolean supportLogin;
    private boolean enableSceneEdit;
    private boolean showSensorDetail;
    private boolean enableSelectFamily;
    private boolean enableDisplayInRealTime;
    private String curFamilyName;
    /**
     * Free-form string; no set of allowed values is checked here.
     */
    private String filterVoiceMode;

    public JdSmartHostInfo() {
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getLoginPrompt() {
        return loginPrompt;
    }

    public void setLoginPrompt(String loginPrompt) {
        this.loginPrompt = loginPrompt;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public boolean isSupportLogin() {
        return supportLogin;
    }

    public void setSupportLogin(boolean supportLogin) {
        this.supportLogin = supportLogin;
    }

    public boolean isEnableSceneEdit() {
        return enableSceneEdit;
    }

    public void setEnableSceneEdit(boolean enableSceneEdit) {
        this.enableSceneEdit = enableSceneEdit;
    }

    public boolean isShowSensorDetail() {
        return showSensorDetail;
    }

    public void setShowSensorDetail(boolean showSensorDetail) {
        this.showSensorDetail = showSensorDetail;
    }

    public boolean isEnableSelectFamily() {
        return enableSelectFamily;
    }

    public void setEnableSelectFamily(boolean enableSelectFamily) {
        this.enableSelectFamily = enableSelectFamily;
    }

    public boolean isEnableDisplayInRealTime() {
        return enableDisplayInRealTime;
    }

    public void setEnableDisplayInRealTime(boolean enableDisplayInRealTime) {
        this.enableDisplayInRealTime = enableDisplayInRealTime;
    }

    public String getCurFamilyName() {
        return curFamilyName;
    }

    public void setCurFamilyName(String curFamilyName) {
        this.curFamilyName = curFamilyName;
    }

    public String getFilterVoiceMode() {
        return filterVoiceMode;
    }

    public void setFilterVoiceMode(String filterVoiceMode) {
        this.filterVoiceMode = filterVoiceMode;
    }
}
