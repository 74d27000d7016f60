/*
 * Links a scene number to the list of device commands bound to it.
 */
package com.garrafen.jdsmart.common.entity;

import java.util.List;

public class JdSmartSceneBind {
    private String sceneNo;
    /**
     * Null until set, unlike the pre-created lists in JdSmartScenes and JdSmartDevices.
     */
    private List<JdSmartCtrlCmd> cmdList;

    public JdSmartSceneBind() {
    }

    public String getSceneNo() {
        return sceneNo;
    }

    public void setSceneNo(String sceneNo) {
        this.sceneNo = sceneNo;
    }

    public List<JdSmartCtrlCmd> getCmdList() {
        return cmdList;
    }

    public void setCmdList(List<JdSmartCtrlCmd> cmdList) {
        this.cmdList = cmdList;
    }
}
