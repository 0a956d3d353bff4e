/*
 * Lists sound file names, each with a play or pause marker. The caller's list is kept, not copied,
 * and selectedPosition marks the one row showing pause. A tap reports the tapped position along
 * with the selection at that moment; the adapter does not move its selection itself, so the caller
 * must call setSelectedPosition to move the marker.
 */
package me.zalvivan.dan.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gov.rrdmyanmar.dan.R;

import java.util.ArrayList;

import me.zalvivan.dan.mdetect.FontConverter;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;

public class Mp3ListAdapter extends RecyclerView.Adapter<Mp3ListAdapter.Mp3ViewHolder> {
    /**
     * Always replaced by the caller's list in the constructor.
     */
    private ArrayList<String> mp3Names = new ArrayList<>();
    private Context context;
    private OnMp3ClickListener clickListener;
    private int selectedPosition;


    public Mp3ListAdapter(Context context, ArrayList<String> mp3List, OnMp3ClickListener clickListener, int selectedPosition) {
        this.context = context;
        this.mp3Names = mp3List;
        this.clickListener = clickListener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return mp3Names.size();
    }

    public Mp3ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_ddetail_voice, parent, false);
        return new Mp3ViewHolder(v);
    }

    public void onBindViewHolder(Mp3ViewHolder holder, int position) {
        // Only a trailing ".mp3" is stripped, e.g. "rain.mp3" becomes "rain" while "mp3.txt"
        // stays. When isUnicodeSupported is true the name first goes through
        // FontConverter.fromDisplay.
        String text = MyanmarFontHelper.isUnicodeSupported()
                ? FontConverter.fromDisplay(mp3Names.get(position)).replaceAll("\\.mp3$", "")
                : mp3Names.get(position).replaceAll("\\.mp3$", "");

        holder.nameText.setText(text);

        // The marker goes in the end (right) slot: pause on the selected row, play on every other.
        holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0
                , 0
                , selectedPosition == position ? R.drawable.pause : R.drawable.play
                , 0);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every row, since both the old and the new selected row need their marker
        // redrawn.
        notifyDataSetChanged();
    }

    public interface OnMp3ClickListener {
        void onMp3Click(int position, int lastClicked);
    }

    public class Mp3ViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        CardView card;

        public Mp3ViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.id_txt_mp3_name);
            this.card = itemView.findViewById(R.id.id_card_mp3);
            this.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onMp3Click(Mp3ViewHolder.this.getAdapterPosition(), selectedPosition);
                }
            });
        }

    }
}
