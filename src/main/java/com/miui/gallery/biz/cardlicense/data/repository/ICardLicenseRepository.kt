/*
 * Declares the data operations for card licenses: reading view beans and media counts, importing
 * engine results, refreshing by confidence version, adding and removing media or whole card
 * licenses, creating and renaming custom ones, and reading or saving the sort order.
 */
package com.miui.gallery.biz.cardlicense.data.repository

import com.miui.gallery.biz.cardlicense.data.common.CardLicenseMediaAlgoInfo
import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseOrderType
import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseViewBean

interface ICardLicenseRepository {

  fun queryActiveCardLicenseViewBean() : List<CardLicenseViewBean>

  fun queryAllActiveCardLicenseMediaCount():Int

  fun addSystemCardLicenseMediaFromEngin(cardLicenseMediaAlgoInfoList:List<CardLicenseMediaAlgoInfo>)

  fun refreshDataByConfidenceVersion(algoNameList:List<String>)

  fun addMediaForExistedCardLicenseByUser(cardLicenseId:Long, mediaIdList:List<Long>):Long

  fun removeCardLicenseMedias(mediaIdList:List<Long>):Int

  fun removeCardLicense(cardLicenseId: Long):Boolean

  fun addCustomCardLicense(cardLicenseName:String, mediaIdList:List<Long>):Long

  fun renameCustomCardLicense(cardLicenseId: Long,cardLicenseName:String):Boolean

  fun getFullCardLicenseSortOrder(withCommon : Boolean):List<CardLicenseOrderType>

  fun updateCardLicenseSortOrder(cardLicenseOrderList:List<CardLicenseOrderType>):Boolean


}
