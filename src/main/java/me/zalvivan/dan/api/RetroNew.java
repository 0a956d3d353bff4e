/*
 * Gson shape of a single-post response, whose post reuses RetroNews.News.
 */
package me.zalvivan.dan.api;

public class RetroNew {
    public RetroNews.News post;
}
