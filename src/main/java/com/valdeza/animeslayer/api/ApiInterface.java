/*
 * Declares the Retrofit endpoints, each a path relative to the client's base URL, with arguments
 * sent as query parameters. The two list calls are parsed by Gson into model lists; the others
 * return the raw body for the caller to read and close.
 */
package com.valdeza.animeslayer.api;

import com.valdeza.animeslayer.data.Animelist;
import com.valdeza.animeslayer.data.Lasteps;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {
    /**
     * GetAnimelist and GetLasteps call the same script and differ only in the element type Gson
     * parses into, so the fu value passed must yield JSON of that shape.
     */
    @GET("NewGet.php")
    Call<List<Animelist>> GetAnimelist(@Query("fu") int type);
    @GET("GetNews_LM.php")
    Call<ResponseBody> GetNews(@Query("s") int start, @Query("e") int end);
    @GET("NewGet.php")
    Call<List<Lasteps>> GetLasteps(@Query("fu") int type);
    @GET("get_Schedule.php")
    Call<ResponseBody> GetSchedule();
    @GET("season.php")
    Call<ResponseBody> GetSeason();
    @GET("getStory.php")
    Call<ResponseBody> GetStory(@Query("id") int id);
}
