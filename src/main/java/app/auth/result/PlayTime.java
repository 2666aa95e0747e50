package app.auth.result;

import org.json.JSONObject;

/**
 * Whether the player may play now. A reply without results places no limit.
 */
public class PlayTime {

    private boolean canPlay = true;

    public static PlayTime parse(String results) throws Exception {
        PlayTime playTime = new PlayTime();
        playTime.canPlay = new JSONObject(results).optBoolean("canPlay", true);
        return playTime;
    }

    public boolean canPlay() {
        return canPlay;
    }
}
