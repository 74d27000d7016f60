/*
 * Holds the allowed values of four device attributes as string lists, each null until set;
 * JdSmartDefaultInfoManager.getAttribute fills only the ones a type supports.
 */
package com.garrafen.jdsmart.common.entity.v2;

import java.util.List;

public class JdSmartAttribute {
    /**
     * Lists set by getAttribute come from Arrays.asList, which is fixed-size, so add or remove on
     * them throws UnsupportedOperationException.
     */
    private List<String> powerState;
    private List<String> mode;
    private List<String> windSpeed;
    private List<String> windDirection;

    public JdSmartAttribute() {
    }

    public List<String> getPowerState() {
        return powerState;
    }

    public void setPowerState(List<String> powerState) {
        this.powerState = powerState;
    }

    public List<String> getMode() {
        return mode;
    }

    public void setMode(List<String> mode) {
        this.mode = mode;
    }

    public List<String> getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(List<String> windSpeed) {
        this.windSpeed = windSpeed;
    }

    public List<String> getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(List<String> windDirection) {
        this.windDirection = windDirection;
    }
}
