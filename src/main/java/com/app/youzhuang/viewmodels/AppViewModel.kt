/*
 * Turns LiveData inputs and Forms into server calls: every value set on an input, even a repeat,
 * and every submitted form starts Api.post on a new thread, and the decoded answer lands on a
 * paired success LiveData on the main thread. loading is true while a call runs; a failure's
 * message goes to error instead.
 */
package com.app.youzhuang.viewmodels

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.youzhuang.app.Api
import kotlin.concurrent.thread

abstract class AppViewModel : ViewModel() {
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<String>()

    /** Each value set on this input is sent to [path]; the answer comes back in the returned data. */
    inline fun <I, reified O> MutableLiveData<I>.request(path: String, crossinline body: (I) -> Any) =
        MutableLiveData<O>().also { success -> observeForever { input -> launch(success) { Api.post<O>(path, body(input)) } } }

    fun <F : Form<F>> F.request(path: String) = MutableLiveData<Any>().also { success ->
        send = { launch(success) { Api.post<Any>(path, this) } }
        // done runs after each successful send.
        success.observeForever { done() }
    }

    /** Runs [call] off the main thread and posts its answer, or its error, on the main thread. */
    fun <O> launch(success: MutableLiveData<O>, call: () -> O) {
        // setValue needs the main thread, so launch must be called from it.
        loading.value = true
        thread {
            val result = runCatching(call)
            Handler(Looper.getMainLooper()).post {
                loading.value = false
                result.onSuccess { success.value = it }.onFailure { error.value = it.message ?: "$it" }
            }
        }
    }
}

@Suppress("UNCHECKED_CAST")
abstract class Form<F : Form<F>> {
    /**
     * Transient keeps these lambdas out of the form's JSON body.
     */
    @Transient var send: () -> Unit = {}
    @Transient var done: () -> Unit = {}

    fun submit(block: F.() -> Unit) {
        (this as F).block()
        send()
    }

    fun success(block: () -> Unit) { done = block }
}

class CommentForm : Form<CommentForm>() {
    var community_idx = 0
    var comment_idx = -1
    var to_idx = 0
    var content = ""
}

class ReportForm : Form<ReportForm>() {
    var comment_idx = 0
    var reason = ""
    var content = ""
    var images = listOf<String>()
}
