/*
 * Formats millisecond durations as clock-style text for the lists and the player.
 */
package project.app.creativeminds.autocallrecorder;

/**
 * Text helpers for the recording lists and the player.
 */
public class Utilities {

    /**
     * Turns milliseconds into "m:ss", or "h:mm:ss" when there are hours: 65000 gives "1:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        // 3723000 ms traces as 1 hour, then 123000 ms left for 2 minutes, then 3000 ms for 3
        // seconds, giving "1:02:03"; minutes are zero-padded only when hours lead.
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }
}
