/*
 * OneSignal extender that decides how an incoming push is shown. If the app is in the foreground,
 * OneSignal is told to show the push as a normal notification. Otherwise the service displays it
 * itself and opens PopUpActivity for the post id found in the payload's additional data, passing
 * along the id of the shown notification.
 */
package me.zalvivan.dan.services;

import android.content.Intent;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;

import me.zalvivan.dan.activities.PopUpActivity;
import me.zalvivan.dan.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationExtension extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        boolean isHandled = false;
        Log.v("Notification" , notification.payload.toString());
        if (AppUtils.isAppInForeground(getApplicationContext()))
        {
            Log.e("reach running", "running");
            OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        }
        else
        {
            try {
                JSONObject jsonObject = notification.payload.additionalData;
                if (jsonObject == null)
                    throw new JSONException("No additional data");
                // postid arrives as a string, for example "42". A missing key or text such as
                // "abc" throws and lands in the catch.
                int id = Integer.parseInt(jsonObject.getString("postid"));
                OSNotificationDisplayedResult notificationResult = displayNotification(new NotificationExtenderService.OverrideSettings());
                Intent intent = new Intent(this , PopUpActivity.class)
                        .putExtra("postId" , id)
                        .putExtra("notificationId", notificationResult.androidNotificationId);
                // The service has no activity task of its own, so starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            } catch (JSONException | NumberFormatException e) {
                Log.v("Error", String.valueOf(notification.payload.additionalData));
                // isHandled turns true only on this failure path; both other paths return false to
                // the extender.
                isHandled = true;
            }
        }
        return isHandled;
    }
}
