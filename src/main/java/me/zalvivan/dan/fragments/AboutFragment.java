/*
 * Shows an about screen with no data loading or listeners: onCreate sets the host activity's title
 * and onCreateView only inflates the layout.
 */
package me.zalvivan.dan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gov.rrdmyanmar.dan.R;

public class AboutFragment extends Fragment {

    public static AboutFragment newInstance() {

        return new AboutFragment();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("About Us");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the fragment manager.
        View v = inflater.inflate(R.layout.fragment_about, container, false);



        return v;

    }
}
