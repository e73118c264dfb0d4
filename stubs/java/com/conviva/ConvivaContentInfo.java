// Stand-in for Conviva's content description (com.conviva.ConvivaContentInfo), written from its
// caller NexConvivaClient: what a monitoring session is about.
package com.conviva;

import java.util.Map;

public class ConvivaContentInfo {

    public final String assetName;
    public final Map<String, String> tags;
    public String streamUrl;
    public String defaultReportingCdnName;
    public String viewerId;
    public String playerName;
    public boolean isLive;

    public ConvivaContentInfo(String assetName, Map<String, String> tags) {
        this.assetName = assetName;
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "asset=" + assetName + ", url=" + streamUrl + ", cdn=" + defaultReportingCdnName
                + ", viewer=" + viewerId + ", player=" + playerName + ", live=" + isLive
                + ", tags=" + tags;
    }
}
