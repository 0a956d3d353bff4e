/*
 * Drives the disaster guidance screens under Robolectric: the drawer's do's-and-don'ts grid, the
 * dialog that offers a disaster's voice clips or pictures, the picture pager in DDetailActivity
 * and the clip list in DDetailVoiceActivity. Before each test the shadow media player is set up so
 * that every clip the app prepares is logged in played, keyed by its asset offset. The static
 * mediaPlayer field of DDetailVoiceActivity is read by reflection to see what plays and when it is
 * released. Clip keys are worked out from the app's own flood assets with clip, so tests compare
 * data sources rather than file names.
 */
package me.zalvivan.dan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import gov.rrdmyanmar.dan.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.zalvivan.dan.activities.DDetailActivity;
import me.zalvivan.dan.activities.DDetailVoiceActivity;
import me.zalvivan.dan.activities.MainActivity;
import me.zalvivan.dan.adapter.DisasterAdapter;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;
import me.zalvivan.dan.utils.ViewPagerFixed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DisasterGuidanceTest {
    /**
     * Grid positions: FLOOD has both voice clips and pictures, while THUNDER has pictures only, as
     * the dialog sizes in the tests show.
     */
    private static final int FLOOD = 0;
    private static final int THUNDER = 3;
    private final List<DataSource> played = new ArrayList<>();

    /** The host's part: the media player is told what each clip holds, a data source being a clip's offset. */
    @Before
    public void describeTheClips() {
        // Every asset descriptor becomes the decimal string of its start offset, so clips are
        // identified by where they start.
        DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // 60000 ms of length and no preparation delay, so a prepared clip can play at once and
            // does not finish during a test.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    /** Opens the do's and don'ts from the drawer, taps a disaster and returns the choice offered. */
    private AlertDialog tapDisaster(MainActivity main, int index) {
        main.<android.support.design.widget.NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_dodont, 0);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = main.findViewById(R.id.rv);
        grid.getChildAt(index).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }


    private static String clip(int index) throws Exception {
        // Builds the same key the transform gives: the start offset, as a string, of the index-th
        // file listed under sounds/flood.
        String name = RuntimeEnvironment.getApplication().getAssets().list("sounds/flood")[index];
        return String.valueOf(RuntimeEnvironment.getApplication().getAssets().openFd("sounds/flood/" + name).getStartOffset());
    }

    private static MediaPlayer player() throws Exception {
        // The player is a static field shared by every DDetailVoiceActivity, which is why get
        // takes null and why reopening the screen must release what an earlier one left.
        Field player = DDetailVoiceActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(null);
    }

    private static void tap(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.id_card_mp3).performClick();
        // Idles the looper so anything the click posts has run before the assertions.
        ShadowLooper.idleMainLooper();
    }

    private static int icon(RecyclerView list, int row) {
        TextView name = list.getChildAt(row).findViewById(R.id.id_txt_mp3_name);
        // Index 2 of the compound drawables is the one to the right of the clip's name; its shadow
        // tells which drawable resource it was created from, play or pause.
        return shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void thePictureChoiceOpensAPagerOfExactlyThatDisastersImages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog choice = tapDisaster(main, THUNDER);
        // A single choice means THUNDER offers only pictures, and item 0 opens them.
        assertEquals(1, choice.getListView().getAdapter().getCount());
        choice.getListView().performItemClick(null, 0, 0);

        Intent opened = shadowOf(main).getNextStartedActivity();
        DDetailActivity detail = Robolectric.buildActivity(DDetailActivity.class, opened).setup().get();
        // The detail title is the disaster's name from DisasterAdapter, converted for display.
        assertEquals(MyanmarFontHelper.toDisplayText(DisasterAdapter.disasterNames[THUNDER]), detail.getTitle());
        ViewPagerFixed pager = detail.findViewById(R.id.pager);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        // The pager holds one page per image, thunder1 through thunder22, each passed to its
        // fragment as the "image" argument.
        assertEquals(22, pages.getCount());
        assertEquals(R.drawable.thunder1, pages.getItem(0).getArguments().getInt("image"));
        assertEquals(R.drawable.thunder22, pages.getItem(21).getArguments().getInt("image"));
    }

    @Test
    public void tappingAClipPlaysItAndTappingItAgainStops() throws Exception {
        DDetailVoiceActivity voice = Robolectric.buildActivity(DDetailVoiceActivity.class,
                new Intent().putExtra(Intent.EXTRA_TEXT, FLOOD)).setup().get();
        RecyclerView list = voice.findViewById(R.id.id_recycler_voice);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("ေရေဘး အပိုင္း ၁", ((TextView) list.getChildAt(0).findViewById(R.id.id_txt_mp3_name)).getText().toString());

        tap(list, 0);
        // The last data source prepared must be the first clip's, which shows that tapping a row
        // prepares exactly that clip.
        assertEquals(DataSource.toDataSource(clip(0)), played.get(played.size() - 1));
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.pause, icon(list, 0));

        tap(list, 0);
        // A second tap on the playing row stops it, and its icon goes back to play.
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play, icon(list, 0));
    }

    @Test
    public void aDisasterWithClipsOffersVoiceAndPictureAndTheVoiceChoiceOpensItsClips() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog choice = tapDisaster(main, FLOOD);
        // FLOOD gets two choices, and item 0 is the voice choice.
        assertEquals(2, choice.getListView().getAdapter().getCount());
        choice.getListView().performItemClick(null, 0, 0);

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DDetailVoiceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(FLOOD, opened.getIntExtra(Intent.EXTRA_TEXT, -1));
    }

    @Test
    public void tappingAnotherClipSwitchesToItAndLeavingOrReopeningTheScreenReleasesThePlayer() throws Exception {
        ActivityController<DDetailVoiceActivity> controller = Robolectric.buildActivity(DDetailVoiceActivity.class,
                new Intent().putExtra(Intent.EXTRA_TEXT, FLOOD)).setup();
        RecyclerView list = controller.get().findViewById(R.id.id_recycler_voice);
        tap(list, 0);
        // Tapping row 1 while row 0 plays switches playback, so only row 1 shows pause.
        tap(list, 1);
        assertEquals(DataSource.toDataSource(clip(1)), played.get(played.size() - 1));
        assertEquals(R.drawable.play, icon(list, 0));
        assertEquals(R.drawable.pause, icon(list, 1));

        MediaPlayer playing = player();
        assertTrue(playing.isPlaying());
        // Pausing and then stopping the screen must release the player, leaving it in the END
        // state.
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());

        MediaPlayer left = player();
        // A new screen for the same disaster must release whatever player the static field still
        // holds.
        Robolectric.buildActivity(DDetailVoiceActivity.class, new Intent().putExtra(Intent.EXTRA_TEXT, FLOOD)).setup();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(left).getState());
    }
}
