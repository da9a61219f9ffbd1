/*
 * Checks DatabaseManager on two Inbox rows. Every field survives the round trip, rows come back
 * newest first, and updateRecordingSaved moves a row from the unsaved query to the saved one.
 */
package project.app.creativeminds.autocallrecorder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void rowsComeBackWholeNewestFirstAndSavingMovesThemToSaved() {
        HomeActivityTest.emptyRecordingsFolder();
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        db.addRecording(new Recordings("5551111@09_00", "Alice", "65000", "1000", "9:00 AM", 1, 0, "content://photo/7", "01-01-1970"));
        // The second row has the later _date, 2000 against 1000, so it is listed first; its null
        // name and null photo are accepted.
        db.addRecording(new Recordings("5552222@10_00", null, "2000", "2000", "10:00 AM", 0, 0, null, "01-01-1970"));

        List<Recordings> unsaved = db.getUnsavedRecordings();
        assertEquals("5552222@10_00", unsaved.get(0).get_phoneNumber());
        Recordings first = unsaved.get(1);
        // All nine fields are joined in one string, so any lost or swapped column shows up in a
        // single failure.
        assertEquals("5551111@09_00 Alice 65000 1000 9:00 AM 1 0 content://photo/7 01-01-1970",
                first.get_phoneNumber() + " " + first.get_name() + " " + first.get_duration() + " " + first.get_date() + " "
                        + first.get_time() + " " + first.get_isIncoming() + " " + first.get_isSaved() + " " + first.get_imageURI() + " " + first.get_datestr());
        assertEquals(0, db.getSavedRecordings().size());

        // Only the passed row moves, and its _isSaved reads back as 1.
        db.updateRecordingSaved(first);
        assertEquals(1, db.getUnsavedRecordings().size());
        assertEquals("5551111@09_00", db.getSavedRecordings().get(0).get_phoneNumber());
        assertEquals(1, db.getSavedRecordings().get(0).get_isSaved());
    }
}
