/*
 * Base ViewModel that holds one Boolean LiveData; loadingState returns that same object, so
 * callers observe and post through the shared field.
 */
package com.melnodex.business.common.arch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    val flagLiveData = MutableLiveData<Boolean>()

    /** Loading on / off, carried by [flagLiveData]. */
    fun loadingState(): MutableLiveData<Boolean> = flagLiveData
}
