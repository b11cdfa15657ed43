/*
 * Wraps an observer so it skips values the live data already held when the wrapper was created, by
 * comparing the version captured at construction with the current one. Exceptions thrown by the
 * wrapped observer are printed rather than rethrown.
 */
package com.melnodex.business.livedatabus

import androidx.lifecycle.EventLiveData
import androidx.lifecycle.Observer

/**
 * @description: 消息观察者，只分发注册之后发送的消息
 */
class EventObserver<T>(private val livedata: EventLiveData<T>, private val observer: Observer<in T>) :
    Observer<T> {
    private var lastEventId: Int = 0

    init {
        this.lastEventId = livedata.version
    }

    override fun onChanged(t: T) {
        if (this.lastEventId >= this.livedata.version) {
            return
        }
        try {
            observer.onChanged(t)
        } catch (e:Exception) {
            e.printStackTrace();
        }
    }
}
