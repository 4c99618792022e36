/*
 * Builds and drives the invite screen for a shared album: a family-member category and a
 * share-to-others entry. When the fragment resumes, a family-info request runs on a background
 * pool. RequestFutureHandle posts its result, or cached info, back to the UI thread, and
 * genFamilyMemberPreference then rebuilds the family category. Cache listeners feed that same
 * rebuild. An invite click goes through handleInviteClick, then an optional confirmation dialog,
 * then addSharer. addSharer starts an async URL request whose UrlRequestListenerImpl hands the
 * result to WeChat, the QR activity or the phone share provider. The companion serverId is shared
 * between the request methods and the cancel path of the listener.
 */
package com.miui.gallery.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.cloud.e2ee.GalleryE2EEManager
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.concurrent.Future
import com.miui.gallery.concurrent.FutureListener
import com.miui.gallery.concurrent.ThreadPool
import com.miui.gallery.model.dto.Album
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.share.homebean.SharerUserInfos
import com.miui.gallery.share.homebean.toCloudUserInfos
import com.miui.gallery.share.utils.HomeInfoUtils
import com.miui.gallery.share.utils.MiFamilyUtils
import com.miui.gallery.share.utils.ShareAlbumContract.TRACK_CONTENT
import com.miui.gallery.ui.ChooserFragment
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.deviceprovider.PhoneShareAlbumProvider
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logd
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import com.miui.gallery.widget.GalleryPreferenceCategory
import java.lang.ref.WeakReference
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.AppCompatActivity

class ShareAlbumInviteFragment : ShareAlbumBaseFragment() {
    private var mFamilyMemberList: GalleryPreferenceCategory? = null
    private var mShareToOthersPreference: ShareToOthersPreference? = null
    private var mShareUserInfos: SharerUserInfos? = null
    /**
     * Last family info actually rendered; compared against mShareUserInfos so an unchanged result
     * skips the rebuild, and reset in onDestroy.
     */
    private var mLastQueriedSharedUserInfos: SharerUserInfos? = null
    /**
     * Pending invitation requests, kept only so onDestroy can cancel them.
     */
    private var mFutureSms: Future<*>? = null
    private var mFutureQR: Future<*>? = null
    private var mIsOtherShareAlbum = false
    private var mAttributes: Long = 0L
    private var mIsOwnerAlbum = false
    private var mIsTobeShareAlbum = false
    /**
     * User ids already sharing this album; members whose id is here are shown as invited. It is
     * reloaded on every onResume before the family request starts.
     */
    private var mSharedUserIdSet: Set<String> = emptySet()

    private var mHasShowConfirmDialog = false
    private var mConfirmDialog: AlertDialog? = null

    companion object {
        val TAG = "ShareAlbumInviteFragment"
        /**
         * Album id of the most recent invitation request, written by both request methods and read
         * by the listener's cancel path to delete its cache entry; being in the companion, it is
         * shared by all instances.
         */
        var serverId: String? = null
    }

    /**
     * These keys are looked up with findPreference, so they must match the keys in the preference
     * XML; the family key is also reassigned to each rebuilt category so the next rebuild can find
     * and remove it.
     */
    private var PREF_KEY_SHARE_TO_FAMILY_CATE = "share_to_family_members_category"
    private var PREF_KEY_SHARE_TO_OTHERS_CATE = "share_to_others_category"
    private var PREF_KEY_SHARE_TO_OTHERS = "share_to_others"

    /**
     * type is forwarded to the phone share provider for methods that are neither WeChat nor
     * barcode.
     */
    enum class INVITE_METHOD constructor(val type: Int) {
        METHOD_DEFAULT(0),
        METHOD_SHARE_BY_SMS(1),
        METHOD_SHARE_BY_LINK(2),
        METHOD_SHARE_BY_WECHAT(3),
        METHOD_SHARE_BY_BARCODE(4)
    }

