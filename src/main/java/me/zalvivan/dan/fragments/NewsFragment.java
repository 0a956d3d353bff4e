/*
 * Shows paged news posts from NewsAPI in a pull-to-refresh list, falling back to a cached first
 * page when a request fails. Tab clicks, pull-to-refresh, scrolling near the end and onCreateView
 * all funnel into loadNews, which checks the shown tab's loading and reachedEnd flags before
 * sending a request. Each response is appended to the list of the tab that asked and advances that
 * tab's page counter. It also clears the progress indicators. Both lists are shared with
 * NewsAdapter, and adapter.setShowingAll is called after each change. The selected tab survives
 * recreation through the TYPE key of the saved state.
 */
package me.zalvivan.dan.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import gov.rrdmyanmar.dan.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.zalvivan.dan.activities.NewsActivity;
import me.zalvivan.dan.adapter.NewsAdapter;
import me.zalvivan.dan.api.NewsAPI;
import me.zalvivan.dan.api.RetroNews;
import me.zalvivan.dan.utils.SharedPrefsHelper;
import me.zalvivan.dan.utils.AppUtils;
import me.zalvivan.dan.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Paged news list with two tabs: all news (category 1) and important news (category 10). Each tab
 * has its own list, next-page counter, reachedEnd flag and loading flag.
 */
public class NewsFragment extends Fragment {

    private List<RetroNews.News> allNews = new ArrayList<>();
    private List<RetroNews.News> importantNews = new ArrayList<>();

    SuperRecyclerView recyclerView;

    NewsAdapter adapter;

    /**
     * Which tab is shown; loadNews reads it to pick the category and page, and onSaveInstanceState
     * stores it under TYPE.
     */
    private boolean showingAll = true;
    /**
     * Next page to request per tab, starting at 1; it advances only after a successful response,
     * so a failed page is asked for again next time.
     */
    private int allPage = 1, importantPage = 1;
    /**
     * Set when a response's requested page reaches the server's page count; loadNews then sends no
     * more requests for that tab until a refresh resets it.
     */
    private boolean allReachedEnd = false, importantReachedEnd = false;
    /**
     * True while that tab's request is in flight; cleared on response, on failure and on refresh.
     */
    private boolean allLoading = false, importantLoading = false;
    View allLayout;
    View importantLayout;
    TextView allTextView;
    TextView importantTextView;

    public static NewsFragment newInstance() {

        return new NewsFragment();

    }

    /**
     * Switches the adapter's list and the tab colours, then asks for the selected tab's next page.
     */
    private void selectTab(boolean selectAll) {

        showingAll = selectAll;
        adapter.setShowingAll(selectAll);

        // The selected label gets the highlight colour and the other the plain one. Returning to a
        // tab whose page 1 is already loaded makes loadNews fetch page 2 and append it.
        if (selectAll) {
            allTextView.setTextColor(Color.parseColor("#408000"));
            importantTextView.setTextColor(Color.parseColor("#000000"));
            loadNews();
        } else {
            importantTextView.setTextColor(Color.parseColor("#408000"));
            allTextView.setTextColor(Color.parseColor("#000000"));
            loadNews();
        }

        // The list now holds the other tab's posts, so it starts again from the top.
        recyclerView.getRecyclerView().scrollToPosition(0);

    }

