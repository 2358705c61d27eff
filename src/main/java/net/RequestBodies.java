/*
 * Wraps a JSON string as an OkHttp body typed application/json in UTF-8.
 */
package net;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Request bodies of the cloud calls. */
public class RequestBodies {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody jsonBody(String json) {
        return RequestBody.create(JSON, json);
    }
}
