/*
 * Builds a phone directory. An optional favorite, stored as JSON under "fav" in the default shared
 * preferences, goes first, followed by eleven built-in entries pairing phoneNumbers with
 * phoneNames by index. Names are converted once per adapter by MyanmarFontHelper.toDisplayTexts.
 * reload rebuilds the list the same way after the favorite changes, and a tap hands the shown
 * number string to the listener.
 */
package me.zalvivan.dan.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import gov.rrdmyanmar.dan.R;

import java.util.ArrayList;

import me.zalvivan.dan.mdetect.MyanmarFontHelper;
import me.zalvivan.dan.models.Phone;

public class PhoneAdapter extends RecyclerView.Adapter<PhoneAdapter.PhoneViewHolder> {
    /**
     * Parallel to phoneNames by index; the build loops run over phoneNames.length, so this array
     * must be at least as long.
     */
    private static final String[] phoneNumbers = new String[]{
            "199"
            , "191"
            , "192"
            , "100"
            , "0673404666"
            , "0673404777"
            , "1876"
            , "098636603"
            , "0673404222"
            , "0673404222"
            , "0673404999"
    };
    /**
     * An instance field because the constructor replaces it with its converted form; reload reuses
     * that converted array without converting again.
     */
    private String[] phoneNames = new String[]{
            "\u101b\u1032\u1005\u1001\u1014\u103a\u1038"
            , "\u1019\u102e\u1038\u101e\u1010\u103a"
            , "\u101c\u1030\u1014\u102c\u1010\u1004\u103a\u101a\u102c\u1009\u103a"
            , "\u1016\u102f\u1014\u103a\u1038\u1014\u1036\u1015\u102b\u1010\u103a \u1005\u102f\u1036\u1005\u1019\u103a\u1038\u101b\u1014\u103a"
            , "\u1000\u101a\u103a\u1006\u101a\u103a\u101b\u1031\u1038\u100c\u102c\u1014 (hot line)"
            , "\u1000\u101a\u103a\u1006\u101a\u103a\u101b\u1031\u1038\u100c\u102c\u1014 (hot line)"
            , "\u1019\u102d\u102f\u1038\u1007\u101c"
            , "\u1019\u103c\u1014\u103a\u1019\u102c\u1014\u102d\u102f\u1004\u103a\u1004\u1036 \u1000\u103c\u1000\u103a\u1001\u103c\u1031\u1014\u102e\u1021\u101e\u1004\u103a\u1038"
            , "\u1015\u103c\u100a\u103a\u101e\u1030\u1037\u1006\u1000\u103a\u1006\u1036\u101b\u1031\u1038\u100c\u102c\u1014 (\u101c\u1030\u1019\u103e\u102f\u101d\u1014\u103a\u1011\u1019\u103a\u1038)"
            , "\u101c\u1030\u1019\u103e\u102f\u101d\u1014\u103a\u1011\u1019\u103a\u1038\u1026\u1038\u1005\u102e\u1038\u100c\u102c\u1014 (hotline)"
            , "\u101c\u1030\u1019\u103e\u102f\u101d\u1014\u103a\u1011\u1019\u103a\u1038\u1026\u1038\u1005\u102e\u1038\u100c\u102c\u1014 (hotline)"
    };

    private OnPhoneClickListener clickListener;
    /**
     * Position 0 holds the favorite when one is stored and the built-in entries shift down by one,
     * giving 12 rows instead of 11.
     */
    private ArrayList<Phone> phones = new ArrayList<>();
    private Context context;
    /**
     * An empty string means no favorite; a missing key also yields an empty string.
     */
    private String favoritesJson = "";

    public PhoneAdapter(Context context, OnPhoneClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        phoneNames = MyanmarFontHelper.toDisplayTexts(phoneNames);
        favoritesJson = PreferenceManager.getDefaultSharedPreferences(context).getString("fav", "");
        if (!favoritesJson.isEmpty()) {
            // Gson maps the JSON onto a Phone; a malformed value throws JsonSyntaxException out of
            // the constructor.
            phones.add(new Gson().fromJson(favoritesJson, Phone.class));
        }
        for (int i = 0; i < phoneNames.length; i++) {
            phones.add(new Phone(phoneNumbers[i], phoneNames[i]));
        }
    }

    @Override
    public int getItemCount() {
        return phones.size();
    }

    public PhoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_phone, parent, false);
        return new PhoneViewHolder(v);
    }

    public void onBindViewHolder(PhoneViewHolder holder, int position) {
        holder.nameText.setText(phones.get(position).getName());
        holder.numberText.setText(phones.get(position).getNumber());
    }


    public interface OnPhoneClickListener {
        void onPhoneClick(String phone);
    }

    /**
     * Call after "fav" changes: clears and rebuilds the list from storage in the constructor's
     * order, then rebinds every row.
     */
    public void reload() {
        phones.clear();
        favoritesJson = PreferenceManager.getDefaultSharedPreferences(context).getString("fav", "");
        if (!favoritesJson.isEmpty()) {
            phones.add(new Gson().fromJson(favoritesJson, Phone.class));
        }
        for (int i = 0; i < phoneNames.length; i++) {
            phones.add(new Phone(phoneNumbers[i], phoneNames[i]));
        }
        notifyDataSetChanged();
    }

    class PhoneViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView numberText;

        PhoneViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            numberText = itemView.findViewById(R.id.tv_number);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the number as shown in the row, so for the favorite it is whatever
                    // number its stored JSON held.
                    clickListener.onPhoneClick(numberText.getText().toString());
                }
            });
        }
    }
}
