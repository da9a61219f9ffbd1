/*
 * Builds one home-screen tab as a RecyclerView whose adapter, made in onCreateView, loads either
 * the Inbox or the Saved rows depending on the section_number argument. Clicks are routed through
 * HomeActivity's static isInActionMode flag. In selection mode a tap is handed to
 * prepareSelection; otherwise it opens PlayerActivity on the tapped row. A long press calls
 * prepareToolbar. getListAdapter returns null until onCreateView has run.
 */
package project.app.creativeminds.autocallrecorder;

import Adaptor.MyRecyclerViewAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One tab of the home screen: section 1 lists the Inbox (unsaved recordings), section 2 the saved
 * ones.
 */
public class PlaceholderFragment extends Fragment {

    private MyRecyclerViewAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_home, container, false);
        // Any section number other than 1 shows Saved, and the same string is later passed to the
        // player as whichFragment.
        final String whichFragment = getArguments().getInt("section_number") == 1 ? "Inbox" : "Saved";
        listAdapter = new MyRecyclerViewAdapter(getContext(), whichFragment);
        listAdapter.setOnItemClickListener(new MyRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (HomeActivity.isInActionMode) {
                    ((HomeActivity) getActivity()).prepareSelection(position);
                } else {
                    Intent intent = new Intent(getContext(), PlayerActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("whichFragment", whichFragment);
                    // The whole Recordings row travels as a Serializable extra, and PlayerActivity
                    // rebuilds the audio file's path from it.
                    extras.putSerializable("Recordings", listAdapter.getRecordingList().get(position));
                    intent.putExtras(extras);
                    startActivity(intent);
                }
                // Every row is redrawn after the click so the rows show the selection state just
                // changed above.
                listAdapter.notifyDataSetChanged();
            }
        });
        listAdapter.setOnItemLongClickListener(new MyRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                ((HomeActivity) getActivity()).prepareToolbar(position);
                listAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(listAdapter);
        return recyclerView;
    }

    public MyRecyclerViewAdapter getListAdapter() {
        return listAdapter;
    }
}
