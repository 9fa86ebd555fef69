/*
 * Declares the portal's newsletter endpoints as Retrofit calls: a paged list read by GET with the
 * page number as a query parameter, and form-encoded POSTs to publish, delete and create. Gson
 * turns each JSON reply into the nested Model classes, matching keys to field names.
 */
package com.valvirix.sactin.Api

import com.valvirix.sactin.newsletter.NewsLettersModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface APIInterface {

    @GET("api/newsletter")
    fun getNewsLetter(@Query("page") page: Int): Call<Model.GetNewsLetterResult>

    @FormUrlEncoded
    @POST("api/newsletter/publish")
    fun publishNews(@Field("id") id: Int, @Field("status") status: Int): Call<Model.CreateNewsResult>

    @FormUrlEncoded
    @POST("api/newsletter/delete")
    fun deleteNewsLetter(@Field("id") id: Int): Call<Model.DeleteNews>

    @FormUrlEncoded
    @POST("api/newsletter/create")
    fun createNews(@Field("title") title: String): Call<Model.CreateNewsResult>

    class Model {
        class GetNewsLetterResult(val data: NewsLetterPage)
        class NewsLetterPage(
                val data: ArrayList<NewsLettersModel>,
                val page_count: Int,
                val current_page: Int,
                val last_page: Int
        )
        class CreateNewsResult(val success: Boolean)
        // Unlike publish and create, which both read a boolean success flag, delete answers with a
        // status string.
        class DeleteNews(val status: String)
    }
}
