/*
 * Reads a whole response stream as text and parses it with org.json into an ApiJsonEvent tagged
 * with the method name from setup. A top-level array is wrapped in an object, so getData always
 * yields a JSONObject, and a read or parse error yields a failed event with no data.
 */
package com.ai.speelschemaCore.api.parsers;

import android.util.Log;

import com.ai.speelschemaCore.api.events.ApiJsonEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiJsonParser extends ApiParser {

    @Override
    public ApiJsonEvent read(InputStream in) {
        Log.d("API-JSON-PARSE", "READ");
        JSONObject json = null;
        Boolean parseSuccessful = false;
        try {
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader r = new BufferedReader(isr);
            StringBuilder total = new StringBuilder();

            String line;
            // readLine strips line terminators, so the lines are joined with nothing between them;
            // JSON allows this because newlines are only whitespace between tokens.
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            String response = total.toString();
            if (response.startsWith("[")) {
                // The JSON data is an array; wrap it in an object under "content"
                JSONArray wrapThis = new JSONArray(response);
                json = new JSONObject();
                // Example: a body of [1,2] comes back as {"content":[1,2]}.
                json.put("content", wrapThis);
            } else {
                // The JSON data is an object
                json = new JSONObject(response);
            }
            parseSuccessful = true;
        } catch (IOException e){
            Log.e("API-JSON-PARSE", "INVALID JSON");
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("API-JSON-PARSE", "INVALID JSON");
        }

        // parseSuccessful becomes true only after parsing finishes without an exception, so on
        // failure the event carries false and getData stays null.
        ApiJsonEvent returnEvent = new ApiJsonEvent(parseSuccessful, method);
        if(parseSuccessful && json != null){
            returnEvent.setData(json);
        }
        return returnEvent;
    }

    @Override
    public ApiJsonEvent returnFalse() {
        return new ApiJsonEvent(false, method);
    }
}
