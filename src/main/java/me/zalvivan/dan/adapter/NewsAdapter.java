/*
 * Feeds a news list that switches between two sources and marks read items. readIds is loaded from
 * the "read" int list in SharedPrefsHelper at construction. Each bind greys a row whose id is in
 * it and stores the News object as the row's tag. A tap records the id as read, reloads readIds
 * from storage, then hands the item to the listener.
 */
package me.zalvivan.dan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gov.rrdmyanmar.dan.R;

import java.util.ArrayList;
import java.util.List;

import me.zalvivan.dan.api.RetroNews;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;
import me.zalvivan.dan.utils.SharedPrefsHelper;

/**
 * Shows either allNews or importantNews, depending on showingAll, and greys items whose id is
 * in readIds. Both lists are kept as passed in, so the caller's later changes show up on the next
 * rebind.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    private List<RetroNews.News> allNews;
    private List<RetroNews.News> importantNews;
    private OnNewsClickListener clickListener;
    private ArrayList<Integer> readIds;
    /**
     * Starts false, so a new adapter shows importantNews until setShowingAll(true).
     */
    private boolean showingAll = false;
    private Context context;

    public NewsAdapter(Context context, List<RetroNews.News> allNews, List<RetroNews.News> importantNews, OnNewsClickListener clickListener) {
        this.context = context;
        this.allNews = allNews;
        this.importantNews = importantNews;
        this.clickListener = clickListener;
        // Loaded once here; after that only a tap reloads it.
        this.readIds = SharedPrefsHelper.getIntList(context, "read");
    }

    @Override
    public int getItemCount() {
        // Must agree with the list onBindViewHolder reads from; both follow showingAll.
        return showingAll ? allNews.size() : importantNews.size();
    }

    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news, parent, false);
        return new NewsViewHolder(v);
    }

    public void onBindViewHolder(NewsViewHolder holder, int position) {
        RetroNews.News news = showingAll ? allNews.get(position) : importantNews.get(position);
        holder.titleText.setText(MyanmarFontHelper.toDisplayText(news.title_plain));
        holder.dateText.setText(news.date);
        // Read rows get light grey; unread rows get an explicit transparent background so a reused
        // view loses any grey from an earlier item.
        holder.background.setBackgroundColor(readIds.contains(news.id) ? Color.parseColor("#E0E0E0") : Color.TRANSPARENT);
        // The click handler finds its item through this tag, so it always reflects this view's
        // last bind.
        holder.itemView.setTag(news);
    }

    public void setShowingAll(boolean showingAll) {
        this.showingAll = showingAll;
        // Full rebind because the whole list swaps source.
        notifyDataSetChanged();
    }

    public interface OnNewsClickListener {
        void onNewsClick(RetroNews.News news);
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView dateText;
        View background;

        public NewsViewHolder(final View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            dateText = itemView.findViewById(R.id.tv_date);
            background = itemView.findViewById(R.id.background);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RetroNews.News news = (RetroNews.News) itemView.getTag();

                    List<Integer> readList = SharedPrefsHelper.getIntList(context, "read");
                    // Checked against storage rather than readIds, so an id is not appended twice.
                    if (!readList.contains(news.id)) {
                        SharedPrefsHelper.appendInt(context, "read", news.id);
                    }
                    // The row is not rebound here, so its grey appears only at its next bind.
                    readIds = SharedPrefsHelper.getIntList(context, "read");
                    clickListener.onNewsClick(news);
                }
            });

        }
    }
}
