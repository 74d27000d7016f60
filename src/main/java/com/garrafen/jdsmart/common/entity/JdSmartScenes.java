/*
 * Groups scenes under one vendor string, mirroring JdSmartDevices; the list starts empty and
 * addScene appends in call order.
 */
package com.garrafen.jdsmart.common.entity;

import java.util.ArrayList;
import java.util.List;

public class JdSmartScenes {
    private String vendor;
    private List<JdSmartScene> scenes = new ArrayList<>();

    public JdSmartScenes() {
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public List<JdSmartScene> getScenes() {
        return scenes;
    }

    public void setScenes(List<JdSmartScene> scenes) {
        this.scenes = scenes;
    }

    /**
     * After setScenes(null) this throws NullPointerException.
     */
    public void addScene(JdSmartScene scene) {
        scenes.add(scene);
    }
}
