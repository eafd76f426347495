/*
 * Carries the outcome of an API call: which method ran and whether it succeeded.
 */
package com.ai.speelschemaCore.api.events;

public class ApiEvent {

    public String method;
    public Boolean success;

    public ApiEvent(Boolean success, String method) {
        this.method = method;
        this.success = success;
    }

    public void setSuccess(Boolean success){
        this.success = success;
    }

}
