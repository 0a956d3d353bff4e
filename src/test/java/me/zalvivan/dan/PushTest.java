package me.zalvivan.dan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OneSignal;

import gov.rrdmyanmar.dan.R;

import java.lang.reflect.Method;
import java.util.Collections;

import me.zalvivan.dan.activities.PopUpActivity;
import me.zalvivan.dan.services.NotificationExtension;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private NotificationManager notifications;

    /** OneSignal's SDK reports an opened notice to its servers over HTTPS: keep that on this machine. */
    @BeforeClass
    public static void keepTheSdksOwnCallsOnThisMachine() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    @Before
    public void setUp() throws Exception {
        StandIn.use();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static JSONObject notice(String id, String additionalData) throws Exception {
        return new JSONObject().put("alert", "Flood warning")
                .put("custom", new JSONObject().put("i", id).put("a", new JSONObject(additionalData)).toString());
    }

    private Intent startedPopUp() {
        ShadowLooper.idleMainLooper();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(PopUpActivity.class.getName())) return started;
        }
        return null;
    }

    private void receive(JSONObject notice, boolean appInForeground) throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(appInForeground ? Collections.singletonList(process) : Collections.emptyList());
        NotificationExtension service = Robolectric.buildService(NotificationExtension.class).create().get();
        Method onHandleWork = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, new Intent().putExtra("json_payload", notice.toString())
                .putExtra("timestamp", System.currentTimeMillis() / 1000));
    }

    @Test
    public void anOpenedNoticeWithAPostIdShowsThatPostInThePopUp() throws Exception {
        notifications.notify(7, new Notification.Builder(app, "news").setSmallIcon(R.drawable.flood).build());
        OneSignal.handleNotificationOpen(app, new JSONArray().put(notice("n1", "{\"postid\":\"3\"}").put("notificationId", 7)), false);

        Intent opened = startedPopUp();
        assertEquals(3, opened.getIntExtra("postId", -1));
        PopUpActivity popUp = Robolectric.buildActivity(PopUpActivity.class, opened).setup().get();
        assertNull(shadowOf(notifications).getNotification(7));
        StandIn.waitFor(() -> shadowOf((WebView) popUp.findViewById(R.id.wv)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) popUp.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data.contains("Fire prevention number 3"));

        popUp.findViewById(R.id.close).performClick();
        assertTrue(popUp.isFinishing());
        PopUpActivity again = Robolectric.buildActivity(PopUpActivity.class, opened).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aNoticeReceivedInTheBackgroundIsShownAndOpensThePopUpInTheForegroundOneSignalShowsIt() throws Exception {
        receive(notice("n2", "{\"postid\":\"5\"}"), false);
        Intent opened = startedPopUp();
        assertEquals(5, opened.getIntExtra("postId", -1));
        assertTrue(shadowOf(notifications).getNotification(opened.getIntExtra("notificationId", -1)) != null);

        receive(notice("n3", "{\"postid\":\"6\"}"), true);
        assertNull(startedPopUp());
    }

    @Test
    public void aNoticeWithoutAPostIdOpensNothing() throws Exception {
        OneSignal.handleNotificationOpen(app, new JSONArray().put(notice("n4", "{\"title\":\"x\"}")), false);
        assertNull(startedPopUp());

        receive(notice("n5", "{\"title\":\"x\"}"), false);
        assertNull(startedPopUp());

        JSONObject withoutData = new JSONObject().put("alert", "Flood warning").put("custom", "{\"i\":\"n6\"}");
        OneSignal.handleNotificationOpen(app, new JSONArray().put(withoutData), false);
        OneSignal.handleNotificationOpen(app, new JSONArray().put(notice("n7", "{\"postid\":\"flood\"}")), false);
        assertNull(startedPopUp());
        receive(withoutData, false);
        receive(notice("n8", "{\"postid\":\"flood\"}"), false);
        assertNull(startedPopUp());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void withoutThePostOrWithTheSiteUnreachableThePopUpShowsTheConnectionMessageAndCloses() throws Exception {
        PopUpActivity missing = Robolectric.buildActivity(PopUpActivity.class,
                new Intent(app, PopUpActivity.class).putExtra("postId", 999)).setup().get();
        StandIn.waitFor(missing::isFinishing);
        assertEquals("Connection Error!", ShadowToast.getTextOfLatestToast());

        StandIn.pointAppAt("http://127.0.0.1:9");
        PopUpActivity popUp = Robolectric.buildActivity(PopUpActivity.class,
                new Intent(app, PopUpActivity.class).putExtra("postId", 3)).setup().get();
        StandIn.waitFor(popUp::isFinishing);
        assertEquals("Connection Error!", ShadowToast.getTextOfLatestToast());
    }
}
