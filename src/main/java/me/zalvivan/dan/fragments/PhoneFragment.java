/*
 * Shows a list of phone numbers from PhoneAdapter, dials a tapped entry and keeps one favourite
 * contact picked from the address book. An entry may hold several comma-separated numbers, and a
 * dialog then lets the user choose one. The favourite is stored as Phone JSON under the fav key of
 * the default SharedPreferences. The favourite button either clears it or starts the contact
 * picker, onActivityResult writes the picked contact, and both paths call phoneAdapter.reload.
 * onResume sets the button label from whether a favourite is stored.
 */
package me.zalvivan.dan.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;

import gov.rrdmyanmar.dan.R;

import me.zalvivan.dan.adapter.PhoneAdapter;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;
import me.zalvivan.dan.models.Phone;

public class PhoneFragment extends Fragment {

    private PhoneAdapter phoneAdapter;

    /**
     * Set in onCreate; its fav entry is blank whenever no favourite is chosen.
     */
    private SharedPreferences prefs;
    private Button favoriteButton;

    public static PhoneFragment newInstance() {

        return new PhoneFragment();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as a cancelled pick, is only logged and leaves the stored
        // favourite as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 101 is the request code the favourite button uses for its contact pick.
                case 101:
                    try {
                        Uri contactData = data.getData();
                        // The picker was opened on phone-data rows, so the picked row carries both
                        // the number and the display-name columns.
                        Cursor c = getContext().getContentResolver().query(contactData, null, null, null, null);
                        c.moveToFirst();
                        int phoneColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String number = c.getString(phoneColumn);
                        String name = c.getString(nameColumn);
                        c.close();
                        prefs.edit().putString("fav", new Gson().toJson(new Phone(number, name), Phone.class)).apply();
                    } catch (Exception e) {
                        // Any failure here, such as missing result data, leaves the favourite
                        // unchanged; the adapter is reloaded either way.
                        e.printStackTrace();
                    }
                    phoneAdapter.reload();
                    break;
            }
        } else {
            Log.e("Failed", "Not able to pick contact");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(MyanmarFontHelper.toDisplayText("အရေးပေါ်ဖုန်းနံပါတ်များ"));
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_phone, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        phoneAdapter = new PhoneAdapter(getContext(), new PhoneAdapter.OnPhoneClickListener() {
            @Override
            public void onPhoneClick(final String phone) {

                // For example, "111,222" gives two entries and a choice dialog, while a string
                // without commas dials directly.
                final String[] numbers = phone.trim().split(",");

                if (numbers.length == 1) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the
                    // resolveActivity check skips the start when no app can handle it, where
                    // startActivity would otherwise throw.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + numbers[0]));
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(intent);
                    }

                } else {
                    new AlertDialog.Builder(getContext())
                            .setItems(numbers, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    // which is the tapped row's position, so it indexes the same
                                    // numbers array the dialog was built from.
                                    intent.setData(Uri.parse("tel:" + numbers[which]));
                                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                                        startActivity(intent);
                                    }
                                }
                            })
                            .show();
                }
            }
        });

        recyclerView.setAdapter(phoneAdapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        favoriteButton = v.findViewById(R.id.btn_fav);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-blank fav means a favourite is set, so this press removes it; otherwise it
                // starts picking one.
                boolean hasFavorite = !prefs.getString("fav", "").isEmpty();
                if (hasFavorite) {
                    favoriteButton.setText("Add Favourite");
                    prefs.edit().putString("fav", "").apply();
                    phoneAdapter.reload();
                } else {
                    // The label changes before the pick returns; onResume sets it again from prefs
                    // afterward, so a cancelled pick shows Add Favourite again.
                    favoriteButton.setText("Remove Favourite");
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(i, 101);
                }
            }
        });


        return v;
    }

    @Override
    public void onResume() {

        // The label is worked out again from prefs on every resume, including the return from the
        // contact picker.
        boolean hasFavorite = !prefs.getString("fav", "").isEmpty();
        if (hasFavorite)
            favoriteButton.setText("Remove Favourite");
        else
            favoriteButton.setText("Add Favourite");

        super.onResume();
    }
}
