/*
 * One lazily built Retrofit instance serves every API interface: each request goes through an
 * OkHttp client carrying the header interceptor, and bodies are converted with Gson. With the
 * property unset, the base URL falls back to localhost on port 8080. Because it reads
 * HealthCareApp.context, instance must not be touched before the application's onCreate.
 */
package com.solnevik.core_lib.http

import com.solnevik.healthcare.HealthCareApp
import com.solnevik.healthcare.api.HeaderInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services. The server's base URL is the system property "healthcare.baseUrl".
 */
class HttpHelper private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HttpHelper() }
    }

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("healthcare.baseUrl", "http://localhost:8080/"))
        .client(OkHttpClient.Builder().addInterceptor(HeaderInterceptor.getInstance(HealthCareApp.context)).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> getApi(service: Class<T>): T? = retrofit.create(service)
}
