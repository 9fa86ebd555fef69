/*
 * Shows a title form and, on Send, posts the typed title through the shared Retrofit client. A
 * reply that is successful and whose body reports success gets a toast and a pop back to the
 * previous screen. Any other reply gets a warning toast, and a transport failure gets the
 * no-network error.
 */
package com.valvirix.sactin.newsletter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.CreateNewsResult
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Sends a new newsletter's title to the portal, then goes back to the list. */
class CreateNewsLetterFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_create_news_letter, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.buttonSend).setOnClickListener {
            // The text is read when the button is pressed, so the latest edit is sent; an empty
            // title is not checked here and the reply decides what follows.
            createNews(view.findViewById<EditText>(R.id.editTitle).text.toString())
        }
    }

    fun createNews(title: String) {
        // Each press builds a new Retrofit and service; that client delivers callbacks on the main
        // executor, which is what lets the callbacks below toast and navigate.
        APIClient.getInstance()!!.getClient(requireContext())!!
                .create(APIInterface::class.java).createNews(title)
                .enqueue(object : Callback<CreateNewsResult> {
                    override fun onResponse(
                            call: Call<CreateNewsResult>,
                            response: Response<CreateNewsResult>
                    ) {
                        // Both an HTTP 2xx and the body's own success flag are needed; the &&
                        // makes the body be read only after a 2xx.
                        if (response.isSuccessful && response.body()!!.success) {
                            // The context is null once the fragment has been detached before the
                            // reply arrives, and then the toast is skipped.
                            context?.let {
                                Toasty.success(it, "Created", Toast.LENGTH_SHORT).show()
                            }
                            findNavController().popBackStack()
                        } else {
                            context?.let {
                                Toasty.warning(it, "Failed to Create", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    override fun onFailure(call: Call<CreateNewsResult>, t: Throwable) {
                        // onFailure covers replies that never came, such as a refused connection,
                        // not HTTP error codes, which land in the else branch above.
                        context?.let {
                            Toasty.error(
                                    it, R.string.no_network_message, Toast.LENGTH_SHORT,
                                    true
                            ).show()
                        }
                        call.cancel()
                    }
                })
    }
}
