// Stand-in for the T-Store guide's converter (billing service, not served here): parses a response
// with Gson; text that is no response gives null.
package com.skplanet.dev.guide.helper;

import com.google.gson.Gson;
import com.skplanet.dev.guide.pdu.Response;

public class ConverterFactory {
    public static ConverterFactory getConverter() {
        return new ConverterFactory();
    }

    public Response fromJson(String json) {
        try {
            Response response = new Gson().fromJson(json, Response.class);
            return response == null || response.result == null ? null : response;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
