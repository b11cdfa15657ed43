package com.melnodex.business.main.manager

import android.app.Activity
import com.melnodex.business.login.view.dialog.ContinueUseDialog
import unnamed.AppInitializer
import unnamed.ParamProvider
import unnamed.SpUtils

/**
 * Privacy consent gate of the start: nothing past the splash runs before the user has agreed.
 */
object StartupManager {
    /** The key ParamProvider.isAppPrivacyPolicyAgreed reads. */
    private const val KEY_PRIVACY_AGREED = "key_agree_app_privacy_policy"

    /**
     * Runs [block] at once when consent is recorded. Otherwise asks with the agreement dialog (links
     * to the user agreement and the privacy policy): agreeing records it, runs the consent-gated
     * init and then [block]; refusing closes [activity].
     */
    fun whenReady(activity: Activity, block: () -> Unit) {
        if (ParamProvider.isAppPrivacyPolicyAgreed()) {
            block()
            return
        }
        ContinueUseDialog(activity).apply {
            resultCallback = { agreed ->
                if (agreed) {
                    SpUtils.putBoolean(KEY_PRIVACY_AGREED, true)
                    AppInitializer.initOnce(activity.application)
                    block()
                } else {
                    activity.finish()
                }
            }
        }.show()
    }
}
