/*
 * Drives a registration form in which the user picks an occupation and a location by drilling down
 * division, district, township and ward, then submits a name and gender to the server. Each
 * location dialog's choice triggers an asynchronous lookup of the next level. The results are
 * written into paired lists: display names for the next dialog, and District objects whose ids
 * feed the next lookup. Choosing a higher level clears the next level's names and resets wardId.
 * Registration is sent only once a ward, an occupation and a name are present. On success the
 * returned token is stored and the main screen opens.
 */
package me.zalvivan.dan.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;

import gov.rrdmyanmar.dan.R;

import java.io.IOException;
import java.util.ArrayList;

import me.zalvivan.dan.api.NewsAPI;
import me.zalvivan.dan.mdetect.MMButtonView;
import me.zalvivan.dan.mdetect.MMEditText;
import me.zalvivan.dan.mdetect.MyanmarFontHelper;
import me.zalvivan.dan.models.District;
import me.zalvivan.dan.models.Districts;
import me.zalvivan.dan.models.User;
import me.zalvivan.dan.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * All state lives in fields, so the anonymous listeners and Retrofit callbacks created in onCreate
 * read and change the same lists and wardId.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * The position in this array decides the division id sent to the server: the id is the chosen
     * index plus one.
     */
    private String[] divisionNames = {"\u1027\u101b\u102c\u101d\u1010\u102e\u1010\u102d\u102f\u1004\u103a\u1038\u1012\u1031\u101e\u1000\u103c\u102e\u1038",
            "\u1015\u1032\u1001\u1030\u1038\u1010\u102d\u102f\u1004\u103a\u1038\u1012\u1031\u101e\u1000\u103c\u102e\u1038",
            "\u1001\u103b\u1004\u103a\u1038\u1015\u103c\u100a\u103a\u1014\u101a\u103a",
            "\u1000\u1001\u103b\u1004\u103a\u1015\u103c\u100a\u103a\u1014\u101a\u103a",
            "\u1000\u101a\u102c\u1038\u1015\u103c\u100a\u103a\u1014\u101a\u103a",
            "\u1000\u101b\u1004\u103a\u1015\u103c\u100a\u103a\u1014\u101a\u103a",
            "\u1019\u1000\u103d\u1031\u1038\u1010\u102d\u102f\u1004\u103a\u1038\u1012\u1031\u101e\u1000\u103c\u102e\u1038",
            "\u1019\u1014\u1039\u1010\u101c\u1031\u1038\u1010\u102d\u102f\u1004\u103a\u1038\u1012\u1031\u101e\u1000\u103c\u102e\u1038",
            "\u1019\u103d\u1014\u103a\u1015\u103c\u100a\u103a\u1014\u101a\u103a",
            "\u101b\u1001\u102d\u102f\u1004\u103a\u1015\u103c\u100a\u103a\u1014\u101a\u103a",
            "\u101b\u103e\u1019\u103a\u1038\u1015\u103c\u100a\u103a\u1014\u101a\u103a",
            "\u1005\u1005\u103a\u1000\u102d\u102f\u1004\u103a\u1038\u1010\u102d\u102f\u1004\u103a\u1038\u1012\u1031\u101e\u1000\u103c\u102e\u1038",
            "\u1010\u1014\u1004\u103a\u1039\u101e\u102c\u101b\u102e\u1010\u102d\u102f\u1004\u103a\u1038\u1012\u1031\u101e\u1000\u103c\u102e\u1038",
            "\u101b\u1014\u103a\u1000\u102f\u1014\u103a\u1010\u102d\u102f\u1004\u103a\u1038\u1012\u1031\u101e\u1000\u103c\u102e\u1038",
            "\u1014\u1031\u1015\u103c\u100a\u103a\u1010\u1031\u102c\u103a \u1015\u103c\u100a\u103a\u1011\u1031\u102c\u1004\u103a\u1005\u102f\u1014\u101a\u103a\u1019\u103c\u1031"};
    /**
     * Kept in stored form. Only the dialog receives a converted copy, and the chosen entry is read
     * back from this array by index.
     */
    private String[] workNames = {"\u1021\u1005\u102d\u102f\u1038\u101b \u101d\u1014\u103a\u1011\u1019\u103a\u1038",
            "\u101c\u101a\u103a\u101a\u102c \u1005\u102d\u102f\u1000\u103a\u1015\u103b\u102d\u102f\u1038\u101e\u1030",
            "\u1000\u103b\u1015\u1014\u103a\u1038 \u1021\u101c\u102f\u1015\u103a\u101c\u102f\u1015\u103a \u1000\u102d\u102f\u1004\u103a\u101e\u1030",
            "\u1000\u102d\u102f\u101a\u103a\u1015\u102d\u102f\u1004\u103a \u1005\u102e\u1038\u1015\u103d\u102c\u1038\u101b\u1031\u1038 \u101c\u102f\u1015\u103a\u1000\u102d\u102f\u1004\u103a\u101e\u1030",
            "\u1014\u102d\u102f\u1004\u103a\u1004\u1036\u1010\u1005\u103a\u1000\u102c NGO/CSO \u101d\u1014\u103a\u1011\u1019\u103a\u1038",
            "\u1000\u103b\u1031\u102c\u1004\u103a\u1038\u101e\u102c\u1038", "\u1021\u1001\u103c\u102c\u1038"};


    /**
     * Each names list runs parallel to the District list below it. A dialog position which indexes
     * both: the name for display, the object for its id.
     */
    private ArrayList<String> districtNames = new ArrayList<>();
    private ArrayList<String> townshipNames = new ArrayList<>();
    private ArrayList<String> wardNames = new ArrayList<>();
    /**
     * The server response replaces these lists wholesale, so they always hold the latest lookup
     * for their level.
     */
    private ArrayList<District> districts = new ArrayList<>();
    private ArrayList<District> townships = new ArrayList<>();
    private ArrayList<District> wards = new ArrayList<>();

    private MMButtonView registerButton, workButton, divisionButton, townshipButton, wardButton, districtButton;
    private TextView chooseDistrictLabel, chooseTownshipLabel, chooseWardLabel;

    private RadioButton maleRadio;
    private MMEditText fullNameEdit;

    /**
     * Starts empty and is filled by the OneSignal ids callback set up on register click; whatever
     * it holds when the request is built is what gets sent.
     */
    private String oneSignalId = new String();
    /**
     * Zero means no ward chosen. It is reset whenever a division, district or township is picked,
     * and registration is refused while it is zero.
     */
    private int wardId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        // Devices without Myanmar Unicode support get the names in display encoding
        if (!MyanmarFontHelper.isUnicodeSupported()) {
            // Converted once, before the adapter and dialogs read the array, so every later use
            // sees the display form.
            divisionNames = MyanmarFontHelper.toDisplayTexts(divisionNames);
        }

        divisionButton = findViewById(R.id.id_spinner_division);
        townshipButton = findViewById(R.id.id_spinner_township);
        districtButton = findViewById(R.id.id_spinner_district);
        workButton = findViewById(R.id.id_spinner_work);
        wardButton = findViewById(R.id.id_spinner_ward);

        chooseDistrictLabel = findViewById(R.id.choose_district);
        chooseTownshipLabel = findViewById(R.id.choose_township);
        chooseWardLabel = findViewById(R.id.choose_ward);

        fullNameEdit = findViewById(R.id.id_edt_full_reg);

        maleRadio = findViewById(R.id.id_radio_male);
        // The label is passed through toDisplayText unconditionally, without the Unicode check
        // used for divisionNames.
        maleRadio.setText(MyanmarFontHelper.toDisplayText(maleRadio.getText().toString()));
        registerButton = findViewById(R.id.id_btn_register);

        // Adapters for the division, work, district, township and ward lists
        ArrayAdapter divisionAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, divisionNames);
        ArrayAdapter workAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, workNames);
        final ArrayAdapter districtAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, districtNames);
        final ArrayAdapter townshipAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, townshipNames);
        final ArrayAdapter wardAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, wardNames);


        workButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows converted copies, but which indexes the original array, so
                // setMMText receives the stored form of the choice.
                new AlertDialog.Builder(RegisterActivity.this).setItems(MyanmarFontHelper.toDisplayTexts(workNames), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String workName = workNames[which];
                        workButton.setMMText(workName);
                    }
                }).setTitle("Choose Work").show();
            }

        });

        divisionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(RegisterActivity.this).setItems(divisionNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String divisionName = divisionNames[which];

                        // divisionNames was already converted in onCreate if needed, so the text
                        // can be set directly.
                        divisionButton.setText(divisionName);

                        // Old districts are dropped at once so the district dialog cannot offer
                        // them under the new division. wardId is zeroed so a ward from the
                        // previous area cannot be submitted.
                        districtNames.clear();
                        wardId = 0;

                        // Dialog positions start at 0 and the ids sent start at 1; picking the
                        // third entry (which = 2) requests districts for divisionId 3.
                        int divisionId = which + 1;

                        Log.e("id", "Division ID" + divisionId);


                        // A fresh Retrofit client is built for each request. The address comes
                        // from AppUtils.serverUrl, given this fixed default.
                        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppUtils.serverUrl(RegisterActivity.this, "https://203.0.113.10/api/"))
                                .addConverterFactory(GsonConverterFactory.create()).build();
                        NewsAPI newsAPI = retrofit.create(NewsAPI.class);

                        Call<Districts> call = newsAPI.getDistrict(divisionId);

                        // enqueue returns immediately; the callbacks run later, on the Android
                        // main thread, which is why they can touch views directly.
                        call.enqueue(new Callback<Districts>() {
                            @Override
                            public void onResponse(Call<Districts> call, Response<Districts> response) {
                                // An error status has no body: handled as a failed request.
                                if (response.body() == null) {
                                    onFailure(call, new IOException("HTTP " + response.code()));
                                    return;
                                }
                                Log.e("response ", "" + response.body().data.size());
                                    for (int i = 0; i < response.body().data.size(); i++) {
                                        String district;
                                        // Each name is converted on its own when the device lacks
                                        // Unicode support, so districtNames holds exactly what the
                                        // dialog will show.
                                        if (!MyanmarFontHelper.isUnicodeSupported()) {
                                             district = MyanmarFontHelper.toDisplayText(response.body().data.get(i).name);
                                        } else {
                                            district = response.body().data.get(i).name;
                                        }
                                        districtNames.add(district);
                                }
                                // The district controls are shown after any successful lookup,
                                // even one that returned no districts.
                                districtButton.setVisibility(View.VISIBLE);
                                chooseDistrictLabel.setVisibility(View.VISIBLE);
                                // With no districts, the township and ward names are also cleared.
                                // Otherwise those lists keep their contents until a district or
                                // township is picked.
                                if (response.body().data.size() == 0) {
                                    townshipNames.clear();
                                    wardNames.clear();
                                    wardAdapter.notifyDataSetChanged();
                                    townshipAdapter.notifyDataSetChanged();
                                }

                                // Replaced after the names are filled. Both lists follow the
                                // response order, so the indexes match for the district dialog.
                                districts = response.body().data;
                                districtAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(Call<Districts> call, Throwable t) {
                                // Also reached from onResponse when the body is null, so HTTP
                                // errors show the same message as network failures.
                                Log.e("failed", call.toString());
                                Toast.makeText(getApplicationContext(), "Connection failure! " +
                                        "Check your internet connection and try again.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }).setTitle("Choose Division").show();
            }


        });

        districtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Prepare a one-off dialog

                new AlertDialog.Builder(RegisterActivity.this).setItems(districtNames.toArray(new String[districtNames.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The name is taken from the District object and converted again, rather
                        // than read from districtNames; both give the same display text.
                        String districtName = districts.get(which).name;

                        if (!MyanmarFontHelper.isUnicodeSupported()) {

                            districtName  = MyanmarFontHelper.toDisplayText(districtName);
                        }

                        districtButton.setText(districtName);

                        // Clears the previous townships and resets the ward choice, so the ward
                        // dialog must be used again before registering.
                        townshipNames.clear();
                        wardId = 0;

                        // which came from a dialog built on districtNames; this check covers
                        // districts having been emptied in the meantime.
                        if (districts.size() != 0) {
                            int districtId = districts.get(which).id;

                            Log.e("id", "" + districtId);

                            Retrofit retrofit = new Retrofit.Builder().baseUrl(AppUtils.serverUrl(RegisterActivity.this, "https://203.0.113.10/api/"))
                                    .addConverterFactory(GsonConverterFactory.create()).build();
                            NewsAPI newsAPI = retrofit.create(NewsAPI.class);

                            Call<Districts> call = newsAPI.getTownship(districtId);

                            call.enqueue(new Callback<Districts>() {
                                @Override
                                public void onResponse(Call<Districts> call, Response<Districts> response) {
                                    if (response.body() == null) {
                                        onFailure(call, new IOException("HTTP " + response.code()));
                                        return;
                                    }
                                    Log.e("get ID", response.body().status);
                                    Log.e("get size", "" + response.body().data.size());
                                    // townships is assigned and the township controls are made
                                    // visible inside the loop. They therefore change only when at
                                    // least one township arrives.
                                    for (int i = 0; i < response.body().data.size(); i++) {
                                        Log.e("township", response.body().data.get(i).name);
                                        String township;
                                        if (!MyanmarFontHelper.isUnicodeSupported()) {
                                            township = MyanmarFontHelper.toDisplayText(response.body().data.get(i).name);
                                        } else {
                                            township = response.body().data.get(i).name;
                                        }

                                            townshipNames.add(township);
                                        townships = response.body().data;

                                        townshipButton.setVisibility(View.VISIBLE);
                                        chooseTownshipLabel.setVisibility(View.VISIBLE);
                                    }
                                    // Notified whether or not anything arrived, since
                                    // townshipNames was cleared before the request.
                                    townshipAdapter.notifyDataSetChanged();


                                }

                                @Override
                                public void onFailure(Call<Districts> call, Throwable t) {
                                    Toast.makeText(getApplicationContext(), "Connection failure! " +
                                            "Check your internet connection and try again.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).setTitle("Choose District").show();
            }
        });

        townshipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(RegisterActivity.this).setItems(townshipNames.toArray(new String[townshipNames.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same pattern as the district dialog: the id and raw name come from
                        // townships at the chosen index, and the name is converted for display.
                        String townshipName = townships.get(which).name;
                        if (!MyanmarFontHelper.isUnicodeSupported()) {

                            townshipName  = MyanmarFontHelper.toDisplayText(townshipName);
                        }
                        townshipButton.setText(townshipName);

                        // Picking a township invalidates any ward chosen earlier, so both the
                        // names and wardId are reset here.
                        wardNames.clear();
                        wardId = 0;

                        if (townships.size() != 0) {

                            int townshipId = townships.get(which).id;

                            Log.e("id", "" + townshipId);

                            // Like the other lookups, this one builds its own client and delivers
                            // its result to callbacks that fill the ward lists.
                            Retrofit retrofit = new Retrofit.Builder().baseUrl(AppUtils.serverUrl(RegisterActivity.this, "https://203.0.113.10/api/"))
                                    .addConverterFactory(GsonConverterFactory.create()).build();
                            NewsAPI newsAPI = retrofit.create(NewsAPI.class);

                            Call<Districts> call = newsAPI.getWard(townshipId);

                            call.enqueue(new Callback<Districts>() {
                                @Override
                                public void onResponse(Call<Districts> call, Response<Districts> response) {
                                    if (response.body() == null) {
                                        onFailure(call, new IOException("HTTP " + response.code()));
                                        return;
                                    }
                                    Log.e("get ID", response.body().status);
                                    Log.e("get size", "" + response.body().data.size());
                                    for (int i = 0; i < response.body().data.size(); i++) {
                                        Log.e("township", response.body().data.get(i).name);
                                        // Ward names are always passed through toDisplayText, with
                                        // no isUnicodeSupported check as at the other levels.
                                        String ward = response.body().data.get(i).name;
                                        ward = MyanmarFontHelper.toDisplayText(ward);
                                        wardNames.add(ward);
                                        wards = response.body().data;
                                    }

                                    Log.e("reach", "fucking township");
                                    wardAdapter.notifyDataSetChanged();
                                    // Unlike townships, the ward controls are shown after every
                                    // successful response, including an empty one.
                                    wardButton.setVisibility(View.VISIBLE);
                                    chooseWardLabel.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onFailure(Call<Districts> call, Throwable t) {
                                    Toast.makeText(getApplicationContext(), "Connection failure! " +
                                            "Check your internet connection and try again.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                    }
                }).setTitle("Choose Township").show();
            }
        });

        wardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(RegisterActivity.this).setItems(wardNames.toArray(new String[wardNames.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The label comes from wardNames and the id from wards at the same
                        // position. This is the only place a selection sets wardId.
                        String wardName = wardNames.get(which);
                        wardButton.setText(wardName);
                        wardId = wards.get(which).id;
                    }

                }).setTitle("Choose Ward").show();
            }
        });


        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String fullName = fullNameEdit.getMMText().toString();
                // 1 when the male option is checked, 0 in every other case, including when no
                // option is checked.
                int gender;
                if (maleRadio.isChecked()) {
                    gender = 1;
                } else {
                    gender = 0;
                }

                // The occupation is whatever text the work button holds; "Choose One" below is
                // treated as no choice made.
                String occupation = workButton.getMMText().toString();

                Log.e("gen", "" + gender);
                Log.e("occ", occupation);
                Log.e("oneSignal", oneSignalId);
                Log.e("ward", "" + wardId);

                // Registers a callback that stores the OneSignal player id in oneSignalId, the
                // field passed to the register call.
                OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                    @Override
                    public void idsAvailable(String playerId, String registrationId) {
                        oneSignalId = playerId;
                    }
                });

                // Sent as 1 when the device supports Unicode and 0 otherwise.
                int unicodeFlag = 0;
                if (MyanmarFontHelper.isUnicodeSupported()) {
                    unicodeFlag = 1;
                }

                // Messages are appended in order and any non-empty result blocks the request. With
                // no ward, an occupation chosen and an empty name, the toast reads "Choose
                // Location\n FullName is Required."
                String error = new String();

                if (wardId == 0) {
                    error += "Choose Location";
                }

                if (occupation.equals("Choose One")) {
                    error += "Choose occupation";
                }

                if (AppUtils.isNullOrEmpty(fullName)) {
                    error += "\n FullName is Required.";
                }

                if (!AppUtils.isNullOrEmpty(error)) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                } else {
                    // Reached only when every check passed, so wardId is a selected ward and
                    // fullName is non-empty.
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(AppUtils.serverUrl(RegisterActivity.this, "https://203.0.113.10/api/"))
                            .addConverterFactory(GsonConverterFactory.create()).build();
                    NewsAPI newsAPI = retrofit.create(NewsAPI.class);

                    // Sends the name, gender flag, occupation text, ward id, OneSignal id and
                    // Unicode flag in one call.
                    Call<User> call = newsAPI.register(fullName, gender, occupation, wardId, oneSignalId, unicodeFlag);

                    call.enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                            if (response.body() == null) {
                                onFailure(call, new IOException("HTTP " + response.code()));
                                return;
                            }
                            Log.e("get ID", response.body().status);
                            // The status is compared as the string "200", separately from the HTTP
                            // status code.
                            if (response.body().status.equals("200")) {
                                Toast.makeText(getApplicationContext(), "Successfully Register", Toast.LENGTH_LONG).show();
                                String token = response.body().token;

                                // The token is stored under "token" in the default preferences,
                                // the same key Splash reads to skip registration.
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);
                                SharedPreferences.Editor editor = preferences.edit();

                                editor.putString("token", token);

                                editor.apply();

                                // finish removes this screen, so pressing back from the main
                                // screen does not return to the form.
                                startActivity(new Intent(getBaseContext(), MainActivity.class));
                                finish();

                            } else {
                                // Any other status shows the server's own message and leaves the
                                // form as it is.
                                Toast.makeText(getApplicationContext(), response.body().message, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                            // Network errors and null bodies both end here, and the user may press
                            // register again.
                            Toast.makeText(getApplicationContext(), "Connection failure! " +
                                    "Check your internet connection and try again.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

    }
}
