/*
 * Holds a sign with an id, a label and a comma-separated list of compatibilities that can be built
 * up one entry at a time.
 */
package com.torvovan.lovetest.model;

import java.io.Serializable;

public class SignModel implements Serializable {
    private String id;
    private String label;
    private String compatibilities;

    public SignModel() {
    }

    public SignModel(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public SignModel(String id, String label, String compatibilities) {
        this.id = id;
        this.label = label;
        this.compatibilities = compatibilities;
    }

    /**
     * The first call sets the string outright so there is no leading comma; later calls append, so
     * adding "2" then "5" gives "2,5".
     */
    public void addCompatibility(String comp) {
        if (compatibilities == null) compatibilities = comp;
        else compatibilities = compatibilities + "," + comp;
    }

    public String getCompatibilities() {
        return compatibilities;
    }

    /**
     * Splits on commas, turning "2,5" into ["2","5"]; compatibilities must be non-null, which the
     * two-argument constructor leaves unset until addCompatibility runs.
     */
    public String[] getCompatibilitiesArray() {
        return compatibilities.split(",");
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setCompatibilities(String compatibilities) {
        this.compatibilities = compatibilities;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
