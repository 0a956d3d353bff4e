/*
 * Stores small lists in the default SharedPreferences as strings. Integers are kept as
 * comma-separated text, and news items as a JSON array whose elements are JSON strings produced by
 * Gson. Every method swallows exceptions, so reads yield an empty or partial list and failed
 * writes silently do nothing.
 */
package me.zalvivan.dan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.zalvivan.dan.api.RetroNews;

import org.json.JSONArray;

public class SharedPrefsHelper {
    public static ArrayList<Integer> getIntList(Context context, String key) {
        ArrayList<Integer> list = new ArrayList<>();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String values = prefs.getString(key, null);
            if (values != null) {
                String[] items = values.split(",");
                for (String item : items) {
                    // Parsing stops at the first bad item but keeps the items before it, so stored
                    // "4,x,6" returns [4].
                    list.add(Integer.parseInt(item));
                }
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    public static void appendInt(Context context, String key, int value) {
        try {
            ArrayList<Integer> list = getIntList(context, key);
            list.add(value);
            String str = "";
            for (int i : list) {
                str += i + ",";
            }
            // The list always holds at least the new value, so str is never empty here. For
            // example, [3, 7] plus 9 builds "3,7,9," and the trim leaves "3,7,9".
            str = str.substring(0, str.length() - 1);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            prefs.edit().putString(key, str).apply();
        } catch (Exception ignored) {
        }
    }

    public static void saveNewsList(Context context, List<RetroNews.News> newsList, String key) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (RetroNews.News news : newsList) {
                String jsonNews = new Gson().toJson(news, RetroNews.News.class);
                // Each element is a JSON string rather than a nested object, which is why
                // loadNewsList reads elements with getString before handing them to Gson.
                jsonArray.put(jsonNews);
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            prefs.edit().putString(key, jsonArray.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    public static List<RetroNews.News> loadNewsList(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String json = prefs.getString(key, "");
        List<RetroNews.News> newsList = new ArrayList<>();
        try {
            // If the stored text is not a JSON array, the catch returns an empty list. A bad
            // element ends the loop but keeps the items already read.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonNews = jsonArray.getString(i);
                RetroNews.News news = new Gson().fromJson(jsonNews, RetroNews.News.class);
                newsList.add(news);
            }
        } catch (Exception ignored) {
        }
        return newsList;
    }
}
