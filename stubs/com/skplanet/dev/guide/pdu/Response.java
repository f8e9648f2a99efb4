// Stand-in for the T-Store guide's response model (billing service, not served here): the parsed
// JSON answer of a request.
package com.skplanet.dev.guide.pdu;

import com.google.gson.Gson;

public class Response {
    public String method;
    public Result result;

    public static class Result {
        public String code;
        public String message;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
