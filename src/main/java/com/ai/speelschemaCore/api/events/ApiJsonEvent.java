/*
 * Extends the API outcome with an optional JSON object payload, which stays null until setData is
 * called.
 */
package com.ai.speelschemaCore.api.events;

import org.json.JSONObject;

public class ApiJsonEvent extends ApiEvent {

    private JSONObject json = null;

    public ApiJsonEvent(Boolean success, String method) {
        super(success, method);
    }

    public JSONObject getData(){
        return json;
    }

    public void setData(JSONObject data){
        this.json = data;
    }
}
