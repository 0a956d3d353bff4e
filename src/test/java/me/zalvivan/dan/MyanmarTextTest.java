/*
 * Checks how text moves between Unicode and Zawgyi in MyanmarFontHelper, the MM views and
 * MyanmarToast. For one Unicode name, shownAndRead gathers what the helper, a button and a toast
 * show, and what a button and an edit field give back, in a fixed order that the first two tests
 * compare against. On this host the font detection yields Zawgyi. The second test sets the
 * helper's detection result to 0, and the same calls then leave text untouched.
 */
package me.zalvivan.dan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.Toast;

import gov.rrdmyanmar.dan.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.zalvivan.dan.activities.RegisterActivity;
import me.zalvivan.dan.adapter.DisasterAdapter;
import me.zalvivan.dan.mdetect.FontConverter;
import me.zalvivan.dan.mdetect.MMButtonView;
import me.zalvivan.dan.mdetect.MMEditText;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;
import me.zalvivan.dan.mdetect.MyanmarToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyanmarTextTest {
    private static final String FLOOD_UNICODE = "ရေဘေး";
    private static final String FLOOD_ZAWGYI = "ေရေဘး";
    private final Context app = RuntimeEnvironment.getApplication();

    /** Reads back what the app's own text views show and give for the flood's name. */
    private List<String> shownAndRead() {
        MMButtonView button = new MMButtonView(app);
        button.setMMText(FLOOD_UNICODE);
        MMEditText edit = Robolectric.buildActivity(RegisterActivity.class).setup().get().findViewById(R.id.id_edt_full_reg);
        // The edit field gets the button's displayed Zawgyi text, so its getMMText shows the
        // conversion back to Unicode.
        edit.setText(button.getText());
        MyanmarToast.makeToast(app, FLOOD_UNICODE, Toast.LENGTH_SHORT).show();
        return Arrays.asList(MyanmarFontHelper.toDisplayText(FLOOD_UNICODE), button.getText().toString(),
                ShadowToast.getTextOfLatestToast(), button.getMMText().toString(), edit.getMMText().toString());
    }

    @Test
    public void onThisHostTheDetectionGivesZawgyiAndTextIsShownInItAndReadBackAsUnicode() {
        assertFalse(MyanmarFontHelper.isUnicodeSupported());
        assertEquals(Arrays.asList(FLOOD_ZAWGYI, FLOOD_ZAWGYI, FLOOD_ZAWGYI, FLOOD_UNICODE, FLOOD_UNICODE), shownAndRead());
        assertNull(new MMEditText(app).getHint()); // a field without a hint
    }

    @Test
    public void onAUnicodePhoneTextIsShownAndReadAsItIs() throws Exception {
        Field result = MyanmarFontHelper.class.getDeclaredField("fontDetectResult");
        result.setAccessible(true);
        // Writes 0 into the detection result by reflection; the field is set on null, so it is
        // static.
        result.setInt(null, 0);
        assertEquals(Arrays.asList(FLOOD_UNICODE, FLOOD_UNICODE, FLOOD_UNICODE, FLOOD_UNICODE, FLOOD_UNICODE), shownAndRead());
    }

    @Test
    public void theAppsOwnNamesSurviveARoundTripAndTextWithoutMyanmarIsLeftAlone() throws Exception {
        Field divisions = RegisterActivity.class.getDeclaredField("divisionNames");
        divisions.setAccessible(true);
        List<String> names = new ArrayList<>(Arrays.asList(DisasterAdapter.disasterNames));
        // divisionNames is an instance field, so it is read from a RegisterActivity created
        // directly.
        names.addAll(Arrays.asList((String[]) divisions.get(new RegisterActivity())));
        for (String name : names) {
            // Each name converted to Zawgyi and back again must equal itself.
            assertEquals(name, FontConverter.fromDisplay(FontConverter.toDisplay(name)));
        }
        for (String plain : new String[]{"Choose One", "ASEAN Disaster Recovery Reference Guide (hot line) 0673404666"}) {
            assertEquals(plain, FontConverter.toDisplay(plain));
            assertEquals(plain, FontConverter.fromDisplay(plain));
        }
    }
}
