/*
 * Shows the failure screen for an AI image creation and decides what happens to the failed image
 * record. Each intent, from onCreate or onNewIntent, goes through dealIntent, which fills the name
 * and failure text and then calls ensureDeleteImage. That method loads the record by model id on
 * the IO dispatcher and either switches the screen to a continue-upload prompt or cancels the
 * image, unless its state is 90. The recreate button reads the flags this sets. onDestroy cancels
 * a record still in status 101 unless the user chose to continue uploading.
 */
package com.miui.gallery.ai.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.miui.gallery.R
import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.AiImageDBHelper
import com.miui.gallery.ai.utils.AiImageDataWrapUtils
import com.miui.gallery.ai.utils.AiImageStatusUtils
import com.miui.gallery.ai.utils.AiIntentUtils
import com.miui.gallery.ai.utils.AiJumpGuideHelper
import com.miui.gallery.ai.utils.AiTrackUtils
import com.miui.gallery.ai.utils.IntentUtils
import com.miui.gallery.ai.utils.ViewUtils
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.util.logger.DefaultLogger
import com.xiaomi.mipush.sdk.MiPushMessage

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import miuix.animation.Folme

import org.json.JSONObject

class AiImageCreateFailActivity : AiBaseActivity() {

    companion object {
        private const val TAG = "TAG-AiImageCreateFailActivity"
        /**
         * A failReason of exactly 1 selects the illegal-photo message and the "审核没过" track reason;
         * a missing or other value, such as 0 or 2, selects the network message and "训练失败".
         */
        private const val PUSH_TYPE_NO_USE_IMAGE = 1
    }

    lateinit var mImageNameView: TextView
    var mPersonImage: PersonImage? = null
    lateinit var mFailReason: TextView
    lateinit var mRecreateImageBtn: TextView
    /**
     * Cleared only on the continue-upload path, so onDestroy then keeps the pre-upload record.
     */
    var deleteImageWhenFinish = true
    /**
     * Empty until track() first runs; falls back to AiTrackUtils.AI_PUSH_SOURCE when the intent
     * has no enter_source.
     */
    var mFromType = ""
    /**
     * Set from the IO coroutine in ensureDeleteImage; until then a tap takes the recreate branch.
     */
    var isPreUploadFail = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without use access the activity closes before any view or intent is touched.
        if (!AiGalleryUtil.hasUseAccess()) {
            finish()
            return
        }
        setContentView(R.layout.activity_ai_illegal_photo)
        mImageNameView = findViewById(R.id.album_name)
        mFailReason = findViewById(R.id.fail_reason)

        mRecreateImageBtn = findViewById(R.id.recreate_image)
        ViewUtils.fitButtonMarginBottom(mRecreateImageBtn)
        val touch = Folme.useAt(mRecreateImageBtn).touch()
        touch.handleTouchOf(mRecreateImageBtn)
        mRecreateImageBtn.setOnClickListener {
            track(true)
            val personImage = mPersonImage
            // Only a loaded record in pre-upload state goes on to the progress page; every other
            // case restarts creation, as an update when the record's extras mark a local or cloud
            // update.
            if (personImage != null && isPreUploadFail) {
                IntentUtils.jumpToImageProgressPage(
                    this@AiImageCreateFailActivity, personImage.imageToken, "创建失败页", true
                )
                // The upload continues elsewhere, so the record must survive this activity's
                // onDestroy.
                deleteImageWhenFinish = false
                finish()
            } else {
                AiIntentUtils.ensureJumpToCreateImage(
                    context = this@AiImageCreateFailActivity, scope = lifecycleScope,
                    enterSource = "创建失败页",
                    isUpdate = AiImageDataWrapUtils.isUpdateImage(personImage?.extras) || AiImageDataWrapUtils.isCloudUpdateImage(personImage?.extras)
                ) {
                    lifecycleScope.launch {
                        AiJumpGuideHelper.getInstance().jumpTargetPage(this@AiImageCreateFailActivity,ignoreCreation = true,enterSource = "创建失败页")
                    }
                }
            }
        }
        // Runs before dealIntent so mFromType is already set when ensureDeleteImage checks it.
        track()
       
