package com.valvirix.sactin.Api

import android.content.Context
import androidx.core.content.ContextCompat
import com.valvirix.sactin.BuildConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class APIClient {

    // Callbacks run on the main thread, where the screens touch their views.
    fun getClient(context: Context): Retrofit? = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .build()

    companion object {
        /** The portal's address; the system property sactin.base_url points it elsewhere. */
        val BASE_URL: String
            get() = System.getProperty("sactin.base_url") ?: BuildConfig.BASE_URL

        // The one shared client; getInstance never returns null here, despite its nullable type.
        private val instance = APIClient()

        fun getInstance(): APIClient? = instance
    }
}
