package com.apps.ondemand.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object parsed from a response body or a push payload. It stays a JSONObject, so it can be
 * handed on wherever one is expected.
 */
public class JsonData extends JSONObject {

    public JsonData(String json) throws JSONException {
        super(json);
    }
}
