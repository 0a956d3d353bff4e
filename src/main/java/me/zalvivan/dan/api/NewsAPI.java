/*
 * Declares the Retrofit endpoints the app calls. Paged category posts parse into RetroNews and
 * single posts into RetroNew. Registration returns a User. District, township and ward lookups by
 * id all parse into Districts.
 */
package me.zalvivan.dan.api;

import me.zalvivan.dan.models.Districts;
import me.zalvivan.dan.models.User;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NewsAPI {

    @GET("/?json=get_category_posts")
    Call<RetroNews> load(@Query("id") int id, @Query("page") int pages);

    @GET("/?json=get_post")
    Call<RetroNew> getPost(@Query("id") int id);

    /**
     * Unlike the two post queries, these paths have no leading slash, so Retrofit resolves them
     * against the base URL's path.
     */
    @GET("register")
    Call<User> register(@Query("name") String name, @Query("gender") int gender, @Query("occupation") String occupation,
                        @Query("ward_id") int wardId, @Query("onesignal") String oneSignal, @Query("isUnicode") int isUnicode);


    @GET("district")
    Call<Districts> getDistrict(@Query("id") int id);

    @GET("township")
    Call<Districts> getTownship(@Query("id") int id);

    @GET("ward")
    Call<Districts> getWard(@Query("id") int id);
}
