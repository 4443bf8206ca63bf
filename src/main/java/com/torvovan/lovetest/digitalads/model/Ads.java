/*
 * Holds one placement entry from the config JSON: its id, whether it is enabled, its AdType code,
 * its AdNetwork code and an optional unit id.
 */
package com.torvovan.lovetest.digitalads.model;

public class Ads {

    private int id;
    private boolean enabled;
    private int type;
    private int network;
    private String unitId;

    public Ads() {
    }

    public Ads(int id, boolean enabled, int type, int network, String unitId) {
        this.id = id;
        this.enabled = enabled;
        this.type = type;
        this.network = network;
        this.unitId = unitId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * The network code is read and written as "ad", the same key the placement JSON uses, and
     * DigitalAds switches on this value to choose between AdMob and AppLovin.
     */
    public int getAd() {
        return network;
    }

    public void setAd(int network) {
        this.network = network;
    }
}
