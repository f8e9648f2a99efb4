// Stand-in for a Play Games quest milestone (Google's client library is not served here).
package com.google.android.gms.games.quest;

/**
 * Here this is a plain class built from given values, whereas in Play Games Milestone is an
 * interface whose objects come from the service.
 */
public class Milestone {
    private final String milestoneId;
    private final String eventId;
    private final int state;
    private final long currentProgress;
    private final long targetProgress;
    private final byte[] completionRewardData;

    public Milestone(String milestoneId, String eventId, int state, long currentProgress, long targetProgress, byte[] completionRewardData) {
        this.milestoneId = milestoneId;
        this.eventId = eventId;
        this.state = state;
        this.currentProgress = currentProgress;
        this.targetProgress = targetProgress;
        this.completionRewardData = completionRewardData;
    }

    public String getMilestoneId() {
        return milestoneId;
    }

    public String getEventId() {
        return eventId;
    }

    public int getState() {
        return state;
    }

    public long getCurrentProgress() {
        return currentProgress;
    }

    public long getTargetProgress() {
        return targetProgress;
    }

    public byte[] getCompletionRewardData() {
        return completionRewardData;
    }
}