        val intent: Intent = intent
        dealIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        DefaultLogger.d(TAG, "onOptionsItemSelected ${item.itemId}")
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar home button and the back key both close the whole task, not just
                // this screen.
                finishAndRemoveTask()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        finishAndRemoveTask()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            dealIntent(it)
        }
    }

    /**
     * Reads a value of the given type from the intent extras, falling back to the
     * extras and the JSON content of an attached push message.
     */
    private inline fun <reified T : Any> parseIntentValue(intent: Intent, key: String): T? {
        // Lookup order is direct extras, then the push message's extra map, then the key in its
        // JSON content; the first value of type T wins.
        val value = intent.extras?.get(key)
        if (value is T) {
            return value
        }
        // Without a serialized MiPushMessage under "key_message", a missing or mistyped extra
        // yields null.
        val message = intent.getSerializableExtra("key_message") as? MiPushMessage ?: return null
        val extraValue = message.extra[key]
        if (extraValue is T) {
            return extraValue
        }
        return try {
            // A JSON value of another type fails the safe cast and gives null; content that isn't
            // valid JSON is logged and also gives null.
            JSONObject(message.content).opt(key) as? T
        } catch (e: Exception) {
            DefaultLogger.e("AiIntentUtils", "parsePushIntent:exception ", e)
            null
        }
    }

    fun dealIntent(intent: Intent) {
        val imageName = parseIntentValue<CharSequence>(intent, "nickname")
        mImageNameView.text = imageName

        val failType = parseIntentValue<Int>(intent, "failReason")

        if (null == failType || AiImageCreateFailActivity.PUSH_TYPE_NO_USE_IMAGE != failType) {
            mFailReason.setText(R.string.ai_create_image_fail_by_net)
        } else {
            mFailReason.setText(R.string.ai_create_image_fail_by_illegal_photo)
        }
        ensureDeleteImage(intent)
    }

    fun ensureDeleteImage(intent: Intent,ignorePreUploadState:Boolean = false) {
        val modeId =
            parseIntentValue<String>(intent, "modelId")
        // With no model id, no record is loaded, so mPersonImage and isPreUploadFail keep their
        // values.
        if (!modeId.isNullOrEmpty()) {
            lifecycleScope.launch(Dispatchers.IO) {
                val item = AiImageDBHelper.queryByTrainId(modeId).also {
                    // The loaded record's token is replaced by the model id, which later becomes
                    // the progress page's image token.
                    it.imageToken = modeId
                }
                mPersonImage = item
                val trainState = AiImageStatusUtils.dealTrainState(item.status)

                // 101: pre-upload state
                if(!ignorePreUploadState && !TextUtils.equals(AiTrackUtils.AI_PUSH_SOURCE,mFromType) && item.status == 101 && !AiImageStatusUtils.isTrainIdOverTime(item)){
                    DefaultLogger.w(TAG,"ensureDeleteImage: is pre upload state")
                    isPreUploadFail = true
                    // The coroutine runs on Dispatchers.IO, so view changes are posted to the UI
                    // thread.
                    runOnUiThread {
                        mRecreateImageBtn.setText(R.string.ai_continue_upload_photo)
                        mFailReason.text = getString(R.string.ai_photos_upload_fail_tip, mPersonImage?.imagePeopleName?:"")
                    }
                    return@launch
                }

                // State 90 from either the mapped train state or the raw status leaves the record
                // untouched.
                val isResume =
                    trainState == 90 || item.status == 90
                if (isResume) {
                    return@launch
                }
                // Every other loaded record is cancelled as soon as the failure screen handles it.
                AiImageDBHelper.cancelCurrentImage(modeId)
            }
        }
    }

    fun track(isReCreate: Boolean = false) {
        val intent = intent ?: return
        // Uses the same failReason mapping as dealIntent, so the track reason matches the message
        // shown.
        val dataType = parseIntentValue<Int>(intent, "failReason")
        val reason = if (null == dataType || AiImageCreateFailActivity.PUSH_TYPE_NO_USE_IMAGE != dataType) "训练失败" else "审核没过"
        mFromType = parseIntentValue<String>(intent, "enter_source") ?: AiTrackUtils.AI_PUSH_SOURCE
        DefaultLogger.w(TAG,"track: from type is $mFromType")
        val map = HashMap<String, Any?>()
        // Reports a view event on normal calls and a click event, with element_name added, when
        // called from the button.
        map["tip"] = if (isReCreate) "403.111.0.1.31407" else "403.111.1.1.31408"
        map["enter_source"] = mFromType
        map["reason"] = reason
        map["ai_image_name"] = mImageNameView.text?.toString()

        if(isReCreate){
            map["element_name"] = "重新生成形象"
        }
        TrackController.trackView(map)
    }

    override fun onDestroy() {
        // This check reads only the raw status 101, not the timeout, so a timed-out pre-upload
        // record is cancelled here too.
        if (deleteImageWhenFinish) {
            mPersonImage?.run {
                if (status == 101){
                    AiImageDBHelper.cancelCurrentImage(this)
                }
            }
        }
        super.onDestroy()
    }
}
