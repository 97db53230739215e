// Plain stand-in for the ad service's request (not rebuilt): calls no ad server and answers from
// what it was given. decode() hands back what it is given.
package com.gallebex;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AdRequest {

    private final String baseUrl;
    private final String action;
    private String subId;
    private List<NameValuePair> tokens;

    public AdRequest(Context context, String baseUrl, String action) {
        this.baseUrl = baseUrl;
        this.action = action;
    }

    public static String decode(String s) {
        return s;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setTokens(List<NameValuePair> tokens) {
        this.tokens = tokens;
    }

    public JSONObject makeLBRequest() {
        JSONObject answer = new JSONObject();
        try {
            answer.put("baseUrl", baseUrl).put("action", action).put("subId", subId);
            if (tokens != null) {
                for (NameValuePair token : tokens) {
                    answer.put(token.getName(), token.getValue());
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return answer;
    }
}
