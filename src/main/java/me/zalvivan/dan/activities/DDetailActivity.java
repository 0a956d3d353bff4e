/*
 * Shows a swipeable gallery of images for one disaster category. onCreate reads the category index
 * from the launching intent's EXTRA_TEXT extra and uses it twice: to pick the title from
 * DisasterAdapter.disasterNames and to pick one row of allImages, which it stores in images. The
 * inner ImagePagerAdapter reads images on demand for both page count and page content, so images
 * must be set before the adapter is attached to the pager. Up navigation in the action bar just
 * finishes the activity.
 */
package me.zalvivan.dan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import gov.rrdmyanmar.dan.R;

import me.zalvivan.dan.adapter.DisasterAdapter;
import me.zalvivan.dan.fragments.PhotoFragment;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;

public class DDetailActivity extends AppCompatActivity {
    /**
     * Indexes both allImages and DisasterAdapter.disasterNames, so the order of categories in the
     * two arrays must match.
     */
    int category;
    /**
     * The row of allImages chosen in onCreate; the pager adapter reads this field on every
     * getCount and getItem call.
     */
    int[] images;

    private ViewPager pager;
    private ImagePagerAdapter pagerAdapter;



    /**
     * Drawable resource ids for one category, in page order: the first element is the first page
     * shown.
     */
    int[] floodImages = new int[]{
            R.drawable.flood1,
            R.drawable.flood2,
            R.drawable.flood3,
            R.drawable.flood4,
            R.drawable.flood5,
            R.drawable.flood6,
            R.drawable.flood7,
            R.drawable.flood8,
            R.drawable.flood9,
            R.drawable.flood10,
            R.drawable.flood11,
            R.drawable.flood12,
            R.drawable.flood13,
            R.drawable.flood14,
            R.drawable.flood15,
    };

    int[] stormImages = new int[]{
            R.drawable.storm1,
            R.drawable.storm2,
            R.drawable.storm3,
            R.drawable.storm4,
            R.drawable.storm5,
            R.drawable.storm6,
            R.drawable.storm7,
            R.drawable.storm8,
            R.drawable.storm9,
            R.drawable.storm10,
            R.drawable.storm11,
            R.drawable.storm12,
            R.drawable.storm13,
            R.drawable.storm14,
            R.drawable.storm15,
            R.drawable.storm16,
    };

    int[] fireImages = new int[]{
            R.drawable.fire_1,
            R.drawable.fire_2,
            R.drawable.fire_3,
            R.drawable.fire_4,
            R.drawable.fire_5,
            R.drawable.fire_6,
            R.drawable.fire_7,
            R.drawable.fire_8,
            R.drawable.fire_9,
            R.drawable.fire_10,
            R.drawable.fire_11,
            R.drawable.fire_12,
            R.drawable.fire_13,
            R.drawable.fire_14,
            R.drawable.fire_15,
            R.drawable.fire_16,
            R.drawable.fire_17,
            R.drawable.fire_18,
            R.drawable.fire_19,
            R.drawable.fire_20,
            R.drawable.fire_21,
    };

    int[] thunderImages = new int []{
            R.drawable.thunder1,
            R.drawable.thunder2,
            R.drawable.thunder3,
            R.drawable.thunder4,
            R.drawable.thunder5,
            R.drawable.thunder6,
            R.drawable.thunder7,
            R.drawable.thunder8,
            R.drawable.thunder9,
            R.drawable.thunder10,
            R.drawable.thunder11,
            R.drawable.thunder12,
            R.drawable.thunder13,
            R.drawable.thunder14,
            R.drawable.thunder15,
            R.drawable.thunder16,
            R.drawable.thunder17,
            R.drawable.thunder18,
            R.drawable.thunder19,
            R.drawable.thunder20,
            R.drawable.thunder21,
            R.drawable.thunder22,
    };

    int[] droughtImages = new int []{
            R.drawable.drought1,
            R.drawable.drought2,
            R.drawable.drought3,
            R.drawable.drought4,
            R.drawable.drought5,
            R.drawable.drought6,
            R.drawable.drought7,
            R.drawable.drought8,
            R.drawable.drought9,
            R.drawable.drought10,
            R.drawable.drought11,
            R.drawable.drought12,
            R.drawable.drought13,
            R.drawable.drought14,
            R.drawable.drought15,
            R.drawable.drought16,
            R.drawable.drought17,
            R.drawable.drought18,
    };

