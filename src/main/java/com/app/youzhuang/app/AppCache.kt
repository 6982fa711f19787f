package com.app.youzhuang.app

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.app.youzhuang.models.User

object AppCache {
    val userLive = MutableLiveData<User?>()
    var user: User?
        get() = userLive.value
        set(value) { userLive.value = value }
}

object AppEvent {
    /** Pictures just picked from the gallery, for the open report page to add. */
    val refreshImage = Event<List<String>>()
    val deleteCommunity = MutableLiveData<Int>()
}

/** Hands an observer only the values set after it started observing. */
class Event<T> : MutableLiveData<T>() {
    private var version = 0

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val since = version
        super.observe(owner) { if (version > since) observer.onChanged(it) }
    }

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }
}
