/*
 * Tests the news list on MainActivity against the local server from StandIn.use(), whose requests
 * list logs every path the app asks for. The list is a SuperRecyclerView with two tabs, All asking
 * for category 1 and Important for category 10, each loading pages of ten posts. Tests switch
 * tabs, scroll to the end to load more and trigger a refresh, then wait for row counts.
 * StandIn.pointAppAt reroutes the app to silent or failing addresses to check what happens when a
 * page never comes or fails.
 */
package me.zalvivan.dan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.sun.net.httpserver.HttpServer;

import gov.rrdmyanmar.dan.R;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import me.zalvivan.dan.activities.MainActivity;
import me.zalvivan.dan.activities.NewsActivity;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private SuperRecyclerView superList;
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        server = StandIn.use();
        // Clearing the log drops earlier requests, so tests match only what this activity asks
        // for.
        server.requests.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        superList = (SuperRecyclerView) controller.get().findViewById(R.id.rv);
        list = superList.getRecyclerView();
        waitForRows(10);
    }

    private void waitForRows(int count) throws InterruptedException {
        // A page counts as loaded only when the row count matches and the refresh spinner has
        // stopped.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == count && !superList.getSwipeToRefresh().isRefreshing());
    }

    private String title(int row) {
        // Scrolls to the top first, since getChildAt counts laid-out children, not adapter
        // positions.
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
    }

    private void scrollToEnd() {
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // Jumping to the last row brings the list to its end, which is what asks for the next
        // page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    private void tab(int layoutId) {
        controller.get().findViewById(layoutId).performClick();
    }

    private void pullToRefresh() throws Exception {
        // No gesture can be made here, so the refresh listener is read from SwipeRefreshLayout's
        // private field and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(superList.getSwipeToRefresh())).onRefresh();
    }

    @Test
    public void showsTheNewestPostsAndATappedRowOpensItsPostAndGoesGrey() throws Exception {
        assertEquals(MyanmarFontHelper.toDisplayText("မိုးလေဝသ ခန့်မှန်းချက် (34)"), title(0));

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, opened).setup().get();
        String page = shadowOf((WebView) news.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
        // The web view gets the post's title in Unicode, not the display form the list shows,
        // along with its body text and picture address.
        assertTrue(page.contains("မိုးလေဝသ ခန့်မှန်းချက် (34)"));
        assertTrue(page.contains("Weather forecast number 34") && page.contains("/pictures/34.png"));

        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // A row that was opened is painted grey after returning, while other rows stay
        // transparent.
        assertEquals(Color.parseColor("#E0E0E0"), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void eachTabKeepsItsListAndPageAndPagingStopsAtTheLastPage() throws Exception {
        tab(R.id.layout_important);
        waitForRows(10);
        assertEquals(MyanmarFontHelper.toDisplayText("မီးဘေး ကာကွယ်ရေး (33)"), title(0));

        tab(R.id.layout_all);
        waitForRows(20);
        assertEquals(MyanmarFontHelper.toDisplayText("မိုးလေဝသ ခန့်မှန်းချက် (34)"), title(0));

        tab(R.id.layout_important);
        // Important's second page adds one post, making 11, and paging stops there: the two
        // scrolls and the wait that follow send nothing.
        waitForRows(11);
        scrollToEnd();
        scrollToEnd();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(11, list.getAdapter().getItemCount());
        // Exactly four requests arrive, in this order: each tab keeps its own page count, and no
        // page is asked for twice.
        assertEquals("[/?json=get_category_posts&id=1&page=1, /?json=get_category_posts&id=10&page=1, "
                + "/?json=get_category_posts&id=1&page=2, /?json=get_category_posts&id=10&page=2]", server.requests.toString());
    }

    @Test
    public void aPageAnsweredAfterTheOtherTabWasChosenGoesToTheTabThatAskedForIt() throws Exception {
        pullToRefresh(); // page 1 of All is on its way when Important is tapped
        tab(R.id.layout_important);
        waitForRows(10);
        // The late page did not land in Important, which shows its own first post.
        assertEquals(MyanmarFontHelper.toDisplayText("မီးဘေး ကာကွယ်ရေး (33)"), title(0));
        tab(R.id.layout_all);
        waitForRows(20);
        assertEquals(MyanmarFontHelper.toDisplayText("မိုးလေဝသ ခန့်မှန်းချက် (34)"), title(0));
    }

    @Test
    public void aTabTapWhileAPageIsLoadingSendsNoSecondRequestForThatPage() throws Exception {
        // A bound socket that is never read takes connections into its backlog of 10 and never
        // replies, so the requested page stays loading.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            StandIn.pointAppAt("http://127.0.0.1:" + silent.getLocalPort()); // takes requests, never answers
            scrollToEnd();
            tab(R.id.layout_all);
            scrollToEnd();
            silent.setSoTimeout(1000);
            // The first accept takes the single request for page 2; a second one within a second
            // would mean the tab tap asked again.
            silent.accept().close();
            try {
                silent.accept().close();
                fail("page 2 was asked for twice");
            } catch (SocketTimeoutException expected) {
            }
        }
    }

    @Test
    public void theImportantTabLoadsItsFirstPageAfterTheAllTabReachedItsLast() throws Exception {
        // All has 34 posts, in pages of 10, 10, 10 and 4.
        for (int rows : new int[] {20, 30, 34}) {
            scrollToEnd();
            waitForRows(rows);
        }
        tab(R.id.layout_important);
        waitForRows(10);
        assertEquals(MyanmarFontHelper.toDisplayText("မီးဘေး ကာကွယ်ရေး (33)"), title(0));
    }

    @Test
    public void refreshStartsOverAndTheCacheFillsPageOneOnlyWhenPageOneFails() throws Exception {
        scrollToEnd();
        waitForRows(20);
        pullToRefresh();
        waitForRows(10);
        // Refresh drops back to page 1 of All, which is the last request sent.
        assertEquals("/?json=get_category_posts&id=1&page=1", server.requests.get(server.requests.size() - 1));

        // From here on, the app's requests fail.
        StandIn.pointAppAt("http://127.0.0.1:9");
        scrollToEnd();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed next page shows a toast and keeps the rows already there.
        assertEquals(10, list.getAdapter().getItemCount());

        pullToRefresh();
        waitForRows(10);
        // A page 1 that fails on refresh is filled from the cache, so the newest post is shown
        // again.
        assertEquals(MyanmarFontHelper.toDisplayText("မိုးလေဝသ ခန့်မှန်းချက် (34)"), title(0));

        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> exchange.sendResponseHeaders(503, -1));
        failing.start();
        StandIn.pointAppAt("http://127.0.0.1:" + failing.getAddress().getPort());
        // Clears the earlier toast so the wait below needs a new one.
        ShadowToast.reset();
        pullToRefresh();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        failing.stop(0);
        // A 503 answer also ends in a toast, and the ten rows are kept.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void aPageThatFailsAfterTheUserLeftTheNewsShowsNothing() throws Exception {
        StandIn.pointAppAt("http://127.0.0.1:9");
        pullToRefresh();
        ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_dodont, 0);
        // Leaving for the do's and don'ts replaces the news before the failed refresh comes back.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The failure arrives after the news has gone, so no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
