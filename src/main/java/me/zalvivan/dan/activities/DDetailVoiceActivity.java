/*
 * Lists the audio files in one asset folder for a disaster category and plays the one that is
 * tapped. onCreate takes the category index from the intent's EXTRA_TEXT extra, sets the title,
 * attaches an Mp3ListAdapter backed by the static voiceFiles list, replaces the static
 * MediaPlayer, and then fills voiceFiles from the assets under "sounds/" plus the category's
 * folder. The click listener and onStop share that one player and swap in a fresh instance
 * whenever it was playing. The adapter's selected position tracks which row is playing.
 */
package me.zalvivan.dan.activities;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import gov.rrdmyanmar.dan.R;

import java.io.IOException;
import java.util.ArrayList;

import me.zalvivan.dan.adapter.DisasterAdapter;
import me.zalvivan.dan.adapter.Mp3ListAdapter;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;

public class DDetailVoiceActivity extends AppCompatActivity {
    private int category;

    /**
     * Static, so every instance of this activity shares one player; whichever instance ran
     * onCreate last owns it.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Static list handed to the adapter by reference, so refilling it in onCreate and calling
     * notifyDataSetChanged is enough to show the new names.
     */
    private static ArrayList<String> voiceFiles = new ArrayList<>();
    private RecyclerView recyclerView;
    private Mp3ListAdapter voiceAdapter;

    /**
     * Indexed by the same category value as DisasterAdapter.disasterNames; each entry names a
     * subfolder of the sounds asset folder.
     */
    public static final String categoryFolders[] = {
            "flood",
            "cyclone",
            "fire",
            "",
            "",
            "tsunami",
            "earthquake",
            "",
            "",
            "story",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddetail_voice);

        category = getIntent().getIntExtra(Intent.EXTRA_TEXT, -1);
        setTitle(MyanmarFontHelper.toDisplayText(DisasterAdapter.disasterNames[category]));

        recyclerView = findViewById(R.id.id_recycler_voice);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        voiceAdapter = new Mp3ListAdapter(this, voiceFiles, new Mp3ListAdapter.OnMp3ClickListener() {
            @Override
            public void onMp3Click(int clickedPosition, int selectedPosition) {
                // Tapping the selected item stops playback; tapping another item plays it.
                int newSelectedPosition = -1;
                if (clickedPosition != selectedPosition) {
                    try {
                        // A player that is playing is stopped, released and replaced. One that
                        // isn't playing is only reset on the next line, which puts it back in the
                        // idle state that setDataSource requires.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = new MediaPlayer();
                        }
                        mediaPlayer.reset();
                        // The path is sounds/<category folder>/<listed file name>. The
                        // descriptor's start offset and length are passed on, so the player reads
                        // only this asset's bytes.
                        AssetFileDescriptor afd = getAssets().openFd("sounds/" + categoryFolders[category] + "/" + voiceFiles.get(clickedPosition));
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        // prepare is synchronous, so start can follow directly on this thread.
                        mediaPlayer.prepare();
                        mediaPlayer.setLooping(false);
                        mediaPlayer.start();

                        // Set only after start succeeds; an IOException leaves it at -1, so no row
                        // shows as selected.
                        newSelectedPosition = clickedPosition;

                    } catch (IOException e) {
                        Log.e("error", e.toString());
                    }
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                    }
                }
                // Runs on both paths; after a stop the value is still -1, which clears the
                // selection.
                voiceAdapter.setSelectedPosition(newSelectedPosition);
            }
        }, -1);
        recyclerView.setAdapter(voiceAdapter);

        // The player is static: the one an earlier voice screen left behind is released first.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();


        try {
            String sounds[] = getAssets().list("sounds/"+categoryFolders[category]);
            // Cleared first because the list is static and still holds the previous category's
            // file names.
            voiceFiles.clear();
            for (int i = 0; i < sounds.length; i++) {
                voiceFiles.add(sounds[i]);
                voiceAdapter.notifyDataSetChanged();
            }
        } catch (IOException e) {
            Log.e("reach exception", e.getMessage());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen stops playback. The replacement player is left idle, and the click
        // handler resets it before its next use.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        }
    }
}
