package com.melnodex.business.livedatabus

import androidx.lifecycle.Observer

/**
 * @description: 消息观察者
 */
interface LiveNotifyObserver: Observer<LiveEvent>
