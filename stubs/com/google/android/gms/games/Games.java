// Stand-in for Google Play Games (a game server and sign-in service, not served here): API and scope
// constants, and in-memory Snapshots, Requests and Quests services that the caller fills.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Snapshots Snapshots = new Snapshots();
    public static final Requests Requests = new Requests();
    public static final Quests Quests = new Quests();

    public static final class GamesOptions {
        public static GamesOptions builder() {
            return new GamesOptions();
        }

        public GamesOptions build() {
            return this;
        }
    }
}