    /**
     * The creator id is sent under two extra keys. The album id is the part after the first "-" in
     * mAlbumServerId, so "x-42-y" yields "42". With no "-" the albumServerId extra is left out.
     */
    private fun goToQRInviteShareUserActivity() {
        val qrInviteShareUserActivity = Intent(context, QRInviteShareUserActivity::class.java)
        val splitStr = mAlbumServerId.split("-".toRegex())
        qrInviteShareUserActivity.putExtra("userid", mCreatorId)
        if (splitStr.size >= 2) {
            qrInviteShareUserActivity.putExtra("albumServerId", splitStr[1])
        }
        qrInviteShareUserActivity.putExtra("albumCreatorId", mCreatorId)
        context?.startActivity(qrInviteShareUserActivity)
    }

    /**
     * Uses the same split as the QR activity launch, so the barcode URL and the later QR screen
     * refer to the same album id; with no "-" the request is made with a null id.
     */
    private fun requestInvitationBarcodeUrl(futureImpl: UrlRequestListenerImpl?) {
        var albumId: String? = null
        val splitStr = mAlbumServerId.split("-".toRegex())
        if (splitStr.size >= 2) {
            albumId = splitStr[1]
        }
        ShareAlbumInviteFragment.serverId = albumId

        mFutureQR = AlbumShareUIManager.requestUrlForBarcodeAsync(
            serverId, futureImpl, serverId, mCreatorId
        )
    }