    private void loadNews() {
        // While the shown tab's request is in flight, or after its last page, this only clears the
        // progress indicators instead of sending another request.
        if (showingAll ? allReachedEnd || allLoading : importantReachedEnd || importantLoading)
            stopLoading();
        else {

            // The tab that asks: its answer goes to it even if the user switches tabs meanwhile.
            final boolean forAll = showingAll;
            if (forAll)
                allLoading = true;
            else
                importantLoading = true;

            // Category 1 is all news and 10 is important news; for example, the important tab
            // after one successful page calls load(10, 2).
            final int categoryId = showingAll ? 1 : 10;
            final int currentPage = showingAll ? allPage : importantPage;

            Log.v("page", "" + currentPage);

            // A new Retrofit client is built for every request, with its base URL taken from
            // AppUtils.serverUrl and Gson parsing the body into RetroNews.
            new Retrofit.Builder()
                    .baseUrl(AppUtils.serverUrl(getContext(), "http://news-portal.example/"))
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(NewsAPI.class)
                    .load(categoryId, currentPage)
                    .enqueue(new Callback<RetroNews>() {
                        @Override
                        public void onResponse(Call<RetroNews> call, Response<RetroNews> response) {
                            // An error status has no body: handled as a failed request.
                            if (response.body() == null) {
                                onFailure(call, new IOException("HTTP " + response.code()));
                                return;
                            }

                            // The last page is reached when the requested page reaches the
                            // server's page count; page 3 of 3 sets that tab's reachedEnd.
                            if (forAll)
                                allReachedEnd = currentPage >= response.body().pages;
                            else
                                importantReachedEnd = currentPage >= response.body().pages;

                            // Posts are appended, so pages pile up in order, with page 2's posts
                            // after page 1's.
                            for (RetroNews.News news : response.body().posts) {
                                if (forAll)
                                    allNews.add(news);
                                else
                                    importantNews.add(news);
                            }

                            // Shows the current tab's list again once it has grown.
                            adapter.setShowingAll(showingAll);

                            Log.v("size", "" + adapter.getItemCount());

                            // Clearing the loading flag before stopLoading lets the next
                            // scroll-to-end call fetch the following page.
                            if (forAll) {
                                allPage++;
                                allLoading = false;
                            } else {
                                importantPage++;
                                importantLoading = false;
                            }

                            stopLoading();

                            // Only each tab's first page is cached, under newsCache or
                            // importantCache; onFailure reads the same key back.
                            if (currentPage == 1)
                                SharedPrefsHelper.saveNewsList(getContext(), response.body().posts, forAll ? "newsCache" : "importantCache");

                        }

                        @Override
                        public void onFailure(Call<RetroNews> call, Throwable t) {
                            // The flag is cleared before the isAdded check, so a later load can
                            // retry even when this answer arrives after the fragment was removed.
                            if (forAll)
                                allLoading = false;
                            else
                                importantLoading = false;
                            // The user has left the news meanwhile: there is nothing to show it on.
                            if (!isAdded())
                                return;
                            // A failed first page fills the tab from its cache instead; failures
                            // on later pages add nothing, and the page counter stays put.
                            if (currentPage == 1) {
                                List<RetroNews.News> cachedNews = SharedPrefsHelper.loadNewsList(getContext(), forAll ? "newsCache" : "importantCache");
                                for (RetroNews.News news : cachedNews) {
                                    if (forAll)
                                        allNews.add(news);
                                    else
                                        importantNews.add(news);
                                }
                                adapter.setShowingAll(showingAll);
                            }
                            // The toast points to pull-to-refresh, which resets the tab's flags
                            // and page so that loadNews sends a fresh request.
                            ToastHelper.showToast(getContext(), "Connection Error! Please pull down to refresh.");
                            Log.e("Error", t.toString());
                            stopLoading();
                        }
                    });
        }
    }

    /**
     * Clears both the load-more and the pull-to-refresh spinner, whichever one started the load.
     */
    private void stopLoading() {
        recyclerView.setLoadingMore(false);
        recyclerView.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("DAN");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_main, container, false);

        allLayout = v.findViewById(R.id.layout_all);
        importantLayout = v.findViewById(R.id.layout_important);
        allTextView = v.findViewById(R.id.tv_all);
        importantTextView = v.findViewById(R.id.tv_important);
        recyclerView = v.findViewById(R.id.rv);

        // Both tab areas route through selectTab, which also starts loading the chosen tab.
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(true);
            }
        });
        importantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(false);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter is handed the two list objects themselves; this fragment only clears and
        // appends them, never reassigns them.
        adapter = new NewsAdapter(getContext(), allNews, importantNews, new NewsAdapter.OnNewsClickListener() {
            @Override
            public void onNewsClick(RetroNews.News news) {
                // The tapped post goes to NewsActivity serialised as JSON in Intent.EXTRA_TEXT.
                startActivity(new Intent(getContext(), NewsActivity.class).putExtra(Intent.EXTRA_TEXT, new Gson().toJson(news)));
            }
        });

        recyclerView.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(divider);

        // Pull-to-refresh resets only the current tab. It clears that tab's posts, restarts at
        // page 1 and lifts both its guards, so loadNews always sends a request.
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (showingAll) {
                    allNews.clear();
                    allPage = 1;
                    allReachedEnd = false;
                    allLoading = false;
                } else {
                    importantPage = 1;
                    importantReachedEnd = false;
                    importantLoading = false;
                    importantNews.clear();
                }
                loadNews();
            }
        });

        // Asks for the next page when scrolling nears the end, with 2 as the item threshold passed
        // to the library.
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                loadNews();
            }
        }, 2);

        // Restore the selected tab once the adapter exists.
        if (savedInstanceState != null) {
            boolean selectAll = savedInstanceState.getBoolean("TYPE");
            selectTab(selectAll);
        }

        // On a fresh start this loads page 1 of the all tab. After a restore, selectTab has
        // already sent the request, so this call finds the loading flag set and only clears the
        // indicators.
        loadNews();

        return v;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws all rows each time the fragment resumes.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onCreateView reads this back to reselect the same tab.
        outState.putBoolean("TYPE", showingAll);

    }
}
