package com.ralnevel.personeros.data.api

import com.ralnevel.personeros.utils.Constants

import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
    /**
     * The interceptor reads this on every request. While it is null, no Authorization header is
     * sent.
     */
    private var authToken: String? = null

    private val authInterceptor =
        Interceptor { chain ->
            val originalRequest = chain.request()

            // The token replaces any Authorization header already on the request. Accept and
            // Content-Type defaults apply only when the caller set none.
            val requestWithAuth =
                originalRequest.newBuilder().apply {
                    // Agregar token de autenticación si existe
                    authToken?.let { token ->
                        header("Authorization", "Bearer $token")
                    }

                    // Headers comunes para JSON
                    if (originalRequest.header("Accept") == null) {
                        header("Accept", "application/json")
                    }
                    // The Content-Type default is added only to requests that have no body.
                    if (originalRequest.header("Content-Type") == null &&
                        originalRequest.body == null
                    ) {
                        header("Content-Type", "application/json")
                    }
                }.build()

            chain.proceed(requestWithAuth)
        }

    // Logging interceptor
    private val loggingInterceptor =
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
            // BODY level also logs headers, so the bearer token is masked here.
            redactHeader("Authorization")
        }

    // Certificate pinning para el VPS
    private const val VPS_HOSTNAME = "203.0.113.10"
    /**
     * Connections to VPS_HOSTNAME succeed only if a certificate in the chain matches this SHA-256
     * pin.
     */
    private val vpsCertificatePinner by lazy {
        CertificatePinner
            .Builder()
            .add(
                VPS_HOSTNAME,
                "sha256/KLX5CxP6Wi+CThXzZWmcfV7KmZXOtYLWygHPM43H8O0=",
            ).build()
    }

    // HostnameVerifier que:
    // - Si el hostname es el VPS: lo acepta y deja la verificación al certificate pinning
    // - Para cualquier otro hostname: usa la validación por defecto de Android
    private val vpsHostnameVerifier = HostnameVerifier { hostname, session ->
        if (!hostname.equals(VPS_HOSTNAME, ignoreCase = true)) {
            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        } else {
            true
        }
    }

    // Configurar OkHttpClient
    private val okHttpClient by lazy {
        // Interceptors run in the order they are added, so the logger sees the headers the auth
        // interceptor set.
        OkHttpClient
            .Builder()
            .hostnameVerifier(vpsHostnameVerifier)
            .certificatePinner(vpsCertificatePinner)
            .addInterceptor(authInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(Constants.CONNECTION_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(Constants.READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(Constants.WRITE_TIMEOUT, TimeUnit.SECONDS)
            .build()
    }

    // Configurar Retrofit
    private val retrofit by lazy {
        Retrofit
            .Builder()
            // The JVM system property personeros.baseUrl points runs and tests at another backend.
            .baseUrl(System.getProperty("personeros.baseUrl") ?: "https://servidor.example/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    // Exponer API service
    val api: ApiService by lazy {
        // First access to api builds Retrofit and then the OkHttp client, because each is lazy.
        retrofit.create(ApiService::class.java)
    }

    // Método para actualizar el token de autenticación
    fun setAuthToken(token: String?) {
        // Takes effect from the next request. Passing null stops sending the header.
        authToken = token
    }

}
