package com.melnodex.business.main.manager

import androidx.lifecycle.MutableLiveData
import unnamed.SpUtils

class FreeTimeManager {
    companion object {
        private val lazyInstance: Lazy<FreeTimeManager> = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED) {
            FreeTimeManager()
        }

        /**
         * 获取单例
         */
        fun getInstance(): FreeTimeManager = lazyInstance.value
    }

    var remainingSeconds = 0

    val remainingLiveData =MutableLiveData<Int>()

    var isRunning  = false

    var countdownActive = false

    /** The one thread that counts down; a thread that is no longer this one ends. */
    private var countdownThread: Thread? = null

    /**
     * This resumes a countdown after restart from the stored total minus the time elapsed. For
     * example, 300 s stored and 120 s elapsed resumes at 180 s. Nothing resumes when the result is
     * 0 or below.
     */
    init {
        val startTime = SpUtils.getLong("key_watch_free_start_time",0L)
        val delta = System.currentTimeMillis() - startTime
        if (delta > 0 ) {
            remainingSeconds = SpUtils.getInt("key_watch_free_time",0) - (delta / 1000).toInt()
            if (remainingSeconds > 0) {
                start(remainingSeconds,false)
            }

        }
    }
    @Synchronized
    fun start(seconds:Int,addRemaining:Boolean = false){

        if(seconds > 0){
            isRunning = true
            remainingSeconds = seconds
            val startTime = SpUtils.getLong("key_watch_free_start_time",0L)
            val delta = System.currentTimeMillis() - startTime
            // With addRemaining, the unused part of the previous period is added on. For example,
            // starting 60 s while 40 s remain gives 100 s.
            if(delta > 0 && addRemaining){
                val savedSeconds = SpUtils.getInt("key_watch_free_time",0) - (delta / 1000).toInt()
                if (savedSeconds > 0) {
                    remainingSeconds += savedSeconds
                }
            }


            // The new total and the current time are stored together, so init can later subtract
            // the elapsed time from this total.
            SpUtils.putInt("key_watch_free_time",remainingSeconds)
            SpUtils.putLong("key_watch_free_start_time",System.currentTimeMillis())

            // This guards against a second countdown thread. The running thread picks up the new
            // remainingSeconds.
            if(!countdownActive) {
                val thread = Thread {
                    runCountdown()
                }
                countdownThread = thread
                countdownActive = true
                thread.start()

            }

        }else {
            // A value of 0 or less stops the countdown. The loop exits at its next check, and 0 is
            // published.
            countdownActive = false
            isRunning = false
            remainingSeconds = 0
            remainingLiveData.postValue(0)
        }

    }

    /**
     * This runs off the main thread, hence postValue. It ticks once per second until zero or until
     * it is stopped; each tick runs under the same lock as start.
     */
    private fun runCountdown() {
        while (countdownActive && remainingSeconds > 0) {
            Thread.sleep(1000) // 等待 1 秒
            synchronized(this) {
                // A stop, or a stop and a new start, during the sleep ends this thread here.
                if (!countdownActive || countdownThread !== Thread.currentThread()) return
                remainingSeconds-- // 每次减少 1 秒
                remainingLiveData.postValue(remainingSeconds)
                if (remainingSeconds == 0) {
                    isRunning = false
                    countdownActive = false
                }
            }
        }
    }
}
