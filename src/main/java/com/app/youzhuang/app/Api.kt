/*
 * Posts a JSON-encoded body to the endpoint plus path and decodes the JSON answer into the
 * caller's type. The signed-in user's name goes in a User header when there is one. The call
 * blocks on the network, so it must run off the main thread, as AppViewModel.launch does.
 */
package com.app.youzhuang.app

import com.app.youzhuang.BuildConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** A JSON body in, JSON out; any status but 200 carries the server's message. */
object Api {
    val gson = Gson()

    /** `-Dapi.url=http://127.0.0.1:8080/` points the app at another server. */
    val endPoint: String get() = System.getProperty("api.url") ?: BuildConfig.END_POINT

    inline fun <reified T> post(path: String, body: Any): T {
        val connection = URL(endPoint + path).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        AppCache.user?.let { connection.setRequestProperty("User", it.username) }
        connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
        val ok = connection.responseCode == HttpURLConnection.HTTP_OK
        // A non-200 answer is read from errorStream, and its text becomes the IOException message.
        val text = (if (ok) connection.inputStream else connection.errorStream).reader().use { it.readText() }
        if (!ok) throw IOException(text)
        return gson.fromJson(text, object : TypeToken<T>() {}.type)
    }
}
