/*
 * Data holder for a journey definition, filled through its no-argument constructor and setters.
 */
package com.zenvevel.journeymap.datastore;

import java.util.HashMap;
import java.util.Map;

/**
 * A journey definition from "JourneyDefs2": its steps keyed by step id, entered at "S01".
 */
public class JourneyDef {

    private String journeyType;
    private long version;
    /**
     * Starts empty rather than null, so a step lookup on a fresh instance returns null instead of
     * throwing.
     */
    private Map<String, Step> steps = new HashMap<>();

    public JourneyDef() {
    }

    public String getJourneyType() {
        return journeyType;
    }

    public void setJourneyType(String journeyType) {
        this.journeyType = journeyType;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public Map<String, Step> getSteps() {
        return steps;
    }

    public void setSteps(Map<String, Step> steps) {
        this.steps = steps;
    }
}
