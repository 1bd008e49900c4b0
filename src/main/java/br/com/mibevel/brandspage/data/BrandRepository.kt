/*
 * Each public load method names an API path and the Gson type of its answer, then hands both to
 * get. get sends a GET through Service, parses the body, and calls exactly one of the two
 * callbacks. Parse failures and request failures both end in onError.
 */
package br.com.mibevel.brandspage.data

import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.domain.BrandDetail
import br.com.mibevel.brandspage.model.BrandProductDataResponse
import br.com.mibevel.service.Service
import com.android.volley.Request
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Loads brands from the shop's API. A failure goes to onError as the connection's own exception
 * when there was no answer (ConnectException, UnknownHostException, ...), else as a Throwable with
 * the server's message.
 */
object BrandRepository {

    /**
     * The TypeToken keeps the List element type that generics would otherwise erase, so Gson
     * builds Brand objects.
     */
    fun loadBrands(onSuccess: (List<Brand>) -> Unit, onError: (Throwable) -> Unit) =
        get("brands", object : TypeToken<List<Brand>>() {}.type, onSuccess, onError)

    fun loadSpotlightedBrands(onSuccess: (List<Brand>) -> Unit, onError: (Throwable) -> Unit) =
        get("brands/spotlight", object : TypeToken<List<Brand>>() {}.type, onSuccess, onError)

    /**
     * A single object maps straight to its class, so no TypeToken is needed.
     */
    fun loadBrand(id: String, onSuccess: (BrandDetail) -> Unit, onError: (Throwable) -> Unit) =
        get("brands/$id", BrandDetail::class.java, onSuccess, onError)

    fun loadProducts(brandId: String, onSuccess: (List<BrandProductDataResponse>) -> Unit, onError: (Throwable) -> Unit) =
        get("brands/$brandId/products", object : TypeToken<List<BrandProductDataResponse>>() {}.type, onSuccess, onError)

    private fun <T> get(path: String, type: Type, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        Service.send(Request.Method.GET, path, null, { text ->
            val result: T? = try {
                // Any parse exception is caught, so malformed bodies go to onError instead of
                // crashing the callback.
                Gson().fromJson<T>(text, type)
            } catch (e: Exception) {
                null
            }
            // A body that parses to null is treated like a parse failure and reported as "Invalid
            // answer".
            if (result != null) onSuccess(result) else onError(Throwable("Invalid answer"))
        }, { onError(throwable(it)) })
    }

    private fun throwable(error: VolleyError): Throwable =
        error.cause ?: Throwable(Service.handleError(error).message)
}
