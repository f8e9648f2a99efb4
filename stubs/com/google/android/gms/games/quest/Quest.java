// Stand-in for a Play Games quest (Google's client library is not served here).
package com.google.android.gms.games.quest;

/**
 * Here this is a plain class built from given values, whereas in Play Games Quest is an interface
 * whose objects come from the service and offer more methods than these getters.
 */
public class Quest {
    private final String questId;
    private final String name;
    private final String description;
    private final String iconImageUrl;
    private final String bannerImageUrl;
    private final int state;
    private final long startTimestamp;
    private final long endTimestamp;
    private final long acceptedTimestamp;
    private final Milestone currentMilestone;

    public Quest(String questId, String name, String description, String iconImageUrl, String bannerImageUrl, int state,
                 long startTimestamp, long endTimestamp, long acceptedTimestamp, Milestone currentMilestone) {
        this.questId = questId;
        this.name = name;
        this.description = description;
        this.iconImageUrl = iconImageUrl;
        this.bannerImageUrl = bannerImageUrl;
        this.state = state;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.acceptedTimestamp = acceptedTimestamp;
        this.currentMilestone = currentMilestone;
    }

    public String getQuestId() {
        return questId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public int getState() {
        return state;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public long getAcceptedTimestamp() {
        return acceptedTimestamp;
    }

    public Milestone getCurrentMilestone() {
        return currentMilestone;
    }
}
