// Plain stand-in for the ad service's controller (not rebuilt): keeps what it is handed so that a
// caller can see it. I() hands back what it is given: the hidden strings stay hidden.
package com.gallebex;

import org.json.JSONObject;

public class AdController {

    public int audioResult = -1;
    public JSONObject results;
    public String lastCallback;

    public static String I(String s) {
        return s;
    }

    public void audioAdRetrieved(int result) {
        audioResult = result;
        lastCallback = "audioAdRetrieved";
    }

    public void setResults(JSONObject results) {
        this.results = results;
    }

    public void adInitialized() {
        lastCallback = "adInitialized";
    }

    public void reEngagementInitialized() {
        lastCallback = "reEngagementInitialized";
    }
}
