package com.pelbelio

import retrofit2.Retrofit

/** The Retrofit client of InfoService, made on first use for the server's (hidden) address. */
object ApiClient {
    private val baseUrl = AppConfig.BASE_URL

    /**
     * Built on first access; every later read returns that same instance.
     */
    val retrofit: Retrofit by lazy(RetrofitProvider)

    fun baseUrlOf(client: ApiClient): String = client.baseUrl
}
