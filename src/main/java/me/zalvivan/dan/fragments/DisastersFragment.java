/*
 * Lists disasters in a two-column grid and, on a tap, opens a dialog offering that disaster's
 * detail as pictures or, when it has audio, also as voice. The adapter reports the tapped index.
 * The fragment checks DDetailVoiceActivity.categoryFolders at that index for audio.
 * showDetailChoice then starts the chosen activity with the index as its extra.
 */
package me.zalvivan.dan.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gov.rrdmyanmar.dan.R;

import me.zalvivan.dan.activities.DDetailActivity;
import me.zalvivan.dan.activities.DDetailVoiceActivity;
import me.zalvivan.dan.adapter.DisasterAdapter;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;

public class DisastersFragment extends Fragment {

    public static DisastersFragment newInstance() {

        return new DisastersFragment();

    }

    /**
     * noVoiceover selects a one-option dialog; index is captured by the click listeners and handed
     * to the started activity as an int under Intent.EXTRA_TEXT.
     */
    private void showDetailChoice(boolean noVoiceover, final int index) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        if (noVoiceover) {
            builder.setItems(MyanmarFontHelper.toDisplayTexts(new String[]{"ရုပ်ပုံ"}), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // With a single option, any click opens DDetailActivity.
                    startActivity(new Intent(getActivity().getBaseContext(), DDetailActivity.class)
                            .putExtra(Intent.EXTRA_TEXT, index));
                }
            }).show();

        } else {
            builder.setItems(MyanmarFontHelper.toDisplayTexts(new String[]{"အသံ", "ရုပ်ပုံ"}), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Option 0 opens DDetailVoiceActivity and option 1 DDetailActivity, so this
                    // mapping must follow the order of the two labels above.
                    startActivity(new Intent(getActivity().getBaseContext(), which == 0 ? DDetailVoiceActivity.class : DDetailActivity.class)
                            .putExtra(Intent.EXTRA_TEXT, index));
                }
            }).show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title goes through MyanmarFontHelper.toDisplayText, like the dialog labels.
        getActivity().setTitle(MyanmarFontHelper.toDisplayText("သဘာဝဘေးအန္တရာယ်ဆောင်ရန် ရှောင်ရန်"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_disasters, container, false);

        RecyclerView recyclerView = v.findViewById(R.id.rv);

        // Two columns, so six disasters fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));


        recyclerView.setAdapter(new DisasterAdapter(new DisasterAdapter.OnDisasterClickListener() {
            @Override
            public void onDisasterClick(int index) {
                // An empty categoryFolders entry means no audio for this disaster. categoryFolders
                // needs an entry for every index the adapter can report.
                showDetailChoice(DDetailVoiceActivity.categoryFolders[index].length() == 0, index);
            }
        }));

        return v;

    }

}
