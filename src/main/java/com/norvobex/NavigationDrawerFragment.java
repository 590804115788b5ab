/*
 * Builds the drawer as a plain ListView made in code, filled from the drawer_items string array.
 * The host is found by casting the context the fragment attaches to, and is cleared on detach. As
 * a result, taps only reach an attached host.
 */
package com.norvobex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The drawer's list of entries. A tap calls back the hosting activity with the entry's position;
 * nothing calls back while the drawer is being created.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement NavigationDrawerCallbacks, or this cast throws
        // ClassCastException on attach.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ListView drawerList = new ListView(getActivity());
        drawerList.setBackgroundColor(getResources().getColor(R.color.themeWhite));
        drawerList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After onDetach the field is null, so a late tap is ignored.
                if (mCallbacks != null) {
                    // The position is the index in drawer_items, e.g. the first entry gives 0.
                    mCallbacks.onNavigationDrawerItemSelected(position);
                }
            }
        });
        return drawerList;
    }
}
