package com.melnodex.business.welcome.splash

/**
 * 开屏页契约接口
 * 定义开屏页与 View 的交互契约
 */
class SplashContracts {

    /**
     * Implemented by splash screens; the presenter calls it at most once when the splash should
     * close.
     */
    interface SplashCallback {
        fun onSplashFinished()
    }
}
