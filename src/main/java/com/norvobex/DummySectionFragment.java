/*
 * Shows a placeholder view whose text is "DUMMY " followed by the section number read from the
 * fragment's arguments under ARG_SECTION_NUMBER. Those arguments have to be set before the view is
 * created, since onCreateView reads them.
 */
package com.norvobex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DummySectionFragment extends Fragment {
    public static final String TAG = DummySectionFragment.class.getSimpleName();

    public static DummySectionFragment newInstance() {
        DummySectionFragment fragment = new DummySectionFragment();
        return fragment;
    }

    public DummySectionFragment() {

    }

    public static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_section_dummy, container, false);
        Bundle args = getArguments();
        // Bundle.getInt yields 0 when the key is absent, so the text then reads "DUMMY 0".
        int num = args.getInt(ARG_SECTION_NUMBER);
        ((TextView) rootView.findViewById(android.R.id.text1)).setText("DUMMY " + num);
        return rootView;
    }

}
