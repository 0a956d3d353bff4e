/*
 * Shows one news post: the caller puts the post into the intent's EXTRA_TEXT as JSON, onCreate
 * turns it back into a RetroNews.News with Gson and hands it, with the layout's web view, to
 * MyanmarFontHelper, and the action bar's up arrow closes the screen.
 */
package me.zalvivan.dan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;

import gov.rrdmyanmar.dan.R;

import me.zalvivan.dan.api.RetroNews;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;

/**
 * Shows the news post passed as JSON in the EXTRA_TEXT extra.
 */
public class NewsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        RetroNews.News news = new Gson().fromJson(getIntent().getStringExtra(Intent.EXTRA_TEXT), RetroNews.News.class);
        MyanmarFontHelper.loadNewsIntoWebView(findViewById(R.id.wv), news);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A theme without an action bar leaves getSupportActionBar null, so the up arrow is only
        // enabled when the bar exists.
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
}
