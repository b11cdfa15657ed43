/*
 * A single shared event channel. Components post a code with optional content, which is wrapped in
 * a LiveEvent and set on the one EventLiveData instance. Every observer registered through this
 * object is attached directly to that instance, not wrapped in EventObserver.
 */
package com.melnodex.business.livedatabus

import androidx.lifecycle.EventLiveData
import androidx.lifecycle.LifecycleOwner

/**
 * @description: 消息通知总线
 */
object LiveDataBus {
    private val liveEvent: EventLiveData<LiveEvent> = EventLiveData()

    // 注册与LifecycleOwner绑定的监听
    fun observe(owner: LifecycleOwner, observer: LiveNotifyObserver) {
        liveEvent.observe(owner, observer)
    }

    // 注册不与LifecycleOwner绑定的监听，需要自行移除
    fun observeForever(observer: LiveNotifyObserver) {
        liveEvent.observeForever(observer)
    }

    // 移除监听者
    fun removeObserver(observer: LiveNotifyObserver) {
        liveEvent.removeObserver(observer)
    }

    // 发送一个通知事件
    fun postEvent(code: Int, content: Any?) {
        postEventMessage(LiveEvent(code, content))
    }

    fun postEventMessage(msgEntity: LiveEvent) {
        liveEvent.postValue(msgEntity)
    }
}
