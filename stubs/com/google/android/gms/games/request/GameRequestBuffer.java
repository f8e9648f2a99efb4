// Stand-in for Play Games' buffer of requests (Google's client library is not served here).
package com.google.android.gms.games.request;

import java.util.Iterator;
import java.util.List;

public class GameRequestBuffer implements Iterable<GameRequest> {
    private final List<GameRequest> requests;

    GameRequestBuffer(List<GameRequest> requests) {
        this.requests = requests;
    }

    @Override
    public Iterator<GameRequest> iterator() {
        return requests.iterator();
    }
}