    int[] tsunamiImages = new int []{
            R.drawable.tsunami_1,
            R.drawable.tsunami_2,
            R.drawable.tsunami_3,
            R.drawable.tsunami_4,
            R.drawable.tsunami_5,
            R.drawable.tsunami_6,
            R.drawable.tsunami_7,
            R.drawable.tsunami_8,
            R.drawable.tsunami_9,
            R.drawable.tsunami_10,
            R.drawable.tsunami_11,
            R.drawable.tsunami_12,
            R.drawable.tsunami_13,
            R.drawable.tsunami_14,
            R.drawable.tsunami_15,
            R.drawable.tsunami_16,
            R.drawable.tsunami_17,
            R.drawable.tsunami_18,
            R.drawable.tsunami_19,
    };

    int[] earthquakeImages = new int []{
            R.drawable.eq_1,
            R.drawable.eq_2,
            R.drawable.eq_3,
            R.drawable.eq_4,
            R.drawable.eq_5,
            R.drawable.eq_6,
            R.drawable.eq_7,
            R.drawable.eq_8,
            R.drawable.eq_9,
            R.drawable.eq_10,
            R.drawable.eq_11,
            R.drawable.eq_12,
            R.drawable.eq_13,
            R.drawable.eq_14,
            R.drawable.eq_15,
            R.drawable.eq_16,
            R.drawable.eq_17,
            R.drawable.eq_18,
            R.drawable.eq_19,
    };

    int[] landslideImages = new int[]{
            R.drawable.landslide1,
            R.drawable.landslide2,
            R.drawable.landslide3,
            R.drawable.landslide4,
            R.drawable.landslide5,
            R.drawable.landslide6,
            R.drawable.landslide7,
            R.drawable.landslide8,
            R.drawable.landslide9,
            R.drawable.landslide10,
            R.drawable.landslide11,
            R.drawable.landslide12,
            R.drawable.landslide13,
            R.drawable.landslide14,
            R.drawable.landslide15,
            R.drawable.landslide16,
            R.drawable.landslide17,
            R.drawable.landslide18,
            R.drawable.landslide19,
            R.drawable.landslide20,
    };

    int[] strongWindImages = new int[]{
            R.drawable.strongwind1,
            R.drawable.strongwind2,
            R.drawable.strongwind3,
            R.drawable.strongwind4,
            R.drawable.strongwind5,
    };

    /**
     * Rows are in category order, so category 0 shows floodImages and 8 shows strongWindImages; a
     * category of 2 gives the 21 fireImages pages. Inserting or reordering a row shifts every
     * category after it. The rows must stay declared above this field, since a field initializer
     * can't read a later field by its simple name.
     */
    int[][] allImages = new int[][]{
            floodImages,
            stormImages,
            fireImages,
            thunderImages,
            droughtImages,
            tsunamiImages,
            earthquakeImages,
            landslideImages,
            strongWindImages,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddetail);

        // -1 is the default when the extra is absent; the caller must pass an index from 0 to 8,
        // because the value is used directly as an array index on the next lines.
        category = getIntent().getIntExtra(Intent.EXTRA_TEXT, -1);
        // The name from DisasterAdapter is passed through MyanmarFontHelper.toDisplayText before
        // it becomes the activity title.
        setTitle(MyanmarFontHelper.toDisplayText(DisasterAdapter.disasterNames[category]));

        // Chosen before the adapter is created, because the adapter has no copy of its own and
        // reads this field each time.
        images = allImages[category];

        // The page fragments are owned by this activity's support fragment manager.
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Turns on the action bar's Up arrow; the null check covers a theme without an action bar.
        // A tap on the arrow arrives in onOptionsItemSelected as android.R.id.home.
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen and returns to the activity underneath.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one PhotoFragment per image on demand. As a FragmentStatePagerAdapter it may destroy
     * off-screen page fragments and later ask getItem for them again, so getItem must always
     * return a new fragment for the position.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager f) {
            super(f);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to getCount() - 1, so for strongWindImages positions 0 to 4 map
            // to strongwind1 to strongwind5.
            return PhotoFragment.newInstance(images[position]);
        }

        @Override
        public int getCount() {
            // One page per image in the row, for example 16 pages for stormImages.
            return images.length;
        }
    }
}
