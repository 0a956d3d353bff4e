/*
 * Shows a splash layout for three seconds and then routes the user. A non-empty stored token opens
 * the main screen; a missing or empty one opens registration. Leaving the screen during the delay
 * cancels the pending route.
 */
package me.zalvivan.dan.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import gov.rrdmyanmar.dan.R;

public class Splash extends AppCompatActivity {

    private String token;
    /**
     * Kept as a field so onStop can remove the posted navigation from the same handler.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // null when no token has been saved yet.
        token = sharedPref.getString("token", null);

        // Delayed by 3000 ms; the token is read once, before the delay.
        handler.postDelayed(new Runnable() {

            /*
             * After the delay, opens the main screen when a token is stored,
             * otherwise the registration screen
             */
            @Override
            public void run() {
                if (token != null && !token.isEmpty()) {
                    startActivity(new Intent(getBaseContext(), MainActivity.class));
                } else {
                    startActivity(new Intent(getBaseContext(), RegisterActivity.class));
                }

                finish();
            }
        }, 3000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Left during the delay: the next screen is not opened over whatever the user went to.
        handler.removeCallbacksAndMessages(null);
        // Finishing in onStop means coming back to the app will not show this screen again, where
        // the cancelled navigation would never run.
        finish();
    }
}
