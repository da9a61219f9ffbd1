/*
 * Checks milliSecondsToTimer: 65000 ms (65 s) gives 1:05, with no hour field, and 3723000 ms (1 h
 * 2 min 3 s) gives 1:02:03.
 */
package project.app.creativeminds.autocallrecorder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void durationShowsHoursOnlyWhenThereAreAny() {
        assertEquals("1:05", new Utilities().milliSecondsToTimer(65000));
        assertEquals("1:02:03", new Utilities().milliSecondsToTimer(3723000));
    }
}
