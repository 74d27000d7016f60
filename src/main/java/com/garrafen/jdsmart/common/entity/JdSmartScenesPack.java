/*
 * Wraps per-vendor JdSmartScenes groups with an md5 string, mirroring JdSmartDevicesPack; the list
 * starts empty and md5 is null until set.
 */
package com.garrafen.jdsmart.common.entity;

import java.util.ArrayList;
import java.util.List;

public class JdSmartScenesPack {
    private String md5;
    private List<JdSmartScenes> scenesList = new ArrayList<>();

    public JdSmartScenesPack() {
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public List<JdSmartScenes> getScenesList() {
        return scenesList;
    }

    public void setScenesList(List<JdSmartScenes> scenesList) {
        this.scenesList = scenesList;
    }
}
