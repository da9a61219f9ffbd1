/*
 * Shows call recordings from DatabaseManager as rows in a RecyclerView and filters them by phone
 * number or contact name. Two list fields work together: recordingList is what rows are bound and
 * counted from, and recordingListFiltered holds the full set last loaded. refreshList reloads both
 * from the database, the filter swaps recordingList for a matching subset, and restoreFullList
 * puts the full set back. Delete and save go through the database and then refreshList, while row
 * taps are handed, with their position, to the registered listeners.
 */
package Adaptor;

import Constants.Constants;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import project.app.creativeminds.autocallrecorder.DatabaseManager;
import project.app.creativeminds.autocallrecorder.HomeActivity;
import project.app.creativeminds.autocallrecorder.R;
import project.app.creativeminds.autocallrecorder.Recordings;
import project.app.creativeminds.autocallrecorder.Utilities;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.CustomViewHolder> implements Filterable {

    /**
     * The list currently displayed; after a non-empty query it is a subset of
     * recordingListFiltered.
     */
    List<Recordings> recordingList = new ArrayList<>();
    /**
     * Despite its name, this holds the full unfiltered set that every query is matched against.
     */
    List<Recordings> recordingListFiltered = new ArrayList<>();
    /**
     * Overwritten with the row being bound on each onBindViewHolder call, so it holds the last
     * bound row.
     */
    Recordings recordings = new Recordings();
    DatabaseManager db;
    CustomViewHolder viewHolder;

    /**
     * "Inbox" (any case) loads unsaved recordings; any other value loads saved ones.
     */
    String whichFragment;
    Utilities utilities;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private Context mContext;


    /**
     * whichFragment and db must be set before refreshList, because refreshList reads both;
     * mContext is only used later by removeItems.
     */
    public MyRecyclerViewAdapter(Context mContext, String whichFragment) {
        this.whichFragment = whichFragment;
        utilities = new Utilities();
        db = new DatabaseManager(mContext);
        refreshList();
        this.mContext = mContext;
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {

        protected ImageView contactImage, callType;
        protected TextView contactNumber, recDuration, recTime, recDate;
        protected RelativeLayout rowLayout;


        public CustomViewHolder(View view) {
            super(view);
            this.contactImage = view.findViewById(R.id.contactImage);
            this.contactNumber = view.findViewById(R.id.contactNumber);
            this.recDuration = view.findViewById(R.id.duration);
            this.recDate = view.findViewById(R.id.date);
            this.recTime = view.findViewById(R.id.time);
            this.callType = view.findViewById(R.id.call_type);
            this.rowLayout = view.findViewById(R.id.rowLayout);
        }
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout, null);
        // The newest holder is also kept in the viewHolder field.
        viewHolder = new CustomViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        // These empty defaults are what the row shows when a value below fails to parse.
        String phoneNumberBucket = "";
        String duration = "";
        if (recordingList != null && recordingList.size() > 0) {
            this.recordings = this.recordingList.get(position);
            try {
                // Keeps the text before the first "@", so "12345@x" becomes "12345"; a null number
                // throws and leaves the bucket empty.
                phoneNumberBucket = recordings.get_phoneNumber().split("@")[0];
            } catch (Exception e) {
                e.printStackTrace();
                phoneNumberBucket = "";

            }
            // A contact name, when present, is shown instead of the number.
            if (recordings.get_name() != null) {
                holder.contactNumber.setText(recordings.get_name());
            } else {
                holder.contactNumber.setText(phoneNumberBucket);
            }

            try {
                // The duration is stored as a millisecond string; a parse failure leaves the
                // duration text empty.
                duration = utilities.milliSecondsToTimer(Long.parseLong(recordings.get_duration()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String date = getDate(recordings.get_date());
            if (date.equalsIgnoreCase("Today") && !recordings.get_date().contains("-")) {
                // This path needs get_date to be a millisecond timestamp, so a "d-MM-yyyy" date
                // shows as the else branch does. The span is rounded to minutes, for example
                // "5 minutes ago", and the call time follows it.
                String dateDifference = (String) DateUtils.getRelativeTimeSpanString(Long.parseLong(recordings.get_date()), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
                holder.recDate.setText(date);
                holder.recTime.setText(dateDifference + ", " + recordings.get_time());
            } else {
                holder.recDate.setText(date);
                holder.recTime.setText(recordings.get_time());
            }
            holder.recDuration.setText(duration);

            // 0 shows the outgoing icon; any other value shows the incoming one.
            if (recordings.get_isIncoming() == 0)
                holder.callType.setImageResource(R.drawable.ic_outgoing);
            else
                holder.callType.setImageResource(R.drawable.ic_incomming);
            if (recordings.get_imageURI() != null) {
                Uri imageuri = Uri.parse(recordings.get_imageURI());

                if (imageuri != null)
                    holder.contactImage.setImageURI(imageuri);
                else
                    holder.contactImage.setImageResource(R.mipmap.contact_default);
            } else {
                holder.contactImage.setImageResource(R.mipmap.contact_default);
            }


            // Row highlighting reads HomeActivity's static selection state; contains relies on
            // Recordings equality.
            if (HomeActivity.isInActionMode) {
                if (HomeActivity.selectionList.contains(recordings)) {
                    holder.rowLayout.setBackgroundResource(R.color.rowSelectionColor);
                } else {
                    holder.rowLayout.setBackgroundResource(R.color.rowColor);
                }
            } else {
                holder.rowLayout.setBackgroundResource(R.color.rowColor);
            }


            // The listener is called without a null check, so setOnItemClickListener must run
            // before a row can be tapped. The position passed is the one captured at bind time.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position);
                }

            });


            holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onItemLongClick(position);
                    // Returning true consumes the long press, so the plain click is not also
                    // delivered.
                    return true;
                }
            });

        }
    }

    // Accepts either a "d-MM-yyyy" date or a millisecond timestamp; returns "Today", "Yesterday" or the date
    public String getDate(String timeStamp) {

        Date date = null;
        // The presence of "-" decides whether the input is parsed as a date string or as a long.
        if (timeStamp.contains("-")) {
            try {
                // A parse failure leaves date null, and the method then returns an empty string.
                date = new SimpleDateFormat("d-MM-yyyy").parse(timeStamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // The timestamp is formatted to a day string and parsed back, which drops the time of
            // day, so date becomes local midnight. The original timestamp string is replaced by
            // that day string, which is what is returned for older dates.
            Long timeInLong = Long.parseLong(timeStamp);
            timeStamp = DateFormat.format("d-MM-yyyy", new Date(timeInLong)).toString();
            try {
                date = new SimpleDateFormat("d-MM-yyyy").parse(timeStamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (date != null) {
            // Adding one day to the midnight value tests for yesterday: midnight yesterday plus 24
            // hours falls within today.
            if (DateUtils.isToday(date.getTime()))
                timeStamp = "Today";
            else if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS))
                timeStamp = "Yesterday";
        } else
            timeStamp = "";

        return timeStamp;
    }


    @Override
    public int getItemCount() {
        // Counts the displayed list, so a filter changes the row count.
        return (null != recordingList ? recordingList.size() : 0);
    }

    public DatabaseManager getDb() {
        return db;
    }

    /**
     * Reloads from the database, drops any active filter and redraws.
     */
    public void refreshList() {

        // Clearing empties the old list objects in place, including any list a caller got earlier
        // from getRecordingList.
        recordingListFiltered.clear();
        recordingListFiltered = new ArrayList<>();
        recordingList.clear();
        recordingList = new ArrayList<>();
        if (whichFragment.equalsIgnoreCase("Inbox")) {
            recordingList = db.getUnsavedRecordings();
        } else {
            recordingList = db.getSavedRecordings();
        }
        // Both fields now name the same list object until a filter publishes a different one.
        recordingListFiltered = recordingList;
        notifyDataSetChanged();
    }

    /**
     * Each item is deleted from disk and from the database. The final refreshList reloads from the
     * database, so the displayed rows match what remains and any filter is cleared.
     */
    public void removeItems(List<Recordings> deletingItems) {
        for (Recordings tempItem : deletingItems) {
            // The audio file is at DirectoryPath/<date_str>/<phoneNumber>.amr. Its delete result is
            // ignored; only a failed database delete shows a toast.
            File fdelete = new File(Constants.DirectoryPath + File.separator + tempItem.get_datestr() + File.separator + tempItem.get_phoneNumber() + ".amr");
            fdelete.delete();
            if (db.deleteRecording(tempItem)) {
                recordingList.remove(tempItem);
            } else {
                Toast.makeText(mContext, "Unable to Delete Item : " + tempItem.get_phoneNumber(), Toast.LENGTH_LONG).show();
            }
        }
        refreshList();
    }

    /**
     * Each item is marked saved and the lists are reloaded. The update results are not checked, so
     * this returns true in every case.
     */
    public boolean saveItems(List<Recordings> savingItems) {
        for (Recordings tempItem : savingItems) {
            db.updateRecordingSaved(tempItem);
        }
        refreshList();
        return true;
    }

    /**
     * Returns the displayed list itself, not a copy.
     */
    public List<Recordings> getRecordingList() {
        return recordingList;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the view after restoring.
     */
    public void restoreFullList() {
        recordingList = recordingListFiltered;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call; its state lives in the adapter's two list fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the shown list is left to publishResults.
                List<Recordings> filteredList = new ArrayList<>();
                // An empty query restores the full set as the displayed list.
                if (charString.isEmpty()) {
                    filteredList = recordingListFiltered;
                } else {

                    // Matching always runs over the full list, not the previous result, so each
                    // query is independent. The match is a case-insensitive substring test on
                    // number or name. A row without a number can match by name.
                    for (Recordings row : recordingListFiltered) {
                        // match on phone number or contact name
                        if ((row.get_phoneNumber() != null && row.get_phoneNumber().toLowerCase().contains(charString.toLowerCase())) || (row.get_name() != null && row.get_name().toLowerCase().contains(charString.toLowerCase()))) {
                            filteredList.add(row);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                // Count is set alongside values, although publishResults reads only values.
                filterResults.count = filteredList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast is unchecked; values here is always the list built in performFiltering.
                recordingList = (List<Recordings>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Receives the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return this.onItemClickListener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    /**
     * Like the click listener, this must be set before a long press, or the callback call fails.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

}
