/*
 * Runs the home screen against real database rows and empty .amr files. setUp stores two Inbox
 * recordings (today and yesterday) and one saved one, opens HomeActivity, and waits until both
 * tabs have adapters. Helpers find a tab by its section_number, read the texts of the rows on
 * screen, and drive the toolbar menu and row clicks, idling the main looper after each so posted
 * work runs. Contacts come from FakeContacts, so only 5551111 shows as Alice. HomeActivity keeps
 * isInActionMode and selectionList static, so they outlive any one activity.
 */
package project.app.creativeminds.autocallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Constants.Constants;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * One day in milliseconds, used to date rows yesterday and three days back.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;
    HomeActivity activity;
    File yesterdayFile, todayFile, savedFile;

    /** Stores three recordings with their files, oldest first, and opens the home screen. */
    @Before
    public void setUp() throws Exception {
        emptyRecordingsFolder();
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Android's clock agrees with the wall clock, as on a phone.
        long now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now);
        yesterdayFile = store("5551111@09_00", "65000", now - DAY, 1, 0);
        // 3723000 ms is 1 h 2 min 3 s, shown as "1:02:03"; the 65000 above shows as "1:05".
        todayFile = store("5552222@10_00", "3723000", now, 0, 0);
        // This row is saved and three days old, so it appears only in tab 2.
        savedFile = store("5553333@11_00", "1000", now - 3 * DAY, 1, 1);

        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Rows load off the main thread, so the loop sleeps and idles until tab 2 exists and has
        // an adapter; the loop has no time limit.
        while (tab(2) == null || tab(2).getListAdapter() == null) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    static File store(String key, String duration, long date, int incoming, int saved) throws Exception {
        String dateStr = new SimpleDateFormat("dd-MM-yyyy").format(new Date(date));
        new DatabaseManager(RuntimeEnvironment.getApplication())
                .addRecording(new Recordings(key, null, duration, date + "", "9:00 AM", incoming, saved, null, dateStr));
        // This is the same path PlayerActivity builds: a folder named by the dd-MM-yyyy date and a
        // file named by the key.
        File file = new File(Constants.DirectoryPath + File.separator + dateStr + File.separator + key + ".amr");
        // The folders are made first, since createNewFile does not create missing parent folders.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** Constants.DirectoryPath, empty: it was set from the first test's storage folder. */
    static void emptyRecordingsFolder() {
        // Deleting and then recreating leaves an empty folder, even if earlier cases left files or
        // date folders behind.
        deleteTree(new File(Constants.DirectoryPath));
        new File(Constants.DirectoryPath).mkdirs();
    }

    /**
     * Children go first because File.delete fails on a folder that still has entries; listFiles is
     * null for a plain file or a missing path.
     */
    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    PlaceholderFragment tab(int section) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Returns null while the fragments are not yet attached, which setUp's wait loop
            // relies on.
            if (fragment.getArguments().getInt("section_number") == section) {
                return (PlaceholderFragment) fragment;
            }
        }
        return null;
    }

    RecyclerView list(int section) {
        return (RecyclerView) tab(section).getView();
    }

    /** The text of one view in each row on screen, top down. */
    List<String> rows(int section, int viewId) {
        // Idles first so pending list updates are drawn; only laid-out children are read, in
        // screen order.
        idle();
        RecyclerView list = list(section);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    void menu(int itemId) {
        // Acts as if the toolbar item were chosen, then lets posted work run.
        toolbar().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * Both gestures act on the Inbox tab.
     */
    void longPress(int row) {
        list(1).getChildAt(row).performLongClick();
        idle();
    }

    void tap(int row) {
        list(1).getChildAt(row).performClick();
        idle();
    }

    @Test
    public void listsRecordingsInTheirTabsNewestFirst() {
        // 5551111 resolves to Alice, while 5552222 has no contact and shows its number; today's
        // row is listed above yesterday's.
        assertEquals(Arrays.asList("5552222", "Alice"), rows(1, R.id.contactNumber));
        assertEquals(Arrays.asList("1:02:03", "1:05"), rows(1, R.id.duration));
        assertEquals(Arrays.asList("Today", "Yesterday"), rows(1, R.id.date));
        assertEquals(Arrays.asList("5553333"), rows(2, R.id.contactNumber));
        assertEquals("Inbox", ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
        // Opening the home screen asks for at least one permission.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length > 0);

        // A date stored as day text, which getDate also reads, is listed as today's too.
        String todayText = new SimpleDateFormat("d-MM-yyyy").format(new Date());
        // The d-MM-yyyy text leaves single-digit days unpadded, and it is stored both as _date and
        // as _datestr.
        new DatabaseManager(activity).addRecording(new Recordings("5554444@12_00", null, "1000", todayText, "12:00 PM", 1, 0, null, todayText));
        tab(1).getListAdapter().refreshList();
        assertEquals(Arrays.asList("Today", "Today", "Yesterday"), rows(1, R.id.date));
        assertEquals("12:00 PM", rows(1, R.id.time).get(0));
    }

    @Test
    public void listLoadsWithoutContactsPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        // AsyncTasks run inline, so the contact load finishes during setup and meets the denied
        // permission at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(2, rows(1, R.id.contactNumber).size());
    }

    @Test
    public void closingWhileContactsLoadDropsTheLoad() {
        List<Runnable> loads = new ArrayList<>();
        // Loads are queued but not run, so the activity is destroyed before any of them completes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        HomeActivity closed = Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy().get();
        // As Android does, the windows that the closed screen left open are closed.
        WindowManagerGlobal.getInstance().closeAll(closed.getActivityToken(), null, null);
        // Running the loads only now checks that a load finishing on a closed screen sets no pager
        // adapter.
        for (Runnable load : loads) {
            load.run();
        }
        idle();
        assertNull(((ViewPager) closed.findViewById(R.id.container)).getAdapter());
    }

    @Test
    public void longPressStartsSelectionThatTapsToggleAndBackLeaves() {
        // A long press selects row 0 and enters selection mode; taps then add or remove rows, and
        // select all toggles between all and none.
        longPress(0);
        assertEquals("1 selected", toolbar().getTitle().toString());
        tap(1);
        assertEquals("2 selected", toolbar().getTitle().toString());
        tap(1);
        assertEquals("1 selected", toolbar().getTitle().toString());
        menu(R.id.item_selectall);
        assertEquals("2 selected", toolbar().getTitle().toString());
        menu(R.id.item_selectall);
        assertEquals("0 selected", toolbar().getTitle().toString());

        // Back leaves selection mode and restores the normal title and the search item.
        activity.onBackPressed();
        idle();
        assertFalse(HomeActivity.isInActionMode);
        assertEquals("Call Recorder", toolbar().getTitle().toString());
        assertTrue(toolbar().getMenu().findItem(R.id.action_search) != null);
    }

    @Test
    public void selectAllFromTheMenuAndUpLeaves() {
        // Select all from the normal menu enters selection mode with both Inbox rows selected.
        menu(R.id.action_selectall);
        assertEquals("2 selected", toolbar().getTitle().toString());
        assertEquals("Unselect all", toolbar().getMenu().findItem(R.id.item_selectall).getTitle().toString());
        // Up in selection mode also clears selectionList.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertFalse(HomeActivity.isInActionMode);
        assertTrue(HomeActivity.selectionList.isEmpty());
    }

    @Test
    public void saveMovesTheSelectionToSaved() {
        // Row 1 is yesterday's Alice recording.
        longPress(1);
        menu(R.id.item_save);
        assertEquals(Arrays.asList("5552222"), rows(1, R.id.contactNumber));
        // containsAll is used because the order of the Saved list is not asserted.
        assertTrue(rows(2, R.id.contactNumber).containsAll(Arrays.asList("Alice", "5553333")));
    }

    @Test
    public void deleteRemovesRowsAndFilesOnlyOnYes() {
        longPress(0);
        // The dialog's negative button leaves rows and files untouched and keeps the selection for
        // a second try.
        menu(R.id.item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, rows(1, R.id.contactNumber).size());
        assertTrue(todayFile.exists());

        // No leaves the selection and its toolbar as they were.
        menu(R.id.item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Alice"), rows(1, R.id.contactNumber));
        // Only the selected row's file is deleted.
        assertFalse(todayFile.exists());
        assertTrue(yesterdayFile.exists());
    }

    @Test
    public void shareSendsOneStreamPerSelectedFile() throws Exception {
        // External storage is the folder that DirectoryPath was made from, as on a phone.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.DirectoryPath).getParentFile().toPath());
        longPress(0);
        tap(1);
        menu(R.id.item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two selected rows give two content URIs, each resolving to its file's display name.
        assertEquals(2, streams.size());
        List<String> names = new ArrayList<>();
        for (Uri stream : streams) {
            assertEquals("content", stream.getScheme());
            try (Cursor file = activity.getContentResolver().query(stream, null, null, null, null)) {
                file.moveToFirst();
                names.add(file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            }
        }
        // Streams follow selection order: the long-pressed today row first, then the tapped one.
        assertEquals(Arrays.asList(todayFile.getName(), yesterdayFile.getName()), names);
    }

    @Test
    public void searchShowsMatchingNumbersOrNamesAndEmptyShowsAll() throws Exception {
        // A recording without a number is listed, and searching passes over it.
        store(null, "1000", System.currentTimeMillis(), 1, 0);
        // The row stored just above has a null key, so its file is named null.amr and its number
        // is null; refreshList reloads the Inbox to include it.
        tab(1).getListAdapter().refreshList();
        SearchView searchView = (SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();
        // Upper-case text still matches the name Alice, so matching ignores case.
        search(searchView, "ALI", 1);
        assertEquals(Arrays.asList("Alice"), rows(1, R.id.contactNumber));
        search(searchView, "2222", 1);
        assertEquals(Arrays.asList("5552222"), rows(1, R.id.contactNumber));
        // An empty query brings back all three rows, the numberless one included.
        search(searchView, "", 3);
        assertEquals(3, rows(1, R.id.contactNumber).size());
    }

    /** The filter runs on its own thread, then publishes on the main one. */
    void search(SearchView searchView, String text, int expectedRows) throws Exception {
        searchView.setQuery(text, false);
        // The loop makes at most 200 tries of about 10 ms each; if the count never matches, the
        // row assertion that follows fails instead.
        for (int i = 0; i < 200 && tab(1).getListAdapter().getItemCount() != expectedRows; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void tapOpensThePlayerOnThatRecording() {
        tap(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Inbox", intent.getStringExtra("whichFragment"));

        // Tells the shadow player the file lasts 65000 ms, so prepare succeeds on the empty file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(yesterdayFile.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals("Alice", ((TextView) player.findViewById(R.id.playerName)).getText().toString());
        assertEquals("1:05", ((TextView) player.findViewById(R.id.playerDuration)).getText().toString());
        // One click starts playback on yesterday's file, whose path is rebuilt from the row's date
        // and key.
        player.findViewById(R.id.playPause).performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(yesterdayFile.getPath()), shadowOf(player.mediaPlayer).getDataSource());
    }

    @Test
    public void adsStayHiddenAndSettingsOpensDirectly() {
        // The ad container stays GONE, and Settings opens with no step before it.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view_container).getVisibility());
        menu(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings_Activity.class.getName(), intent.getComponent().getClassName());
    }
}
