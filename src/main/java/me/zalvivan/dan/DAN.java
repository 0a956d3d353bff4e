/*
 * Application start-up: runs MyanmarFontHelper.detectFontSupport first, then starts OneSignal so
 * that notifications arriving while the app is in the foreground are not shown. A tapped
 * notification opens PopUpActivity for the post named in its data.
 */
package me.zalvivan.dan;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import me.zalvivan.dan.activities.PopUpActivity;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;

import org.json.JSONException;

public class DAN extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MyanmarFontHelper.detectFontSupport(this);

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {
                        try {
                            // A payload without a readable numeric "postid" throws. It is only
                            // logged and nothing opens.
                            if (result.notification.payload.additionalData == null)
                                throw new JSONException("No additional data");
                            // The value is read as a string and parsed, so "12" gives 12 and "abc"
                            // throws NumberFormatException.
                            int postId = Integer.parseInt(result.notification.payload.additionalData.getString("postid"));
                            Intent intent = new Intent(DAN.this, PopUpActivity.class)
                                    .putExtra("postId", postId)
                                    .putExtra("notificationId", result.notification.androidNotificationId);
                            // Needed because the activity is started from the Application context,
                            // which has no task of its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (JSONException | NumberFormatException e) {
                            // Logs the raw data, possibly null, at verbose level under the tag
                            // "Error".
                            Log.v("Error", String.valueOf(result.notification.payload.additionalData));
                        }
                    }
                })
                .init();
    }
}
