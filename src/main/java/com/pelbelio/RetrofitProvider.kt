/*
 * Builds a new Retrofit instance on each call, using ApiClient's base URL and the scalars
 * converter so request and response bodies are plain strings.
 */
package com.pelbelio

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitProvider : () -> Retrofit {
    override fun invoke(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(ApiClient.baseUrlOf(ApiClient))
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
    }
}
