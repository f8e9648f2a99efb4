// Stand-in for a Play Games gift or wish request (Google's client library is not served here).
// A recipient's status is 0 (pending) until the request is accepted, then 1.
package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Here this is a plain class built from given values plus a package-private status map, whereas in
 * Play Games GameRequest is an interface whose objects come from the service.
 */
public class GameRequest {
    private final String requestId;
    private final Player sender;
    private final List<Player> recipients;
    private final int type;
    private final byte[] data;
    private final long creationTimestamp;
    private final long expirationTimestamp;
    final Map<String, Integer> recipientStatus = new HashMap<>();

    public GameRequest(String requestId, Player sender, List<Player> recipients, int type, byte[] data,
                       long creationTimestamp, long expirationTimestamp) {
        this.requestId = requestId;
        this.sender = sender;
        this.recipients = recipients;
        this.type = type;
        this.data = data;
        this.creationTimestamp = creationTimestamp;
        this.expirationTimestamp = expirationTimestamp;
    }

    public String getRequestId() {
        return requestId;
    }

    public Player getSender() {
        return sender;
    }

    public List<Player> getRecipients() {
        return recipients;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    public int getRecipientStatus(String playerId) {
        return recipientStatus.getOrDefault(playerId, 0);
    }

    public boolean isConsumed(String playerId) {
        return getRecipientStatus(playerId) == 1;
    }
}
