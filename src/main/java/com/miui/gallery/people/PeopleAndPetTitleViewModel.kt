/*
 * Loads the featured people-and-pet title on the IO dispatcher and publishes it through
 * peopleAndPetTitle for observers.
 */
package com.miui.gallery.people

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.miui.gallery.people.util.PeopleAndPetUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PeopleAndPetTitleViewModel(application: Application): AndroidViewModel(application) {

    val peopleAndPetTitle = MutableLiveData<String>()

    fun getPeopleAndGroupTitle() {
        viewModelScope.launch(Dispatchers.IO) {
            val title= PeopleAndPetUtil.getFeaturedPeopleAndPetTitle()
            // Setting value must happen on the main thread, so the result is switched back to Main
            // before it is assigned.
            withContext(Dispatchers.Main){
                peopleAndPetTitle.value = title
            }
        }
    }
}
