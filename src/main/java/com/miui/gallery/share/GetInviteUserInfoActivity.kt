/*
 * Looks up a user from the account id typed into the edit text, and on a valid match opens
 * InviteShareUserActivity with that user's details and the album ids this activity was started
 * with. The ensure button is enabled only while the edit text holds text, kept in step by a
 * TextWatcher. A click checks the network, logs a tracking event, starts the lookup in the view
 * model and shows a waiting dialog. Success arrives through userInfoLiveData and failure through
 * the lookup's callback; both close the dialog and hide the soft keyboard. This activity finishes
 * when the invite screen returns result code 101.
 */
package com.miui.gallery.share

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.app.activity.MiuiActivity
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.share.utils.ShareAlbumContract
import com.miui.gallery.share.viewmodel.InviteXiaomiAccountViewModel
import com.miui.gallery.share.viewmodel.avatarUrl_verp
import com.miui.gallery.util.BaseNetworkUtils
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.ViewUtils
import com.miui.gallery.util.logger.logi
import miuix.androidbasewidget.widget.EditText
import miuix.appcompat.app.AlertDialog

open class GetInviteUserInfoActivity : MiuiActivity() {

    companion object

    private lateinit var root: View
    /**
     * Used by onEnsureBtnClicked, which starts the lookup, and by the observer in onCreate, which
     * handles its result.
     */
    val mViewModel: InviteXiaomiAccountViewModel by viewModels()
    /**
     * Read from the launching intent in onCreate and passed on unchanged to
     * InviteShareUserActivity; null if the extra was missing.
     */
    var mAlbumId: String? = null
        private set
    var mAlbumLocalId: String? = null
        private set
    var mAvatarImgView: ImageView? = null
        private set
    var mTopHintText: TextView? = null
        private set
    var mUserInfoLayout: View? = null
    var mEditText: EditText? = null
        private set
    var mWatcher: TextWatcher? = null
        private set
    var mEnsureBtn: Button? = null
        private set
    private var mWaitingDialg: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_invite_user_activity)
        mAlbumId = intent.getStringExtra("albumid")
        mAlbumLocalId = intent.getStringExtra("localAlbumid")
        mAvatarImgView = findViewById(R.id.avatar)
        mTopHintText = findViewById(R.id.top_hint_text)
        mUserInfoLayout = findViewById(R.id.user_info_layout)
        // Hidden at start, and no code in this class shows it again.
        mUserInfoLayout?.visibility = View.GONE
        mEditText = findViewById(R.id.edit_text)
        // The watcher reads mEnsureBtn only when the text changes, so it still works even though
        // the button is looked up after this.
        mWatcher = mEditText?.let {
            object : TextWatcher {
                override fun beforeTextChanged(sequence: CharSequence?, index: Int, count: Int, after: Int) {}
                override fun onTextChanged(sequence: CharSequence?, index: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable?) {
                    mEnsureBtn?.let {
                        it.isEnabled = !TextUtils.isEmpty(mEditText?.text)
                    }
                }
            }
        }
        mEditText?.addTextChangedListener(mWatcher)
        mEnsureBtn = findViewById(R.id.btn)
        // Sets the starting state, because the watcher only reacts to later edits; text already in
        // the field would otherwise leave the button in the wrong state.
        mEnsureBtn?.isEnabled = !TextUtils.isEmpty(mEditText?.text)
        mEnsureBtn?.setOnClickListener {
            onEnsureBtnClicked()
        }
        // Must be registered here in onCreate, because the Activity Result API throws if
        // registration happens after the activity has started, such as inside the observer.
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            logi(
                "activity result is $result",
                "GetInviteUserInfoActivity"
            )
            // Any result with code 101 finishes this screen, even when data is null or
            // invite_result is not 0; invite_result 0 only adds a log line. Other codes leave the
            // screen open for another search.
            if (result.resultCode == 101) {
                val data = result.data
                if (data != null) {
                    val invite_result =
                        data.getIntExtra("invite_result", 0)
                    if (invite_result == 0) {
                        logi(
                            "request success , finish self",
                            "GetInviteUserInfoActivity"
                        )
                    }
                }
                finish()
            }
        }
        mViewModel.userInfoLiveData.observe(this, Observer {
            it?.getContentIfNotHandled()?.let { bean ->
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                cancelWaitingDialog()
                // A null userId, or one shorter than six characters such as "12345", counts as a
                // failed lookup: the error toast is shown and nothing is launched.
                if (!checkUserIdValid(bean.userId)) {
                    showErrorToast()
                } else {
                    logi(
                        "get userInfo success",
                        "GetInviteUserInfoActivity"
                    )
                    // Started through launcher so that its result reaches the callback above.
                    val intent = Intent(
                        getActivity(),
                        InviteShareUserActivity::class.java
                    )
                    intent.putExtra("user_name", bean.nickname)
                    intent.putExtra("miliaoIconUrl", bean.avatarUrl_verp)
                    intent.putExtra("userid", bean.userId)
                    intent.putExtra("albumid", mAlbumId)
                    intent.putExtra("localAlbumid", mAlbumLocalId)
                    launcher.launch(intent)
                }
            }
        })
        // Only API 35 (Vanilla Ice Cream) and newer get the insets listener on the content root;
        // older versions keep the default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            root = findViewById<View>(android.R.id.content)!!
            ViewUtils.setOnApplyWindowInsetsListener(root)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the invite screen logs another view.
        TrackController.trackView(
            ShareAlbumHelper.getShareAlbumGlobalParams(
                "403.92.1.1.25139"
            )
        )
    }

    open fun onEnsureBtnClicked() {
        logi(
            "ensure btn onClick ",
            "GetInviteUserInfoActivity"
        )
        // Returns before any tracking, lookup or dialog, so nothing is left to clean up.
        if (!BaseNetworkUtils.isNetworkConnected()) {
            logi(
                "no network connected",
                "GetInviteUserInfoActivity"
            )
            ToastUtils.makeText(getActivity(), R.string.no_network_connect)
            return
        }
        // The !! throws if the helper returns null, so the click event and lookup never start.
        val globalParams = ShareAlbumHelper.getShareAlbumGlobalParams(
            "403.92.1.1.25140"
        )!!
        globalParams["click_content"] =
            ShareAlbumContract.TRACK_CONTENT.INVITE_MIACCOUNT_SEARCH.type
        TrackController.trackClick(globalParams)
        // The lambda is the failure path only; a successful lookup is delivered through
        // userInfoLiveData instead. The keyboard hide is posted to the edit text's message queue.
        mViewModel.getUserInfo(mEditText?.text.toString()) {
            logi(
                "invalid user info",
                "GetInviteUserInfoActivity"
            )
            mEditText?.post {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            }
            cancelWaitingDialog()
            showErrorToast()
        }
        showWaitingDialog()
    }

    fun showErrorToast() {
        ToastUtils.makeText(
            getActivity(),
            R.string.get_user_info_failed_hint
        )
    }

    // A user id counts as valid once it has at least six characters.
    fun checkUserIdValid(id: String?): Boolean =
        (id?.length ?: 0) >= 6

    /**
     * Each call builds a new dialog and keeps only the newest one in mWaitingDialg, which is the
     * one cancelWaitingDialog closes.
     */
    fun showWaitingDialog() {
        mWaitingDialg = AlbumShareUIManager.BlockMessage
            .create(this, null, getString(R.string.search_wait_msg), false, null)
            .buildDialog()
        mWaitingDialg?.show()
    }

    fun cancelWaitingDialog() {
        mWaitingDialg?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a dialog that is still showing when the activity is destroyed; if no dialog was
        // ever created, this does nothing.
        cancelWaitingDialog()
    }
}
