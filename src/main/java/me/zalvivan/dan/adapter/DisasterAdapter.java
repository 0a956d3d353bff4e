/*
 * Shows a fixed set of nine entries. Each position pairs an icon from iconIds with a label from
 * disasterNames, converted once in the constructor by MyanmarFontHelper.toDisplayTexts. Binding
 * loads the icon through Glide cropped to a circle, and a tap reports only the position, which the
 * listener must map back itself.
 */
package me.zalvivan.dan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import gov.rrdmyanmar.dan.R;

import me.zalvivan.dan.mdetect.MyanmarFontHelper;

public class DisasterAdapter extends RecyclerView.Adapter<DisasterAdapter.DisasterViewHolder> {
    /**
     * Indexed by adapter position alongside disasterNames, so both arrays must keep the same
     * order.
     */
    private static final int[] iconIds = new int[]{
            R.drawable.flood
            , R.drawable.storm
            , R.drawable.fire
            , R.drawable.thunder
            , R.drawable.draught
            , R.drawable.tsunami
            , R.drawable.earthquake
            , R.drawable.landslide
            , R.drawable.wind
    };

    /**
     * Public and static, so its order is what a clicked position refers to, and its length sets
     * the item count.
     */
    public static final String[] disasterNames = new String[]{
      "\u101b\u1031\u1018\u1031\u1038"
      , "\u1019\u102f\u1014\u103a\u1010\u102d\u102f\u1004\u103a\u1038"
      , "\u1019\u102e\u1038\u1018\u1031\u1038"
      , "\u1019\u102d\u102f\u1038\u1000\u103c\u102d\u102f\u1038 \u1021\u1014\u1039\u1010\u101b\u102c\u101a\u103a"
      , "\u1019\u102d\u102f\u1038\u1001\u1031\u102b\u1004\u103a\u101b\u1031\u101b\u103e\u102c\u1038\u1018\u1031\u1038"
      , "\u1006\u1030\u1014\u102c\u1019\u102e\u1018\u1031\u1038"
      , "\u1004\u101c\u103b\u1004\u103a\u1018\u1031\u1038"
      , "\u1019\u103c\u1031\u1015\u103c\u102d\u102f\u1018\u1031\u1038"
      , "\u101c\u1031\u1015\u103c\u1004\u103a\u1038\u1018\u1031\u1038"
    };

    /**
     * Starts as the raw names and is replaced in the constructor by the converted copy used for
     * display.
     */
    private String[] localizedNames = disasterNames;


    private OnDisasterClickListener clickListener;

    public DisasterAdapter(OnDisasterClickListener clickListener) {
        this.clickListener = clickListener;
        localizedNames = MyanmarFontHelper.toDisplayTexts(disasterNames);
    }

    @Override
    public int getItemCount() {
        // Count follows disasterNames, so iconIds must be at least as long or binding throws
        // ArrayIndexOutOfBoundsException.
        return disasterNames.length;
    }

    public DisasterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_disaster, parent, false);
        return new DisasterViewHolder(v);
    }

    public void onBindViewHolder(DisasterViewHolder holder, int position) {
        Glide.with(holder.icon.getContext())
                .load(iconIds[position])
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.icon);
        holder.label.setText(localizedNames[position]);
    }

    public interface OnDisasterClickListener {
        void onDisasterClick(int position);
    }

    public class DisasterViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label;

        public DisasterViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.iv);
            this.label = itemView.findViewById(R.id.tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter
                    // has pending updates, and that value is passed on as is.
                    clickListener.onDisasterClick(DisasterViewHolder.this.getAdapterPosition());
                }
            });

        }
    }
}
