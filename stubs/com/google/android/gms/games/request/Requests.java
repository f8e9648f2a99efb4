// Stand-in for Play Games' requests service (a game server, not served here): in-memory inbound and
// outbound lists that the caller fills. Accepting an inbound request takes it off the inbound list.
// A load answers with loadStatusCode, which the caller may set to a failure.
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A fixed 14 here, whereas the real service returns the request lifetime limit configured for the
 * game.
 */
public class Requests {
    public static final int REQUEST_DIRECTION_INBOUND = 0;
    public static final int REQUEST_DIRECTION_OUTBOUND = 1;
    public static final String ACTION_SEND_REQUEST = "com.google.android.gms.games.SEND_REQUEST";

    public int loadStatusCode = GamesStatusCodes.STATUS_OK;
    private final List<GameRequest> inbound = new ArrayList<>();
    private final List<GameRequest> outbound = new ArrayList<>();

    public synchronized void add(int direction, GameRequest request) {
        (direction == REQUEST_DIRECTION_INBOUND ? inbound : outbound).add(request);
    }

    public static class LoadRequestsResult implements Result {
        private final Status status;
        private final List<GameRequest> requests;

        LoadRequestsResult(int statusCode, List<GameRequest> requests) {
            this.status = new Status(statusCode);
            this.requests = requests;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public GameRequestBuffer getRequests(int requestType) {
            List<GameRequest> ofType = new ArrayList<>();
            for (GameRequest request : requests)
                if (request.getType() == requestType)
                    ofType.add(request);
            return new GameRequestBuffer(ofType);
        }
    }

    public static class UpdateRequestsResult implements Result {
        private final Map<String, Integer> outcomes;

        UpdateRequestsResult(Map<String, Integer> outcomes) {
            this.outcomes = outcomes;
        }

        @Override
        public Status getStatus() {
            // This is always STATUS_OK here, even when an id matched no inbound request, whereas
            // the real result carries the update's actual status.
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public Set<String> getRequestIds() {
            return outcomes.keySet();
        }

        public int getRequestOutcome(String requestId) {
            return outcomes.get(requestId);
        }
    }

    public int getMaxLifetimeDays(GoogleApiClient client) {
        return 14;
    }

    public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays, Bitmap icon, String description) {
        return new Intent(ACTION_SEND_REQUEST)
                .putExtra("type", type)
                .putExtra("data", data)
                .putExtra("lifetimeDays", requestLifetimeDays)
                .putExtra("icon", icon)
                .putExtra("description", description);
    }

    /**
     * requestTypes and sortOrder are ignored here, so every request of the direction comes back in
     * the order added, whereas the real service filters by type and sorts.
     */
    public synchronized PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int requestDirection, int requestTypes, int sortOrder) {
        List<GameRequest> list = new ArrayList<>(requestDirection == REQUEST_DIRECTION_INBOUND ? inbound : outbound);
        if (loadStatusCode != GamesStatusCodes.STATUS_OK)
            list.clear();
        return new PendingResult<>(new LoadRequestsResult(loadStatusCode, list));
    }

    public synchronized PendingResult<UpdateRequestsResult> acceptRequests(GoogleApiClient client, List<String> requestIds) {
        Map<String, Integer> outcomes = new HashMap<>();
        for (String id : requestIds) {
            outcomes.put(id, 1);
            for (GameRequest request : inbound) {
                if (request.getRequestId().equals(id)) {
                    for (com.google.android.gms.games.Player p : request.getRecipients())
                        request.recipientStatus.put(p.getPlayerId(), 1);
                    inbound.remove(request);
                    outcomes.put(id, 0);
                    break;
                }
            }
        }
        return new PendingResult<>(new UpdateRequestsResult(outcomes));
    }
}
