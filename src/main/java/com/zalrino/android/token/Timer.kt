/*
 * Counts down each 30-second window of the wall clock, calling callOneSecond every second with the
 * seconds left and call30Second when a window ends. start aligns the count to the clock and posts
 * the first tick on the handler. Each tick reposts itself until stop removes it.
 */
package com.zalrino.android.token

import android.os.Handler
import java.util.Calendar

class Timer(callback: TimerCallBack) {
    companion object {
        val SPACE_TIME = 30
        val ONE_SECOND = 1000L
    }

    private var nextTime = 0
    private var millSecond = 0
    var callback: TimerCallBack? = null
    var handler: Handler = Handler()
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            // Once the count reaches 0 the window restarts at 30, so the tick after showing 1
            // fires call30Second and then shows 30.
            if (nextTime <= 0) {
                nextTime = SPACE_TIME
                this@Timer.callback?.call30Second()
            }
            this@Timer.callback?.callOneSecond(nextTime)
            nextTime--
            handler.postDelayed(this, ONE_SECOND)
        }
    }

    init {
        this.callback = callback
    }

    fun stop() {
        handler.removeCallbacks(runnable)
    }

    // Aligns the countdown with the 30-second boundaries of the wall clock
    fun start() {
        val instance = Calendar.getInstance()
        nextTime = SPACE_TIME - instance.get(Calendar.SECOND)
        // Seconds 0–29 count down to :30. For 30–59, adding 30 counts to the next minute, e.g.
        // second 45 → -15 + 30 = 15.
        if (instance.get(Calendar.SECOND) >= SPACE_TIME) {
            nextTime += SPACE_TIME
        }
        millSecond = instance.get(Calendar.MILLISECOND)
        handler.removeCallbacks(runnable)
        // Shows one more than nextTime at once, e.g. 16 at second 45, because the first posted
        // tick shows nextTime itself.
        callback?.callOneSecond(nextTime + 1)
        // Waits out the rest of the current second, e.g. 700 ms at 300 ms past, so later ticks
        // land near whole seconds.
        handler.postDelayed(runnable, ONE_SECOND - millSecond)
    }

    interface TimerCallBack {
        fun call30Second()
        fun callOneSecond(currentSecond: Int)
    }
}
