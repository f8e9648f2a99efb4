// Stand-in for Play Games' quests service (a game server, not served here): an in-memory list of
// the player's quests that the caller fills.
package com.google.android.gms.games.quest;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.List;

public class Quests {
    private final List<Quest> quests = new ArrayList<>();

    public synchronized void add(Quest quest) {
        quests.add(quest);
    }

    public static class LoadQuestsResult implements Result {
        private final QuestBuffer quests;

        LoadQuestsResult(QuestBuffer quests) {
            this.quests = quests;
        }

        @Override
        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public QuestBuffer getQuests() {
            return quests;
        }
    }

    /**
     * The client, selectors, sort order and reload flag are ignored, so every added quest comes
     * back in the order it was added.
     */
    public synchronized PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors, int sortOrder, boolean forceReload) {
        return new PendingResult<>(new LoadQuestsResult(new QuestBuffer(new ArrayList<>(quests))));
    }
}
