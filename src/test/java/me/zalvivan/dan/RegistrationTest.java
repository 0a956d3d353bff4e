package me.zalvivan.dan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import gov.rrdmyanmar.dan.R;

import me.zalvivan.dan.activities.MainActivity;
import me.zalvivan.dan.activities.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private StandInServer server;
    private RegisterActivity activity;

    @Before
    public void open() throws Exception {
        server = StandIn.use();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void choose(int buttonId, int which) {
        activity.findViewById(buttonId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, 0);
    }

    private void chooseWardAndWork() throws Exception {
        choose(R.id.id_spinner_division, 13); // Yangon
        StandIn.waitFor(() -> activity.findViewById(R.id.id_spinner_district).getVisibility() == View.VISIBLE);
        choose(R.id.id_spinner_district, 0);
        StandIn.waitFor(() -> activity.findViewById(R.id.id_spinner_township).getVisibility() == View.VISIBLE);
        choose(R.id.id_spinner_township, 0);
        StandIn.waitFor(() -> activity.findViewById(R.id.id_spinner_ward).getVisibility() == View.VISIBLE);
        choose(R.id.id_spinner_ward, 1);
        choose(R.id.id_spinner_work, 0);
    }

    private void register(String name) {
        ((EditText) activity.findViewById(R.id.id_edt_full_reg)).setText(name);
        activity.findViewById(R.id.id_btn_register).performClick();
    }

    @Test
    public void registersThroughTheChosenLocationAndOpensTheMainScreen() throws Exception {
        chooseWardAndWork();
        register("ေအာင္ေအာင္"); // typed in Zawgyi, as the phone shows text on this host
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        java.util.Map<String, String> sent = server.registrations.get(server.registrations.size() - 1);
        assertEquals("2", sent.get("ward_id"));
        assertEquals("အောင်အောင်", sent.get("name"));
        assertEquals(sent.get("token"), PreferenceManager.getDefaultSharedPreferences(activity).getString("token", null));
    }

    @Test
    public void eachMissingFieldGivesItsMessageAndSendsNothing() throws Exception {
        int before = server.registrations.size();
        register("Aung Aung");
        assertEquals("Choose LocationChoose occupation", ShadowToast.getTextOfLatestToast());

        choose(R.id.id_spinner_work, 2);
        register("");
        assertEquals("Choose Location\n FullName is Required.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.registrations.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefusalShowsTheServersMessage() throws Exception {
        chooseWardAndWork();
        register("   ");
        StandIn.waitFor(() -> "A name is required.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aServerErrorOrNoConnectionShowsTheConnectionMessage() throws Exception {
        String failing = "http://127.0.0.1:" + server.port() + "/missing"; // answers 404
        StandIn.pointAppAt(failing);
        choose(R.id.id_spinner_division, 13);
        StandIn.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Connection failure!"));
        StandIn.use();
        chooseWardAndWork();
        for (String address : new String[] {failing, "http://127.0.0.1:9"}) {
            ShadowToast.reset();
            StandIn.pointAppAt(address);
            register("Aung Aung");
            StandIn.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Connection failure!"));
        }
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("token", null));
    }
}
