// Stand-in for the T-Store IAP response (billing service, not served here): the raw content text.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
    private final String content;

    public IapResponse(String content) {
        this.content = content;
    }

    public long getContentLength() {
        return content == null ? 0 : content.getBytes(StandardCharsets.UTF_8).length;
    }

    public String getContentToString() {
        return content;
    }
}
