/*
 * Retrofit API with one GET call that sends a reqParam query value and yields a Call for a String
 * body.
 */
package com.pelbelio

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface InfoService {
    @GET("app/ext/myOtpAppInfo_V2.jsp")
    fun fetchAppInfo(
        @Query("reqParam") uncertparamindx: String,
    ): Call<String>
}
