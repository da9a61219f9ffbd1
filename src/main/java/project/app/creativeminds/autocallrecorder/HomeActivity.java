/*
 * Home screen of a call recorder. It loads the stored recordings from the database and fills in
 * contact names and photos on a background task. Only when that task finishes does it build a
 * two-page pager, whose fragments list the recordings under two tabs. The toolbar switches between
 * a normal menu and an action-mode menu for picking several recordings. The picks are kept in the
 * static selectionList, which save, delete and share act on. Search text goes to the filter of the
 * current tab's adapter. A banner ad is shown, and an interstitial ad can come before the settings
 * screen. Until the pager exists, inboxFragment and savedFragment are null, so every method that
 * uses them checks for null first.
 */
package project.app.creativeminds.autocallrecorder;

import Constants.Constants;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private AdView adView;
    private InterstitialAd interstitial;
    /**
     * Holds the banner. It is shown when an ad loads and set to GONE when loading fails, so a
     * failed banner takes no space.
     */
    private FrameLayout adContainerView;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Index of the selected pager page: 0 for the first tab, 1 for the second. It is set only in
     * onPageSelected and starts at 0, so the first tab is assumed until the user swipes. Most
     * actions use it to choose which fragment's adapter to work on.
     */
    public int currentFragment;
    /**
     * Assigned in SectionsPagerAdapter.instantiateItem whenever the pager creates or restores a
     * page, so each field follows the live fragment instance.
     */
    private PlaceholderFragment inboxFragment,savedFragment;
    Toolbar toolbar;
    SearchView searchView;
    /**
     * Static, so it is shared by every instance and lasts beyond this activity. prepareToolbar
     * sets it to true. onCreateOptionsMenu, save and delete set it to false. onPageScrolled and
     * onBackPressed branch on it.
     */
    public static boolean isInActionMode = false;

    /**
     * Shows a progress dialog the user cannot cancel. It then resolves contact names and photos
     * off the main thread, and afterwards builds the pager on the main thread.
     */
    private class AsyncLoadContacts extends AsyncTask<Void, Void, Void> {
        List<Recordings> recordingList;
        ProgressDialog pdLoading = new ProgressDialog(HomeActivity.this,R.style.ProgressDialog);

        AsyncLoadContacts(List<Recordings> recordingList){
            this.recordingList = recordingList;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Makes the dialog's window background transparent, so only the dialog's styled
            // content shows.
            pdLoading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Contacts can be read only with READ_CONTACTS; without it the stored names stay.
            if (hasPermissions(HomeActivity.this, Manifest.permission.READ_CONTACTS)) {
                // Each entry is changed in place, and SetNameAndImage also writes the new name and
                // photo link to the database.
                for(Recordings recordings:recordingList) {
                    SetNameAndImage(recordings);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // A screen closed or rotated meanwhile has lost its windows and fragments; a new one
            // runs its own load.
            if (isDestroyed()) return;
            // The pager is built only here, so the fragments and their adapters appear only after
            // every lookup is done.
            LoadPagerAdapter();
            pdLoading.dismiss();
        }
    }
    /**
     * Recordings picked in action mode. prepareSelection toggles single entries, and
     * onCreateOptionsMenu empties the list. selectAll and unselectAll replace the list object, so
     * code must read the field again rather than keep an old reference.
     */
    public static List<Recordings> selectionList = new ArrayList<>();
    DatabaseManager db;
    /**
     * Request code passed to requestPermissions for the whole batch below.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAPTURE_AUDIO_OUTPUT,
            Manifest.permission.READ_CONTACTS,
    };

    /**
     * Stops at the first permission not granted and returns false. For example, with READ_CONTACTS
     * granted but RECORD_AUDIO denied, the result is false. A null context, a null array or an
     * empty array all give true, because the loop never runs.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Filled from the database in onCreate and handed to AsyncLoadContacts, which updates its
     * entries.
     */
    List<Recordings> recordingList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The database must exist before the task starts, because SetNameAndImage writes through
        // db.
        db = new DatabaseManager(HomeActivity.this);
        recordingList.clear();
        recordingList = new ArrayList<>();
        recordingList = db.getAllRecordings();
        // The task starts before the permission request below. On a launch that still has to ask
        // for READ_CONTACTS, doInBackground will usually find it not yet granted and skip the
        // lookup.
        new AsyncLoadContacts(recordingList).execute();
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted whenever the home screen is created.
        notificationManager.cancelAll();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Asks for all five permissions in one request, but only if at least one is missing.
        if(!hasPermissions(HomeActivity.this,PERMISSIONS)){
            ActivityCompat.requestPermissions(HomeActivity.this, PERMISSIONS, PERMISSION_ALL);

        }

        // Requested early so it may be ready when settings is chosen. The settings menu item opens
        // settings directly if the ad is not loaded.
        loadInterstitialAd();

        // The completion callback is empty, and the banner request below does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);
        // Create an AdView and set the ad unit ID on it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainerView.addView(adView);
        // loadBanner sets the ad size before loadAd, and the ad view requires a size before it can
        // load.
        loadBanner();

    }

    /**
     * Loads a banner ad.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Adaptive height for the current orientation, based on the screen width in dp.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adContainerView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(adRequest);
    }
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp and drops the fraction. For example, 1080 px at density 2.625
        // gives 411.43, which becomes 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds a new interstitial on each call. Because onAdClosed opens Settings_Activity, the ad
     * sits between the settings menu item and the settings screen.
     */
    public void loadInterstitialAd() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdClosed(){
                 startActivity(new Intent(HomeActivity.this.getApplicationContext(),Settings_Activity.class));
            }
        });
    }
    private void LoadPagerAdapter(){
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // onPageScrolled fires many times during a swipe. In action mode both lists are redrawn so
        // their selection marks refresh. invalidateOptionsMenu rebuilds the menu through
        // onCreateOptionsMenu, which ends action mode and clears the selection, so scrolling
        // between pages leaves action mode.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if(isInActionMode){
                    if(inboxFragment != null && inboxFragment.getListAdapter() != null){
                        inboxFragment.getListAdapter().notifyDataSetChanged();
                    }
                    if(savedFragment != null && savedFragment.getListAdapter() != null){
                        savedFragment.getListAdapter().notifyDataSetChanged();
                    }
                }
                invalidateOptionsMenu();

            }

            @Override
            public void onPageSelected(int i) {
                currentFragment = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
         // Tab labels come from SectionsPagerAdapter.getPageTitle.
         TabLayout tabLayout = findViewById(R.id.tabs);
         tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Runs on the task's background thread. The stored number is cut at the first '@', so
     * "555123@x" is looked up as "555123". If reading the number throws, for example on null, the
     * exception is caught and the lookup runs with an empty string.
     */
    private void SetNameAndImage(Recordings recordings){
        String phone = "";
        try{
             phone = recordings.get_phoneNumber().split("@")[0];
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
        Cursor cursor = getContentResolver().query(lookupUri,mPhoneNumberProjection , null, null, null);
        String name = null;
        String contactID = null;
        if (cursor != null) {
            // Every matching row overwrites the previous one, so when several contacts share the
            // number the last row wins. With no match, name and contactID both stay null.
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                contactID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }
        // Written even when null, so a number with no matching contact gets a null name in the
        // database.
        recordings.set_name(name);
        db.updateRecordingName(recordings);
        Uri my_contact_Uri = null;
        if (contactID != null) {

            // Points at the contact's photo directory. It is stored only if
            // openContactPhotoInputStream returns a stream, so the stream serves only as a check
            // that a photo exists and is closed unread.
            my_contact_Uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactID)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            // Retrieve a photo for the current contact
            InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactID)));
            if (my_contact_Uri != null && photo_stream != null)
                recordings.set_imageURI(my_contact_Uri.toString());
            else
                recordings.set_imageURI(null);
            try {
                if (photo_stream != null)
                    photo_stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs only when a contact matched. Without a match, the previously stored image link
            // is left as it was.
            db.updateRecordingImageURI(recordings);
        }
    }
    /**
     * Swaps in the action-mode menu and the darker color, and removes the search listener from the
     * old SearchView. It then toggles the row at pos. The second-tab branch hides menu item 0 and
     * shows item 2 in the bar if there is room, so it depends on the item order in
     * menu_action_mode.
     */
    public void prepareToolbar(int pos){
        if(searchView != null) {
            searchView.setOnQueryTextListener(null);
        }
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_action_mode);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        isInActionMode = true;
        if(currentFragment == 0){
            if(inboxFragment != null){
                inboxFragment.getListAdapter();
            }
        }
        else {
            toolbar.getMenu().getItem(0).setVisible(false);
            toolbar.getMenu().getItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            if(savedFragment != null){
                savedFragment.getListAdapter();
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        prepareSelection(pos);
    }

    /**
     * Toggles the recording at pos of the current tab's adapter list. contains and remove use the
     * equals method of Recordings. For example, with nothing selected, tapping pos 2 adds it and
     * the title reads "1 selected". Tapping pos 2 again removes it and shows "0 selected".
     */
    public void prepareSelection(int pos){
        if(currentFragment == 0){
            if(inboxFragment != null && inboxFragment.getListAdapter() != null){
                if(!selectionList.contains(inboxFragment.getListAdapter().getRecordingList().get(pos))){
                    selectionList.add(inboxFragment.getListAdapter().getRecordingList().get(pos));
                }else {
                    selectionList.remove(inboxFragment.getListAdapter().getRecordingList().get(pos));
                }
                updateViewCounter();
            }
        }
        else {
            if(savedFragment != null && savedFragment.getListAdapter() != null){
                if(!selectionList.contains(savedFragment.getListAdapter().getRecordingList().get(pos))){
                    selectionList.add(savedFragment.getListAdapter().getRecordingList().get(pos));
                }else {
                    selectionList.remove(savedFragment.getListAdapter().getRecordingList().get(pos));

                }
                updateViewCounter();
            }
        }
    }

    /**
     * Replaces the selection with every recording of the current tab's adapter list, then redraws
     * the list so every row shows as selected.
     */
    public void selectAll(){
        if(currentFragment == 0){
            if(inboxFragment != null && inboxFragment.getListAdapter() != null ){
                selectionList.clear();
                selectionList = new ArrayList<>();
                selectionList.addAll(inboxFragment.getListAdapter().getRecordingList());
                inboxFragment.getListAdapter().notifyDataSetChanged();
                updateViewCounter();
            }
        }
        else {
            if(savedFragment != null && savedFragment.getListAdapter() != null ){
                selectionList.clear();
                selectionList = new ArrayList<>();
                selectionList.addAll(savedFragment.getListAdapter().getRecordingList());
                savedFragment.getListAdapter().notifyDataSetChanged();
                updateViewCounter();
            }
        }
    }

    /**
     * Empties the selection for the current tab and redraws it. Action mode and the menu stay as
     * they are.
     */
    public void unselectAll(){
        if(currentFragment == 0){
            if(inboxFragment != null && inboxFragment.getListAdapter() != null ){
                selectionList.clear();
                selectionList = new ArrayList<>();
                inboxFragment.getListAdapter().notifyDataSetChanged();
                updateViewCounter();
            }
        }
        else {
            if(savedFragment != null && savedFragment.getListAdapter() != null ){
                selectionList.clear();
                selectionList = new ArrayList<>();
                savedFragment.getListAdapter().notifyDataSetChanged();
                updateViewCounter();
            }
        }
    }
    private void updateViewCounter() {
        int selCount = selectionList.size();
        // For example, three picks give the title "3 selected".
        toolbar.setTitle(selCount + " selected");
    }

    /**
     * Returns true for every item, including ids not matched below, so every selection counts as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the first tab's adapter receives the selection, whichever tab is showing. The
        // second tab is then reloaded, and invalidateOptionsMenu restores the normal menu and
        // clears the selection.
        if(item.getItemId() == R.id.item_save){

            isInActionMode = false;
            if(inboxFragment != null && inboxFragment.getListAdapter() != null){
                inboxFragment.getListAdapter().saveItems(selectionList);
            }
            if(savedFragment != null && savedFragment.getListAdapter() != null){
                savedFragment.getListAdapter().refreshList();
                savedFragment.getListAdapter().notifyDataSetChanged();
            }
            invalidateOptionsMenu();
        }
        else if(item.getItemId() == R.id.item_delete){

            // Action mode is marked off before the dialog appears. Choosing No only redraws the
            // list. selectionList is read when Yes is pressed, not when the dialog opens.
            isInActionMode = false;
            if(currentFragment == 0){
                if(inboxFragment != null && inboxFragment.getListAdapter() != null) {

                    new AlertDialog.Builder(HomeActivity.this,R.style.AlertDialog)
                            .setTitle("Delete Recording")
                            .setMessage("Are you sure you want to Delete selected Recordings")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    inboxFragment.getListAdapter().removeItems(selectionList);
                                    invalidateOptionsMenu();
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    inboxFragment.getListAdapter().notifyDataSetChanged();
                                }})
                            .show();

                }
            }
            else {
                if(savedFragment != null && savedFragment.getListAdapter() != null){

                    new AlertDialog.Builder(HomeActivity.this,R.style.AlertDialog)
                        .setTitle("Delete Recording")
                        .setMessage("Are you sure you want to Delete selected Recordings")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                savedFragment.getListAdapter().removeItems(selectionList);
                                invalidateOptionsMenu();
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                savedFragment.getListAdapter().notifyDataSetChanged();
                            }})
                        .show();
                }
            }

        }
        else if(item.getItemId() == R.id.item_share){
            if(selectionList != null && selectionList.size() > 0) {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (Recordings recordings : selectionList){
                    // Each recording is expected at DirectoryPath/<date_str>/<phoneNumber>.amr. For
                    // example, date_str d and number p give DirectoryPath/d/p.amr, shared as a
                    // content link from the manifest's FileProvider.
                    uris.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(Constants.DirectoryPath  + File.separator + recordings.get_datestr() + File.separator + recordings.get_phoneNumber() + ".amr")));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(shareIntent, "Share Recordings"));
            }
        }
        else if(item.getItemId() == R.id.item_selectall){
            // The toggle depends on the item's current title text, so the title in the menu
            // resource must read exactly "Select all" for the first branch to be taken.
            if(item.getTitle().equals("Select all")){
                item.setTitle("Unselect all");
                selectAll();
            }
            else {
                item.setTitle("Select all");
                unselectAll();
            }
        }
        else if (item.getItemId() == R.id.action_selectall) {

            // prepareToolbar(0) first toggles row 0, but selectAll then replaces the list with
            // every row, so all rows end up selected either way. Item 3 of the action menu is
            // retitled so the toggle above unselects next. Nothing happens on an empty list.
            if (currentFragment == 0) {
                if(inboxFragment != null && inboxFragment.getListAdapter() != null && inboxFragment.getListAdapter().getItemCount() > 0){
                    prepareToolbar(0);
                    selectAll();
                    toolbar.getMenu().getItem(3).setTitle("Unselect all");
                }
            } else {
                if(savedFragment != null && savedFragment.getListAdapter() != null && savedFragment.getListAdapter().getItemCount() > 0){
                    prepareToolbar(0);
                    selectAll();
                    toolbar.getMenu().getItem(3).setTitle("Unselect all");
                }
            }
        }
        else if(item.getItemId() == android.R.id.home){
            // The up arrow leaves action mode: the menu rebuild resets the toolbar and clears the
            // selection, and the current list is redrawn.
            invalidateOptionsMenu();
            if(currentFragment == 0){
                if(inboxFragment != null && inboxFragment.getListAdapter() != null) {
                    inboxFragment.getListAdapter().notifyDataSetChanged();
                }
            }
            else {
                if(savedFragment != null && savedFragment.getListAdapter() != null){
                    savedFragment.getListAdapter().notifyDataSetChanged();
                }
            }
        }
        else if(item.getItemId() == R.id.action_search){
            // handled by the SearchView
        }
        else if(item.getItemId() == R.id.action_settings){
            // If an interstitial is loaded, its onAdClosed opens settings. Otherwise settings
            // opens directly.
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
            else {
                startActivity(new Intent(HomeActivity.this.getApplicationContext(),Settings_Activity.class));
            }
        }
        return true;
    }
    @Override
    public void onBackPressed() {

        // In action mode, back calls restoreFullList on the current tab's adapter and resets the
        // menu instead of leaving the screen.
        if(isInActionMode){
            invalidateOptionsMenu();
            if(currentFragment == 0){
                if(inboxFragment != null && inboxFragment.getListAdapter() != null) {
                    inboxFragment.getListAdapter().restoreFullList();
                    inboxFragment.getListAdapter().notifyDataSetChanged();
                }
            }
            else {
                if(savedFragment != null && savedFragment.getListAdapter() != null){
                    savedFragment.getListAdapter().restoreFullList();
                    savedFragment.getListAdapter().notifyDataSetChanged();
                }
            }
        }
        else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the pager does not exist yet, so only invalidateOptionsMenu runs.
        // Later resumes reload both lists, and the menu rebuild also ends any action mode.
        if(inboxFragment != null && inboxFragment.getListAdapter() != null){
            inboxFragment.getListAdapter().refreshList();
        }
        if(savedFragment != null && savedFragment.getListAdapter() != null){
            savedFragment.getListAdapter().refreshList();
        }
        invalidateOptionsMenu();
    }

    /**
     * Central reset point. Every invalidateOptionsMenu call lands here, restoring the title and
     * color, turning off action mode, clearing selectionList and reattaching the search listener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        toolbar.setTitle(R.string.app_name);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        isInActionMode = false;
        selectionList.clear();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling. The submit button is
        // hidden, and results come from onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Only the current tab's list is filtered. The other tab keeps whatever filter it had.
        if(currentFragment == 0){
            if(inboxFragment != null && inboxFragment.getListAdapter() != null) {
                inboxFragment.getListAdapter().getFilter().filter(s.toString());
            }
        }
        else {
            if(savedFragment != null && savedFragment.getListAdapter() != null){
                savedFragment.getListAdapter().getFilter().filter(s.toString());
            }
        }
        return true;
    }


    /**
     * FragmentStatePagerAdapter may destroy and recreate page fragments. The override of
     * instantiateItem keeps inboxFragment and savedFragment pointing at whichever instance is
     * current, including fragments restored by the fragment manager.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // Pages are numbered from 1: position 0 gets 1 and position 1 gets 2.
            args.putInt("section_number", position + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages. getPageTitle returns null for any other position.
            return 2;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tabTitle1);
                case 1:
                    return getString(R.string.tabTitle2);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    inboxFragment = (PlaceholderFragment) createdFragment;
                    break;
                case 1:
                    savedFragment = (PlaceholderFragment) createdFragment;
                    break;
            }
            return createdFragment;
        }
    }
}