    /**
     * Copies the album identity and ownership into the share-to-others preference and hooks its
     * listener. mIsOwnerAlbum is already set because onCreate runs before the preferences are
     * built by the base class.
     */
    override fun initPreferences() {
        if (context == null) {
            "context is null, quit activity".logw(ShareAlbumInviteFragment.TAG)
            activity?.finish()
        }

        val shareToOthersPreferencesCategory: GalleryPreferenceCategory? = preferenceScreen.
                    findPreference(PREF_KEY_SHARE_TO_OTHERS_CATE) as GalleryPreferenceCategory?
        if (shareToOthersPreferencesCategory != null) {
            mShareToOthersPreference = shareToOthersPreferencesCategory.
                            findPreference(PREF_KEY_SHARE_TO_OTHERS) as ShareToOthersPreference?
            if (mShareToOthersPreference != null) {
                mShareToOthersPreference?.mAlbumId = mAlbumId
                mShareToOthersPreference?.mAlbumServerId = mAlbumServerId
                mShareToOthersPreference?.mAlbumlocalId = mAlbumlocalId
                mShareToOthersPreference?.mCreatorId = mCreatorId
                mShareToOthersPreference?.mIsShareAlbum = Album.isShareAlbum(mAlbumlocalId.toLong())
                mShareToOthersPreference?.mIsOwner = mIsOwnerAlbum
                // The preference first reports the chosen method through setMethod, and invite
                // then acts on whichever method was set last; before any setMethod it is
                // METHOD_DEFAULT.
                mShareToOthersPreference?.mOnAddSharerListener = object: ShareToOthersPreference.OnAddSharerListener{
                    private var method = INVITE_METHOD.METHOD_DEFAULT
                    override fun setMethod(inviteMethod: INVITE_METHOD) {
                        method = inviteMethod
                    }
                    override fun invite() {
                        handleInviteClick(method)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // check parameters
        if (!CloudUtils.isValidAlbumId(mAlbumId)) {
            "invalid albumId, quit".logw(ShareAlbumInviteFragment.TAG)
            activity?.finish()
        }

        // Owner when the intent exists and other_share_album is false, or when to_be_shared_album
        // is true. For example, both flags true gives true, other_share_album true alone gives
        // false, and both false gives true.
        mIsOwnerAlbum = (activity != null
                        && activity?.intent != null
            && !activity?.intent?.getBooleanExtra("other_share_album", false)!!
                )
                || activity?.intent?.getBooleanExtra("to_be_shared_album", false) == true
        mIsOtherShareAlbum = activity?.intent?.getBooleanExtra("other_share_album", false) == true
        mIsTobeShareAlbum = activity?.intent?.getBooleanExtra("to_be_shared_album", false) == true
        mAttributes = activity?.intent?.getLongExtra("attributes",0)!!

        // Paired with the removeListener in onDestroy.
        UserInfoCache.getInstance().addListener(mUserInfoCacheListener)
    }

    override fun onResume() {
        super.onResume()
         // The cache chosen here must be the same one onPause removes from; both branch on
         // mIsOwnerAlbum, which is only set in onCreate.
         if (mIsOwnerAlbum) {
             CloudUserCache.getOwnerUserCache().addListener(mAlbumUserInfoCacheListener)
        } else {
            CloudUserCache.getSharerUserCache().addListener(mAlbumUserInfoCacheListener)
        }
        mSharedUserIdSet = HomeInfoUtils.getAlbumSharerId(mIsOwnerAlbum, mAlbumId)
        // The network call runs off the main thread. RequestFutureHandle holds weak references, so
        // a slow reply does not keep a finished fragment or activity alive.
        ThreadManager.getMiscPool().submit(ThreadPool.Job {
            HomeShareOperations.requestForFamilyUserInfo(GalleryCloudUtils.getAccountName())
        }, RequestFutureHandle(WeakReference(this), WeakReference(activity)))
        val trackInviteParams = ShareAlbumHelper.getShareAlbumGlobalParams("403.92.0.1.28650")
                trackInviteParams["role"] = if(mIsOwnerAlbum) TRACK_CONTENT.CREATOR.type else TRACK_CONTENT.MEMBER.type
        TrackController.trackView(trackInviteParams)
    }


    override fun onPause() {
        if(mIsOwnerAlbum) {
            CloudUserCache.getOwnerUserCache().removeListener(mAlbumUserInfoCacheListener)
        } else {
            CloudUserCache.getSharerUserCache().removeListener(mAlbumUserInfoCacheListener)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Cancelling here stops late callbacks; UrlRequestListenerImpl also returns early once the
        // fragment is no longer added.
        if (mFutureSms != null) {
            mFutureSms?.cancel()
        }

        if (mFutureQR != null) {
            mFutureQR?.cancel()
        }

        mLastQueriedSharedUserInfos = null
        UserInfoCache.getInstance().removeListener(mUserInfoCacheListener)
        // Clears only what was posted with this fragment as the token; the shared main handler
        // keeps other components' work.
        ThreadManager.getMainHandler().removeCallbacksAndMessages(this)

        if (mConfirmDialog != null) {
            mConfirmDialog?.dismiss()
        }

        super.onDestroy()
    }

    private val PKG_WECHAT = ChooserFragment.INTENT_PACKAGENAME_WECHAT
    /**
     * Runs on the UI thread, either from the cache listener or from runOnUiThread in
     * RequestFutureHandle. The category is built fresh rather than patched, so members who left
     * the family disappear.
     */
    private fun genFamilyMemberPreference() {
        if (context == null) {
            return
        }
        if (HomeInfoUtils.isSameUserInfos(mLastQueriedSharedUserInfos, mShareUserInfos)) {
            "same user info, do not update view".logi(ShareAlbumInviteFragment.TAG)
        } else {
            // remove family category to clear all previous members, basically this is used to remove members who are removed from family
            mFamilyMemberList = preferenceScreen.
                        findPreference(PREF_KEY_SHARE_TO_FAMILY_CATE) as GalleryPreferenceCategory?
            if (mFamilyMemberList != null) {
                preferenceScreen.removePreference(mFamilyMemberList!!)
            }
            mFamilyMemberList = GalleryPreferenceCategory(context, null)
            mFamilyMemberList?.title = getString(R.string.share_album_family_invite_family_cate_title)
            mFamilyMemberList?.key = PREF_KEY_SHARE_TO_FAMILY_CATE

            val familyMemberList = mShareUserInfos?.toCloudUserInfos()

            // The category is attached only when there are members, or when the list is empty but
            // the user owns the family. A null mShareUserInfos therefore leaves the screen with no
            // family category.
            if (familyMemberList != null && familyMemberList!!.isNotEmpty()) {
                preferenceScreen.addPreference(mFamilyMemberList!!)
                for (member in familyMemberList) {
                    val isInvited = mSharedUserIdSet.contains(member.userId)
                    val familyMemberPreference = ShareToFamilyMemberPreference(context!!, null, 0, false, member,
                    mAlbumServerId, isInvited, mIsOwnerAlbum)
                    mFamilyMemberList?.addPreference(familyMemberPreference)
                }
            } else if (mFamilyMemberList != null && mShareUserInfos != null) {
                // empty, then remove family prefrences
                // But if it is the creator who has no family, show an empty category
                if (mShareUserInfos!!.isFamilyOwner) {
                    preferenceScreen.addPreference(mFamilyMemberList!!)
                }
            }

            // if user is a family manager, add invite prefs to the end
            if (mShareUserInfos != null && mShareUserInfos!!.isFamilyOwner &&
                this.preferenceScreen.findPreference<androidx.preference.Preference>(PREF_KEY_SHARE_TO_FAMILY_CATE) != null) {
                val inviteFamilyMember = ShareToFamilyMemberPreference(context!!, null, 0, true, null,
                    mAlbumServerId, false, false)
                inviteFamilyMember.setOnPreferenceClickListener {
                    val trackInviteParams = ShareAlbumHelper.getShareAlbumGlobalParams("403.92.0.1.25138")
                    trackInviteParams["click_content"] = TRACK_CONTENT.INVITE_FAMILY_MEMBER.type
                    trackInviteParams["role"] = if(mIsOwnerAlbum) TRACK_CONTENT.CREATOR.type else TRACK_CONTENT.MEMBER.type
                    trackInviteParams["album_id"] = mAlbumServerId
                    trackInviteParams["album_type"] = if(Album.isShareAlbum(mAlbumlocalId.toLong()))
                    TRACK_CONTENT.ALBUM_TYPE_SHARE.type else TRACK_CONTENT.ALBUM_TYPE_NORMAL.type
                    TrackController.trackClick(trackInviteParams)
                    // Tracking happens before MiFamily is launched, and the click handler returns
                    // true to mark the click as consumed.
                    MiFamilyUtils.startMiFamily(
                        context!!, GalleryCloudUtils.getAccountName(),
                        UserInfoCache.getInstance().getDisplayUserName(GalleryCloudUtils.getAccountName()), mAlbumId, mAlbumName
                    )
                    true
                }
                mFamilyMemberList?.addPreference(inviteFamilyMember)
            }
            // Recorded even when nothing was attached, so a later identical result, including
            // null, is skipped.
            mLastQueriedSharedUserInfos = mShareUserInfos
        }
    }

    private fun addSharer(method: INVITE_METHOD) {
        // The install check happens before any request, so no network work is started when WeChat
        // is missing.
        if (method == INVITE_METHOD.METHOD_SHARE_BY_WECHAT) {
            if (!BaseMiscUtil.isPackageInstalled(PKG_WECHAT)) {
                ToastUtils.makeText(activity,getString(R.string.wechat_retry_install_msg))
                return
            }
        }
        // The listener is built from activity, not the fragment's context; the default branch of
        // onCompletion relies on this when it casts the context to AppCompatActivity.
        val urlListenerImpl = UrlRequestListenerImpl(WeakReference(this), WeakReference(activity), method)
        if (method == INVITE_METHOD.METHOD_SHARE_BY_BARCODE) {
            requestInvitationBarcodeUrl(urlListenerImpl)
        } else {
            requestInvitation(urlListenerImpl)
        }
    }

    /**
     * Receives the async invitation result. It returns quietly when the fragment is gone or
     * detached, or the context has been collected. It then branches on cancellation, success and
     * the error code.
     */
    class UrlRequestListenerImpl constructor(private val shareAlbumInviteFragmentRef: WeakReference<ShareAlbumInviteFragment>,
        private val contextRef: WeakReference<Context>,private val method: INVITE_METHOD) :
        AlbumShareUIManager.OnCompletionListener<Void?, AlbumShareOperations.OutgoingInvitation> {
        override fun onCompletion(
            futureType: Void?,
            result: AlbumShareOperations.OutgoingInvitation?,
            error: Int,
            isCancelled: Boolean
        ) {
            val shareAlbumInviteFragment: Fragment? = shareAlbumInviteFragmentRef.get()
            "error ${error} isAdd ${shareAlbumInviteFragment?.isAdded} cancel ${isCancelled}".logd(ShareAlbumInviteFragment.TAG)

            val shareAlbumInviteFragmentNew = shareAlbumInviteFragmentRef.get() ?: return
            if (!shareAlbumInviteFragmentNew.isAdded) {
                return
            }

            var context = contextRef.get() ?: return
            if (isCancelled) {
                UIHelper.toast(context, context.getString(R.string.cancel_hint))
                "invite cancelled".logd(ShareAlbumInviteFragment.TAG)
                // The cache key is the companion serverId from the latest request, not a value
                // carried by this listener.
                AlbumShareOperations.deleteCache(serverId)
                return
            }

            // A zero error with a null result falls through to the generic failure toast at the
            // end.
            if (error == 0 && result != null) {
                if (method == INVITE_METHOD.METHOD_SHARE_BY_WECHAT) {
                    // The WeChat share itself runs on the misc pool. Only a nonzero mError in its
                    // result produces a failure toast; a null async result stays silent.
                    ThreadManager.getMiscPool().submit(ThreadPool.Job {
                        WxShareUtils.shareToWx(context, result.url,
                            context.resources.getString(R.string.invite_wechat_user_title, shareAlbumInviteFragmentNew.mAlbumName),
                            shareAlbumInviteFragmentNew.mAlbumName, AlbumShareOperations.myName()) },
                            FutureListener { future ->
                                val asyncResult = future?.get()
                                if (asyncResult != null && asyncResult.mError != 0) {
                                    UIHelper.toast(context, context.getString(R.string.fail_hint))
                                }
                            }
                    )
                } else if (method == INVITE_METHOD.METHOD_SHARE_BY_BARCODE) {
                    // The barcode path does not use result.url; the QR activity receives the album
                    // id and the creator id instead.
                    shareAlbumInviteFragmentNew.goToQRInviteShareUserActivity()
                } else {
                    PhoneShareAlbumProvider.getInstance().shareOperation(
                        context as AppCompatActivity, method.type, result,
                        shareAlbumInviteFragmentNew.mAlbumName
                    )
                }
            } else if (error == 50024) {
                ToastUtils.makeText(context,R.string.share_album_risk_control_too_many_sharers_invite)
                DefaultLogger.i(ShareAlbumInviteFragment.TAG, "cannot invite since too many sharers server")
            } else if (error == 50087) {
                ToastUtils.makeText(context,R.string.share_album_risk_control_too_many_albums)
                DefaultLogger.i(ShareAlbumInviteFragment.TAG, "cannot invite since too many albums server")
            } else if (error == 50088) {
                ToastUtils.makeText(context,R.string.share_album_risk_control_invalid_name)
                DefaultLogger.i(ShareAlbumInviteFragment.TAG, "cannot invite since invalid album name server")
            } else {
                ("Invite failed, error code: " + error).logw(ShareAlbumInviteFragment.TAG)
                UIHelper.toast(context, context.getString(R.string.fail_hint))
            }
        }
    }

    /**
     * Any change to the owner or sharer cache reloads the family info from local storage and
     * rebuilds, subject to the same-info check.
     */
    private val mAlbumUserInfoCacheListener = DBCache.OnDBCacheChangedListener<String?, List<CloudUserCacheEntry?>> {
        mShareUserInfos = HomeInfoUtils.getFamilyShareUserInfos()
        genFamilyMemberPreference()
    }


    /**
     * Confirmation is asked only when E2EE is open, the user owns the album and the album is not
     * yet a share album. In every other case addSharer runs at once.
     */
    private fun handleInviteClick(method: INVITE_METHOD) {
        if (!GalleryE2EEManager.isE2EEOpen() || !mIsOwnerAlbum) {
            addSharer(method)
            return
        }

        if (Album.isShareAlbum(mAlbumlocalId.toLong())) {
            addSharer(method)
            return
        }
        showConfirmDialog(method)
    }

    /**
     * An open dialog is dismissed before its reference is replaced, so at most one stays visible.
     * If activity is null nothing is shown and no invite happens. Because setCancelable is false,
     * the user must choose a button, and only the positive one invites.
     */
    private fun showConfirmDialog(method: INVITE_METHOD) {
        mHasShowConfirmDialog = true
        if (mConfirmDialog != null && mConfirmDialog!!.isShowing) {
            mConfirmDialog?.dismiss()
        }
        mConfirmDialog = activity
            ?.let {
                AlertDialog.Builder(it)
                        .setTitle(R.string.share_album_family_invite_confirm_dialog_title)
                        .setMessage(R.string.share_album_family_invite_confirm_dialog_message)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok) { _, _ ->
                            addSharer(method)
                        }
                        .setCancelable(false)
                        .create()
            }
        mConfirmDialog?.show()
    }

    override fun getPreferencesResourceId(): Int {
        return R.xml.share_album_invite_preference
    }

    /**
     * Unlike the barcode path, this uses mServerId as it stands, without splitting, and stores it
     * in the companion for the cancel path.
     */
    private fun requestInvitation(urlListenerImpl: UrlRequestListenerImpl?) {
        val block =
            AlbumShareUIManager.BlockMessage.create(activity, getString(R.string.request_sms_url_title), getString(R.string.request_sms_url_msg))
        serverId = mServerId
        mFutureSms = AlbumShareUIManager.requestInvitationForOthersSmsAsync(
            mServerId,
            null, null, null, null, urlListenerImpl, block, serverId, mCreatorId
        )
    }

    /**
     * Applies the family-info response. Any failure (null future, null result or nonzero mError)
     * falls back to HomeInfoUtils.getFamilyShareUserInfos. A successful response is parsed and
     * also written to the DB. All UI work is posted with runOnUiThread.
     */
    internal class RequestFutureHandle(private val mInviteFragmentRef: WeakReference<ShareAlbumInviteFragment>, private val mActivityRef: WeakReference<Activity?>) : FutureListener<AsyncResult<String>?> {
        override fun onFutureDone(future: Future<AsyncResult<String>?>?) {
            val shareAlbumInviteFragment = mInviteFragmentRef.get()
            if (shareAlbumInviteFragment == null) {
                return
            }
            val activity = mActivityRef.get()
            if (activity == null) {
                return
            }

            // A null future or result skips the same-info check here, but
            // genFamilyMemberPreference repeats it anyway.
            if (future == null || future.get() == null) {
                val cachedUserInfos = HomeInfoUtils.getFamilyShareUserInfos()
                activity.runOnUiThread(Runnable {
                    shareAlbumInviteFragment.mShareUserInfos = cachedUserInfos
                    shareAlbumInviteFragment.genFamilyMemberPreference()
                })
                return
            }

            val result = future.get()
            val shareUserInfos: SharerUserInfos?
            if (result!!.mError == 0) {
                // Parsing happens before persisting, so the view uses the fresh data even though
                // the stored copy is written in the same step.
                shareUserInfos = GsonUtils.fromJson(result.mData, SharerUserInfos::class.java)
                ("requestForFamilyUserInfo success, user count: "
                                + shareUserInfos?.userInfos?.size).logd(ShareAlbumInviteFragment.TAG)
                HomeInfoUtils.updateFamilyUserInfoToDB(activity, result.mData!!)
            } else {
                // request failed, load from cache
                ("requestForFamilyUserInfo error: " + result.mError).logw(ShareAlbumInviteFragment.TAG)
                shareUserInfos = HomeInfoUtils.getFamilyShareUserInfos()
            }

            activity.runOnUiThread(Runnable {
                shareAlbumInviteFragment.mShareUserInfos = shareUserInfos
                // Checks on the UI thread against the last rendered info, so two overlapping
                // responses with equal content rebuild only once.
                if (HomeInfoUtils.isSameUserInfos(shareAlbumInviteFragment.mLastQueriedSharedUserInfos, shareAlbumInviteFragment.mShareUserInfos)) {
                    "get same userinfo, don't update view".logd(ShareAlbumInviteFragment.TAG)
                } else {
                    shareAlbumInviteFragment.genFamilyMemberPreference()
                }
            })
        }
    }

}
