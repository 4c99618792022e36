/*
 * Builds the theme-square and theme-picker data for an AI theme screen as LiveData. updateList
 * fetches theme sets for an image token, converts each set's themes with requestToTheme and posts
 * the square list. initData and init post placeholder lists for the square and the picker.
 * updateThemePicker publishes the themes of the chosen square item.
 */
package com.miui.gallery.ai.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.bean.ThemeInfos
import com.miui.gallery.ai.bean.ThemeSet
import com.miui.gallery.ai.utils.AiToastUtils
import com.miui.gallery.ai.utils.RequestUtils
import com.miui.gallery.share.AsyncResult

class AiThemeViewModel(application: Application) : AndroidViewModel(application) {
    companion object

    private val _themeSqure = MutableLiveData<List<ThemeSquareItem>>()
    val themeSqure: LiveData<List<ThemeSquareItem>> = _themeSqure
    private val _theme = MutableLiveData<List<Theme>>()
    val theme: LiveData<List<Theme>> = _theme

    /**
     * An mError of 0 is the only success path. On failure, or on success with no theme sets,
     * observers still receive an empty list and a network-failure toast is shown.
     */
    fun updateList(imageToken: String) {
        val asyncResult: AsyncResult<*> = RequestUtils.requestThemesInfos(imageToken)
        val list = mutableListOf<ThemeSquareItem>()
        if (asyncResult.mError == 0) {
            val themeInfos: ThemeInfos = asyncResult.mData as ThemeInfos
            themeInfos.themes.forEach { item ->
                list.add(
                    ThemeSquareItem(
                        item.priority, item.type, item.mainTheme, item.subTheme,
                        item.imageUrl, requestToTheme(item)
                    )
                )
            }
            _themeSqure.postValue(list)
            if (list.isEmpty()) {
                AiToastUtils.makeText(
                    GalleryApp.sGetAndroidContext(),
                    GalleryApp.sGetAndroidContext().getString(
                        R.string.ai_network_failed
                    )
                )
            }
        } else {
            _themeSqure.postValue(list)
            AiToastUtils.makeText(
                GalleryApp.sGetAndroidContext(),
                GalleryApp.sGetAndroidContext().getString(
                    R.string.ai_network_failed
                )
            )
        }
    }

    /**
     * Posts three placeholder square items, indexed 0 to 2, with empty text, images and themes.
     */
    fun initData() {
        val list = mutableListOf<ThemeSquareItem>()
        for (i in 0..2) {
            val placeHolderUrls = emptyList<String>()
            list.add(ThemeSquareItem(i, 999, "", "", placeHolderUrls, emptyList()))
        }
        _themeSqure.postValue(list)
    }

    /**
     * 更新themePicker部分
     * */
    fun updateThemePicker(squareItem: ThemeSquareItem) {
        _theme.postValue(squareItem.themeSet)
    }

    /**
     * A null or empty theme list yields an empty list; otherwise each entry becomes a Theme
     * carrying the set's mainTheme.
     */
    fun requestToTheme(set: ThemeSet): List<Theme> {
        val list = mutableListOf<Theme>()
        if (set.themes == null || set.themes.isEmpty()) {
            return list
        }
        set.themes.forEach { item ->
            list.add(
                Theme(item.themeId, set.mainTheme, item.content, item.imageUrl)
            )
        }
        return list
    }

    /**
     * Posts four placeholder themes with ids "0" to "3" and empty text.
     */
    fun init() {
        val placeHolder: MutableList<Theme> = mutableListOf()
        for (i in 0..3) {
            placeHolder.add(
                Theme(i.toString(), "", "", "")
            )
        }
        _theme.postValue(placeHolder)
    }
}
