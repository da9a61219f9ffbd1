/*
 * Drives the call recorder end to end under Robolectric. Phone-state broadcasts reach the app's
 * receiver, the service it starts is run by hand, and its output file is given a fake duration.
 * The stored rows and notifications are then checked. call() is the shared sequence: send the
 * states up to the call, start the service, tag each of today's files with the duration, send
 * IDLE, then read the database. Contacts come from FakeContacts, so 5551111 resolves to Alice when
 * READ_CONTACTS is granted.
 */
package project.app.creativeminds.autocallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Constants.Constants;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {

    Application app;
    NotificationManager notifications;
    Notification recording;

    @Before
    public void setUp() {
        // Each case starts from an empty recordings folder, so the loop in call tags only this
        // call's files.
        HomeActivityTest.emptyRecordingsFolder();
        // The fake is registered under the real contacts authority, so the service's phone lookups
        // reach FakeContacts.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    void phoneState(String state, String number) {
        Intent intent = new Intent("android.intent.action.PHONE_STATE");
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        // Broadcast receivers run on the main looper, so it is idled before the next state is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the service that the receiver starts, as Android would, until the receiver stops it;
     * the recorded file lasts durationMs. Returns the stored rows.
     */
    List<Recordings> call(String[] statesBeforeIdle, String number, String durationMs) {
        for (String state : statesBeforeIdle) {
            phoneState(state, number);
        }
        // Robolectric only records the start request; the service is then created and started from
        // that same intent, with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallRecordingService.class.getName(), started.getComponent().getClassName());
        ServiceController<CallRecordingService> service = Robolectric.buildService(CallRecordingService.class, started).create().startCommand(0, 1);
        // Kept for the notification checks: the foreground notification shown while recording.
        recording = shadowOf(service.get()).getLastForegroundNotification();

        File day = new File(Constants.DirectoryPath, new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        // The shadow retriever knows no durations, so each file made during the call is registered
        // with durationMs before the call ends, making the stored duration match it.
        for (File recorded : day.listFiles()) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(recorded.getPath())),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        }

        // IDLE ends the call. The receiver must then have asked to stop the service, and destroy
        // runs the service's teardown before the rows are read.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        return new DatabaseManager(app).getAllRecordings();
    }

    @Test
    public void incomingCallIsRecordedStoredAndNotified() {
        List<Recordings> rows = call(new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK}, "5551111", "5000");

        assertEquals(1, rows.size());
        Recordings row = rows.get(0);
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // The key is the number plus the start time as HH_mm, and it also names the .amr file
        // under today's folder.
        assertTrue(row.get_phoneNumber(), row.get_phoneNumber().matches("5551111@\\d\\d_\\d\\d"));
        assertTrue(new File(Constants.DirectoryPath + "/" + today + "/" + row.get_phoneNumber() + ".amr").exists());
        assertEquals(1, row.get_isIncoming());
        assertEquals(today, row.get_datestr());
        assertEquals("5000", row.get_duration());
        assertEquals("Alice", row.get_name());

        assertEquals("Recording call..", recording.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Alice", recording.extras.getString(Notification.EXTRA_TEXT));
        // 1002 is the id of the Call Recorded notification posted after the call.
        Notification recorded = shadowOf(notifications).getNotification(1002);
        assertEquals("Call Recorded", recorded.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Alice", recorded.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void outgoingCallIsStoredUnderTheDialledNumber() {
        // For an outgoing call the number arrives in this earlier broadcast, and the OFFHOOK state
        // carries none.
        Intent outgoing = new Intent("android.intent.action.NEW_OUTGOING_CALL");
        outgoing.putExtra(Intent.EXTRA_PHONE_NUMBER, "5559999");
        app.sendBroadcast(outgoing);

        List<Recordings> rows = call(new String[]{TelephonyManager.EXTRA_STATE_OFFHOOK}, null, "2000");

        assertEquals(1, rows.size());
        assertTrue(rows.get(0).get_phoneNumber(), rows.get(0).get_phoneNumber().startsWith("5559999@"));
        assertEquals(0, rows.get(0).get_isIncoming());
    }

    @Test
    public void callWithoutNumberIsStoredAsNoName() {
        // A call with no number is keyed under "No Name".
        List<Recordings> rows = call(new String[]{TelephonyManager.EXTRA_STATE_RINGING}, null, "2000");

        assertEquals(1, rows.size());
        assertTrue(rows.get(0).get_phoneNumber(), rows.get(0).get_phoneNumber().startsWith("No Name@"));
    }

    @Test
    public void callIsStoredUnderItsNumberWithoutContactsPermission() {
        // Without READ_CONTACTS, FakeContacts throws, and the name falls back to the number
        // itself.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        List<Recordings> rows = call(new String[]{TelephonyManager.EXTRA_STATE_RINGING}, "5551111", "2000");

        assertEquals(1, rows.size());
        assertEquals("5551111", rows.get(0).get_name());
    }

    @Test
    public void recordingUnderOneSecondIsNotStored() {
        // 850 ms is under the one-second minimum, so there is no row and no Call Recorded
        // notification.
        List<Recordings> rows = call(new String[]{TelephonyManager.EXTRA_STATE_RINGING}, "5552222", "850");

        assertTrue(rows.isEmpty());
        assertNull(shadowOf(notifications).getNotification(1002));
    }

    @Test
    public void settingsSwitchTurnsTheRecordedNotificationOffAndOn() {
        Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        SwitchPreferenceCompat notificationSwitch = fragment.findPreference("pref_notification");
        assertTrue(notificationSwitch.isChecked());

        // The switch starts on and each click flips it; each following call shows whether
        // notification 1002 is posted.
        notificationSwitch.performClick();
        call(new String[]{TelephonyManager.EXTRA_STATE_RINGING}, "5552222", "3000");
        assertNull(shadowOf(notifications).getNotification(1002));

        notificationSwitch.performClick();
        call(new String[]{TelephonyManager.EXTRA_STATE_RINGING}, "5553333", "3000");
        assertNotNull(shadowOf(notifications).getNotification(1002));
    }
}
