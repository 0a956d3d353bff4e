package me.zalvivan.dan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import uk.co.senab.photoview.PhotoView;

import gov.rrdmyanmar.dan.R;

public class PhotoFragment extends Fragment {
    private int imageResId;


    /**
     * The image's resource id travels in the arguments bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static PhotoFragment newInstance(int imageResId) {
        Bundle args = new Bundle();
        args.putInt("image", imageResId);
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instances must come from newInstance; otherwise getArguments() returns null here.
        imageResId = getArguments().getInt("image");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate an item view.
        View view = inflater.inflate(R.layout.item_image, null);
        PhotoView photoView = view.findViewById(R.id.iv);
        Glide.with(this).load(imageResId).into(photoView);

        return view;
    }
}
