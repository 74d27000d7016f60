/*
 * Mutable scene bean holding number, display name and vendor, all null until set; it is what the
 * scene methods of IJdSmartHost take.
 */
package com.garrafen.jdsmart.common.entity;

public class JdSmartScene {
    /**
     * Spelled sceneNo, matching JdSmartSceneBind but not the sceneNO of JdSmartCtrlCmd.
     */
    private String sceneNo;
    private String sceneName;
    private String vendor;

    public JdSmartScene() {
    }

    public String getSceneNo() {
        return sceneNo;
    }

    public void setSceneNo(String sceneNo) {
        this.sceneNo = sceneNo;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
