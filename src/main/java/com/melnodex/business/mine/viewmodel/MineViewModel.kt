/*
 * Fetches base info from the repository inside viewModelScope and puts the result in
 * baseInfoLiveData for observers.
 */
package com.melnodex.business.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melnodex.business.common.arch.BaseViewModel
import com.melnodex.business.mine.repository.MineRepository
import kotlinx.coroutines.launch

class MineViewModel : BaseViewModel() {

    val baseInfoLiveData = MutableLiveData<String>()

    fun getBaseInfo() {
        // Each call launches its own coroutine. The scope runs on the main dispatcher and is
        // cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            baseInfoLiveData.value = mMineRepository.getBaseInfo()
        }
    }

    private val mMineRepository: MineRepository by lazy {
        MineRepository()
    }

}
