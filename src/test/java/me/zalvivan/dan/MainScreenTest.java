/*
 * Exercises MainActivity's navigation, document list and phone list under Robolectric. Each test
 * starts from StandIn.use() and a fully set-up activity. install makes an outside handler exist
 * for a view or dial intent, so tests can check the started intent or, with nothing installed,
 * check that nothing starts. Contact picking is played out by pickContact, which serves a chosen
 * cursor from the Contacts provider and delivers the picker result between a pause and a resume,
 * as the system does. The drawer needs settle to finish its slide because nothing draws frames
 * here.
 */
package me.zalvivan.dan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import gov.rrdmyanmar.dan.R;

import java.util.concurrent.TimeUnit;

import me.zalvivan.dan.activities.MainActivity;
import me.zalvivan.dan.activities.WebActivity;
import me.zalvivan.dan.fragments.AboutFragment;
import me.zalvivan.dan.fragments.NewsFragment;
import me.zalvivan.dan.fragments.PhoneFragment;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Contacts answers every query with the same cursor whatever the URI, so only this URI's
     * authority matters for routing.
     */
    private static final Uri CONTACT = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7");
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void open() throws Exception {
        StandIn.use();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** The phone's contacts provider, holding the contact that the picker returns. */
    public static class Contacts extends ContentProvider {
        /**
         * Set by pickContact before the result is delivered; it is static because Robolectric
         * creates the provider instance itself.
         */
        static Cursor picked;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return picked; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Installs another app that handles the action (a viewer or the dialler), as the phone has it. */
    private static void install(String action, String scheme) {
        ComponentName app = new ComponentName("other.app", "other.app.Handler");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so the filter needs it
        // to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private void select(int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Idles so the fragment change or activity start that the menu item causes has happened
        // before the test looks.
        ShadowLooper.idleMainLooper();
    }

    /** Lets the drawer's slide run, frame by frame, as the screen's drawing would. */
    private static void settle(DrawerLayout drawer) {
        // Forty frames of 20 ms give the drawer 800 ms; computeScroll moves the drawer one step on
        // each frame, since drawing does not run here.
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private RecyclerView phoneList() {
        select(R.id.nav_phone);
        return main.findViewById(R.id.rv);
    }

    private String row(RecyclerView list, int position, int textId) {
        // Lets the adapter's pending changes reach the laid-out rows before the text is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) list.getChildAt(position).findViewById(textId)).getText().toString();
    }

    private Intent pickContact(int result, String number) {
        Intent pick = shadowOf(main).getNextStartedActivity();
        MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
        // With a null number the cursor has no rows, as after a pick that returns no contact.
        if (number != null) contact.addRow(new Object[]{number, "Ko Ko"});
        Contacts.picked = contact;
        // Registers Contacts under the contacts authority so the app's query for the returned URI
        // reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The result is delivered while paused and followed by resume, the order in which a real
        // activity gets onActivityResult.
        controller.pause();
        shadowOf(main).receiveResult(pick, result, new Intent().setData(CONTACT));
        controller.resume();
        ShadowLooper.idleMainLooper();
        return pick;
    }

    @Test
    public void theDrawerShowsEachSectionWebPagesOpenInTheAppAndBackReturnsToNewsThenLeaves() {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        assertEquals(MyanmarFontHelper.toDisplayText("သတင်းများ"), navigation.getMenu().getItem(0).getTitle().toString());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        select(R.id.nav_phone);
        assertTrue(shown() instanceof PhoneFragment);
        settle(drawer);
        // Choosing a section also closes the drawer.
        assertTrue(!drawer.isDrawerOpen(Gravity.START));

        select(R.id.nav_dmh);
        Intent web = shadowOf(main).getNextStartedActivity();
        // The DMH item starts WebActivity with this address, and WebActivity loads that same
        // address into its web view.
        assertEquals("http://www.dmhwarning.gov.mm/", web.getDataString());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("http://www.dmhwarning.gov.mm/", shadowOf((android.webkit.WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());

        shadowOf(main).clickMenuItem(R.id.action_about);
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof AboutFragment);
        // The About item is reached from the overflow menu, yet it still sets the title and checks
        // the matching drawer item.
        assertEquals("About Us", main.getTitle().toString());
        assertTrue(navigation.getMenu().findItem(R.id.nav_about).isChecked());

        drawer.openDrawer(Gravity.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The first back closes the open drawer and keeps the section.
        main.onBackPressed();
        settle(drawer);
        assertTrue(!drawer.isDrawerOpen(Gravity.START) && shown() instanceof AboutFragment);
        // Back from any other section returns to news; only back on news finishes the activity.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof NewsFragment && !main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDocumentOpensItsAddressInAViewer() {
        install(Intent.ACTION_VIEW, "http");
        select(R.id.nav_pdf);
        ListView documents = main.findViewById(R.id.lv);
        assertEquals(8, documents.getAdapter().getCount());
        assertEquals(MyanmarFontHelper.toDisplayText("ASEAN Disaster Recovery Reference Guide"), documents.getAdapter().getItem(3));

        documents.performItemClick(null, 0, 0);
        // Tapping a document starts a view intent with its address, which the installed viewer
        // resolves.
        assertEquals("http://203.0.113.10/pdfs/dm_law_user_version.pdf", shadowOf(main).getNextStartedActivity().getDataString());
        documents.performItemClick(null, 6, 6);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("Guideline_TownshipDisasterManagementPlan_RRD-GAD_Sep10_MMR.pdf"));
    }

    @Test
    public void aNumberIsDialledAndAFavouriteIsAddedThenRemoved() {
        install(Intent.ACTION_DIAL, "tel");
        RecyclerView phones = phoneList();
        Button favourite = main.findViewById(R.id.btn_fav);
        // Tapping row 0 dials its number through a dial intent with a tel: URI.
        phones.getChildAt(0).performClick();
        assertEquals("tel:199", shadowOf(main).getNextStartedActivity().getDataString());

        favourite.performClick();
        // Adding a favourite starts ACTION_PICK, and the picked contact's name and number then
        // take row 0.
        Intent pick = pickContact(Activity.RESULT_OK, "09421234567");
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("Ko Ko", row(phones, 0, R.id.tv_name));
        assertEquals("09421234567", row(phones, 0, R.id.tv_number));
        assertEquals("Remove Favourite", favourite.getText().toString());

        // Removing the favourite restores row 0 to its original number and clears the stored fav
        // preference.
        favourite.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Add Favourite", favourite.getText().toString());
        assertEquals("199", row(phones, 0, R.id.tv_number));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("fav", ""));
    }

    @Test
    public void severalNumbersInOneEntryAreOfferedBeforeDialling() {
        install(Intent.ACTION_DIAL, "tel");
        RecyclerView phones = phoneList();
        main.findViewById(R.id.btn_fav).performClick();
        // A favourite's number field may hold several numbers separated by commas.
        pickContact(Activity.RESULT_OK, "0911,0922");

        phones.getChildAt(0).performClick();
        // This dialog is the platform AlertDialog, not the support one used elsewhere.
        android.app.AlertDialog numbers = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, numbers.getListView().getAdapter().getCount());
        numbers.getListView().performItemClick(null, 1, 1);
        assertEquals("tel:0922", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aCancelledOrFailedPickLeavesTheButtonAsTheStoredStateSays() {
        phoneList();
        Button favourite = main.findViewById(R.id.btn_fav);
        favourite.performClick();
        // The button says Remove Favourite as soon as it is tapped, before any contact comes back.
        assertEquals("Remove Favourite", favourite.getText().toString());
        // A cancelled pick turns the button back, and so does an OK result with an empty cursor;
        // in neither case is anything stored.
        pickContact(Activity.RESULT_CANCELED, "0911");
        assertEquals("Add Favourite", favourite.getText().toString());

        favourite.performClick();
        pickContact(Activity.RESULT_OK, null);
        assertEquals("Add Favourite", favourite.getText().toString());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("fav", ""));
    }

    @Test
    public void withNoViewerOrDiallerInstalledATapDoesNothing() {
        select(R.id.nav_pdf);
        ((ListView) main.findViewById(R.id.lv)).performItemClick(null, 0, 0);
        // Without a viewer or dialler installed, the app starts nothing, neither for a document
        // nor for a phone row.
        assertNull(shadowOf(main).getNextStartedActivity());

        phoneList().getChildAt(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
