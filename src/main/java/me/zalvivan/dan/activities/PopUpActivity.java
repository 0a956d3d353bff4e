/*
 * Shows one news post in a full-size popup window, opened with notificationId and postId extras.
 * onCreate resizes the window, cancels the notification by its id, and then requests the post
 * through a Retrofit NewsAPI whose JSON responses Gson parses. On success it passes the post to
 * MyanmarFontHelper to render in the WebView. Any failure, including an error status with no body,
 * shows a toast and closes the popup.
 */
package me.zalvivan.dan.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import gov.rrdmyanmar.dan.R;

import java.io.IOException;

import me.zalvivan.dan.api.NewsAPI;
import me.zalvivan.dan.api.RetroNew;
import me.zalvivan.dan.api.RetroNews;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;
import me.zalvivan.dan.utils.AppUtils;
import me.zalvivan.dan.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PopUpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_popup);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        // Moves the window 100 pixels up from its default position, while the MATCH_PARENT width
        // and height make it fill the screen.
        params.y = -100;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The edited attributes only take effect once they are set back on the window.
        getWindow().setAttributes(params);

        try {
            Intent intent = getIntent();
            // -1 is the default when the extra is missing. Any exception from the cancel is
            // logged, and the activity finishes.
            int notificationId = intent.getIntExtra("notificationId", -1);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notificationId);
        } catch (Exception e) {
            Log.e("Error", e.toString());
            finish();
        }

        final WebView webView = findViewById(R.id.wv);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppUtils.serverUrl(this, "http://www.news-portal.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        NewsAPI newsAPI = retrofit.create(NewsAPI.class);
        // The postId extra is sent as is, with -1 as the default when the extra is missing.
        Call<RetroNew> call = newsAPI.getPost(getIntent().getIntExtra("postId", -1));
        // enqueue runs the request in the background, and Retrofit on Android delivers both
        // callbacks on the main thread, so they can touch the WebView.
        call.enqueue(new Callback<RetroNew>() {
            @Override
            public void onResponse(Call<RetroNew> call, Response<RetroNew> response) {
                Log.v("Response", call.request().url().toString());
                RetroNew retroNew = response.body();
                // An error status, such as a post the site doesn't have, has no body.
                if (retroNew == null) {
                    // Sends the empty case to onFailure, so a missing post gets the same toast and
                    // finish as a network error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                RetroNews.News news = retroNew.post;

                MyanmarFontHelper.loadNewsIntoWebView(webView, news);
            }

            @Override
            public void onFailure(Call<RetroNew> call, Throwable t) {
                ToastHelper.showToast(PopUpActivity.this, "Connection Error!");
                Log.e("Error", t.toString());
                finish();
            }
        });
    }


    /**
     * Has the public, View-parameter signature that a layout's android:onClick attribute requires.
     */
    public void close(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
