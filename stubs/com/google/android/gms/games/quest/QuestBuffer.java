// Stand-in for Play Games' buffer of quests (Google's client library is not served here): closing it
// releases the quests.
package com.google.android.gms.games.quest;

import java.util.ArrayList;
import java.util.List;

public class QuestBuffer {
    private List<Quest> quests;

    QuestBuffer(List<Quest> quests) {
        this.quests = quests;
    }

    public int getCount() {
        return quests.size();
    }

    public Quest get(int position) {
        return quests.get(position);
    }

    public void close() {
        quests = new ArrayList<>();
    }
}
