/*
 * Base parser: setup stores a method name and Bus, and read and returnFalse build ApiEvents tagged
 * with that name.
 */
package com.ai.speelschemaCore.api.parsers;

import android.util.Log;

import com.ai.speelschemaCore.api.events.ApiEvent;
import com.squareup.otto.Bus;

import java.io.InputStream;

public class ApiParser implements ApiParserInterface {

    protected String method = null;
    protected Bus bus = null;

    public ApiParser(){
    }

    public void setup(String method, Bus bus){
        this.bus = bus;
        this.method = method;
    }

    @Override
    public ApiEvent read(InputStream in) {
        // Reads nothing from the stream and always reports success.
        Log.d("API-PARSE", "READ");
        return new ApiEvent(true, method);
    }

    @Override
    public ApiEvent returnFalse() {
        return new ApiEvent(false, method);
    }

}
