/*
 * Holds open-splash settings as a Serializable data class whose fields all default to zero.
 */
package com.melnodex.business.welcome.bean

import java.io.Serializable

data class OpenSplashRemoteConfig(
    var interval: Int = 0,
    var cap: Int = 0,
    var number: Int = 0,
    var firstOpenEcpm: Double = 0.0,
    var secondOpenEcpm: Double = 0.0
) : Serializable
