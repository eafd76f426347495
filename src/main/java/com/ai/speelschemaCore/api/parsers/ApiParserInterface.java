/*
 * Contract for turning a response stream, or a failure, into an event.
 */
package com.ai.speelschemaCore.api.parsers;

import com.ai.speelschemaCore.api.events.ApiEvent;

import java.io.InputStream;

public interface ApiParserInterface {

    ApiEvent read(InputStream in);

    ApiEvent returnFalse();

}
