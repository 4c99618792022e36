/*
 * Helpers behind search-result actions: opening the photo page for a tapped media result, saving a
 * search history entry, collecting media ids and a cover icon from a result list, building
 * guide-word URIs, and choosing a drawable for a result URI. Every method is a stateless companion
 * function. The list helpers share one filter: a suggestion counts as media when its section type
 * is in SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS. getAllMedias and getIcon give banner
 * sections special handling. createHistory does its work on a background coroutine tied to the
 * calling activity's lifecycle.
 */
package com.miui.gallery.search.utils

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.miui.gallery.Config.ThumbConfig
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.activity.InternalPhotoPageActivity
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.core.resultprocessor.SearchResultDataPackHelper
import com.miui.gallery.search.core.suggestion.BaseSuggestion
import com.miui.gallery.search.core.suggestion.FlatDataSuggestion
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.guideword.utils.SearchResultUtils
import com.miui.gallery.search.history.SearchHistoryUtils
import com.miui.gallery.util.PhotoPageIntent
import com.miui.gallery.util.Scheme
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import miuix.appcompat.app.AppCompatActivity
import kotlin.math.min

class SearchActionUtils {

    companion object {
        /**
         * Base URI that getUri extends with the guide word's fields as query parameters.
         */
        @JvmField
        val GUIDE_WORD_URI: Uri = Uri.parse("history://guideword")
        /**
         * Placeholder action URI, used when createHistory gets no page URI and when getUri gets no
         * word.
         */
        val EMPTY_ACTION_URI = "#"

        /**
         * Only a MediaItemSuggestion opens the photo page; other suggestion types return at once.
         * Only a FragmentActivity launches the page; otherwise the parameters are built and
         * nothing starts.
         */
        fun jumpToImagePage(activity: Activity, suggestions: List<Suggestion>, suggestion: Suggestion, adapterView: ViewGroup,isInChoice:Boolean,orderSelectedItemList:List<Long>) {
            if (suggestion !is MediaItemSuggestion) return
            val imageList = suggestions
            // Limits the query to rows with a sha1 that are not hidden or rubbish and are outside
            // local group -1000. The single placeholder receives every collected id joined with
            // commas.
            val selection = "(" + "sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000" + ") AND (" + "_id IN (?)" + ")"
            // The index and count cover the whole suggestion list, including non-media entries.
            // The index is -1 only if the tapped suggestion is not in the list.
            val initPosition = imageList.indexOf(suggestion)
            val size = imageList.size

            val frame = suggestion.getSuggestionFrame(suggestion.suggestionMediaIds)
            DefaultLogger.i("SearchActionUtils", "media " + suggestion.suggestionMediaIds + " frame time is " + frame)
            val imageLoadParams = ImageLoadParams.Builder().setKey_2(
                java.lang.Long.parseLong(suggestion.suggestionMediaIds)
            ).setFilePath_2(suggestion.suggestionIcon).setTargetSize_2(ThumbConfig.get()
                .sMicroTargetSize).setRegionRect_2(null).setMimeType_2(
                suggestion.mimeType
            ).setSecretKey_2(null).setFileLength_2(suggestion.fileSize).setInitPosition_2(
                initPosition
            ).setSeekTime(frame).setCreateTime_2(suggestion.createTime).setLocation_2(suggestion.location).build()
            // Known dimensions are copied only when both are non-zero. A 0×N item keeps whatever
            // the builder set.
            if (suggestion.mediaWidth != 0 && suggestion.mediaHeight != 0) {
                imageLoadParams.imageWidth = suggestion.mediaWidth
                imageLoadParams.imageHeight = suggestion.mediaHeight
            }
            // Each media suggestion adds its comma-separated allMedia ids when present, or else
            // its single id. For example, a suggestion with allMedia "3,7" and one with only id 9
            // give "3,7,9".
            val list: MutableList<String> = ArrayList()
            for (suggestion in imageList) {
                if (suggestion is MediaItemSuggestion) {
                    if (suggestion.allMedia.isNullOrEmpty()) {
                        list.add(suggestion.suggestionMediaIds)
                    } else {
                        list.addAll(suggestion.allMedia.split(","))
                    }
                }
            }
            val join = TextUtils.join(",", list)
            if (activity is FragmentActivity) {

                PhotoPageIntent.Builder(activity, InternalPhotoPageActivity::class.java)
                    .setAdapterView(adapterView)
                    .setUri(GalleryContract.Media.URI)
                    .setInitPosition(initPosition)
                    .setCount(size)
                    .setSelection(selection)
                    .setSelectionArgs(arrayOf(join))
                    .setImageLoadParams(imageLoadParams)
                    .setIsInChoice(isInChoice)
                    .setCheckedItemIdsWhenMultipleChoice(orderSelectedItemList)
                    .setOrderBy(String.format("INSTR %s", join))
                    .build().gotoPhotoPage()
            }
        }

        /**
         * Builds and stores a history entry off the main thread. The coroutine is cancelled if the
         * owner's lifecycle ends first.
         */
        fun createHistory(owner: AppCompatActivity, title: String, mediaIds: List<String>, sourceIcon: String,pageUri: String?){
            owner.lifecycleScope.launch(Dispatchers.IO) {
                val history = BaseSuggestion().apply {
                    val newMediaIds = mutableListOf<String>()

                    // The icon's path is resolved to a media id and placed first, unless mediaIds
                    // already contains it. For example, icon id 5 with mediaIds [2,3] gives
                    // "5,2,3", while [5,3] stays "5,3".
                    val newIcon =
                        SearchResultUtils.getMediaIdByPath(parseIconPath(sourceIcon))
                    if (!mediaIds.contains(newIcon)) {
                        newMediaIds.add(newIcon)
                    }
                    newMediaIds.addAll(mediaIds)

                    setSuggestionTitle(title)
                    val mediaIdStr = TextUtils.join(",", newMediaIds)
                    setSuggestionMediaIds(mediaIdStr)
                    setSuggestionIcon(sourceIcon)
                    // A null page URI is stored as "#" so the entry always has an action URI.
                    if(pageUri == null){
                        setIntentActionURI(EMPTY_ACTION_URI)
                    }else{
                        setIntentActionURI(pageUri)
                    }

                }
                SearchHistoryUtils.addHistory(GalleryApp.sGetAndroidContext(), history)
            }
        }

        /**
         * Strips a recognised scheme prefix with Scheme.crop. A string whose scheme is UNKNOWN is
         * returned unchanged.
         */
        fun parseIconPath(sourceIcon: String): String {
            var result: String = sourceIcon
            Scheme.ofUri(sourceIcon).let {
                if (it != Scheme.UNKNOWN) {
                    result = it.crop(sourceIcon)
                }
            }
            return result
        }

        /**
         * Returns the ids of media-section items, followed by the ids of the first banner's first
         * sub-item. The result is capped at 100 entries.
         */
        fun getAllMedias(items: List<Suggestion>): List<String> {
            val allMedias = mutableListOf<String>()
            if (items.isEmpty()) return allMedias
            val firstBannerMedia = mutableListOf<String>()
            var bannerTaken = false
            for (item in items) {
                // Only the first banner section is read; later banners are ignored because
                // bannerTaken stays true.
                if (!bannerTaken && item.sectionType == SearchConstants.SectionType.SECTION_TYPE_SEARCH_RESULT_BANNER) {
                    bannerTaken = true
//                    取 banner 第一个子项的媒体
                    if (item is FlatDataSuggestion<*>) {
                        val subItems = item.flatData
                        if (subItems is List<*> && subItems.isNotEmpty()) {
                            val subItem = subItems[0]
                            if (subItem is BaseSuggestion) {
                                // A null id string on the sub-item adds nothing, rather than
                                // splitting a null.
                                firstBannerMedia.addAll(subItem.suggestionMediaIds?.split(",") ?: emptyList())
                            }
                        }
                    }
                }
                if (SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS.contains(item.sectionType)) {
                    // Each media item contributes its id string as a single entry, even if that
                    // string contains commas.
                    allMedias.add(item.suggestionMediaIds)
                }
            }
            if (firstBannerMedia.isNotEmpty()) {
                DefaultLogger.w("SearchActionUtils", "fist banner medias size is ${firstBannerMedia.size}")
                allMedias.addAll(firstBannerMedia)
            }

            // subList returns a view of allMedias rather than a separate list.
            return allMedias.subList(0, min(100, allMedias.size)) // 最多保留 100 个
        }

        /**
         * Returns an empty string for an empty list, for a list with no media sections and no
         * usable banner icon, and when no media item has an icon.
         */
        fun getIcon(suggestions: List<Suggestion>): String {
            if(suggestions.isEmpty()){
                return ""
            }

            // When no media sections exist, the icon comes from the first suggestion's first
            // flat-data sub-item, which is assumed to be the banner.
            if(isOnlyBanner(suggestions)){
                DefaultLogger.w("SearchActionUtils", "is only banner ,ready to fetch first banner icon")
                val banner =  suggestions[0]
                var icon = ""
                if (banner is FlatDataSuggestion<*>) {
                    val subItems = banner.flatData!!
                    if (subItems is List<*> && subItems.isNotEmpty()) {
                        val subItem = subItems[0]
                        if (subItem is BaseSuggestion) {
                            if(subItem.suggestionIcon != null){
                                icon = subItem.suggestionIcon!!
                                DefaultLogger.w("SearchActionUtils", "first banner icon path is $icon")
                                return icon
                            }
                        }
                    }
                }
                return icon
            }
            // Otherwise, the first media-section suggestion with a non-null icon wins.
            for (suggestion in suggestions) {
                if (!SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS.contains(suggestion.sectionType)) {
                    continue
                }
                if (suggestion.suggestionIcon != null) {
                    return suggestion.suggestionIcon
                }
            }
            return ""
        }

        /**
         * True when no suggestion has a media section type, including for an empty list.
         * Non-banner, non-media sections also count as "only banner".
         */
        fun isOnlyBanner(suggestions: List<Suggestion>):Boolean{
            var onlyBanner = true
            for (suggestion in suggestions) {
                if(SearchResultDataPackHelper.MEDIA_ITEM_SECTIONS.contains(suggestion.sectionType)){
                    onlyBanner = false
                }
            }
            return onlyBanner
        }

        /**
         * Encodes the word's name, type, status, creation time and version as query parameters on
         * GUIDE_WORD_URI.
         */
        fun getUri(word: SearchGuideWord?): String {
            if (word == null) {
                return EMPTY_ACTION_URI
            }
            return GUIDE_WORD_URI.buildUpon().appendQueryParameter("wordName", word.wordName)
                .appendQueryParameter("wordType", word.wordType)
                .appendQueryParameter("worStatus", word.wordStatus.toString())
                .appendQueryParameter("wordCreateTime", word.createTime.toString())
                .appendQueryParameter("version", word.version.toString()).build().toString()

        }
        @JvmField
        val PROJECTION_INTERNAL = arrayOf<String>(
            "_id",
            "alias_micro_thumbnail",
            "localFile",
            "title",
            "alias_create_date",
            "alias_create_time",
            "location",
            "sha1",
            "serverType", "duration", "mimeType", "size", "alias_sync_state","secretKey",
            "thumbnailFile",
            "localFile",
            "creatorId",
            "alias_sort_time","alias_clear_thumbnail","alias_is_favorite",
            "specialTypeFlags","burst_group_id",
            "exifImageWidth",
            "exifImageLength",
            "dateModified",
            "is_time_burst",
            "burst_index",
            "alias_modify_date",
            "alias_sort_date",
            "sourcePackage",
            "specialTypeFlagsNew"

        )

        /**
         * Maps a drawable-scheme URI to an icon. A null URI, another scheme, or a null crop result
         * gives the default cover.
         */
        fun getSearchItemIconByUri(baseResultItemUri: String?):Int{
            baseResultItemUri?.let {
                Scheme.DRAWABLE.let {drawableScheme->
                    if (baseResultItemUri.startsWith(drawableScheme.scheme)) {
                        drawableScheme.crop(baseResultItemUri)?.let{thirdName->
                            if(thirdName == SearchConstants.SectionType.SECTION_TYPE_SECRET_ALBUM.getName()){
                                return R.drawable.search_secret_icon
                            }else if(thirdName == SearchConstants.SectionType.SECTION_TYPE_CARD_LICENSE_ALBUM.getName()){
                                return R.drawable.ic_card_license_album_cover_pad
                            }else{
                                // A name that is neither album type and not numeric becomes 0, so
                                // it gets the default cover. Any non-zero number, such as 12, gets
                                // the secret icon.
                                val csId = thirdName.toIntOrNull() ?: 0
                                if (csId == 0) {
                                    return R.drawable.image_default_cover
                                } else {
                                    return R.drawable.search_secret_icon
                                }
                            }
                        }
                    }
                }
            }
            return R.drawable.image_default_cover
        }
    }
}
