/*
 * Hosts the widget editor. onCreate picks a theme from the launch extras, locks phones to portrait
 * and reads the widget type. It then either adds a new editor fragment or, after recreation, finds
 * the restored one by FRAGMENT_TAG. Only CUSTOM and COLLECTION are edited; any other type,
 * including a null read from the intent, finishes the activity at once. Back presses reach the
 * fragment before the activity, and on pads a multitask-drag helper is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.miui.gallery.gallerywidget.custom.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle

import com.miui.gallery.R
import com.miui.gallery.activity.BaseActivity
import com.miui.gallery.gallerywidget.common.WidgetRelatedPageActionHelper
import com.miui.gallery.gallerywidget.common.WidgetType
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.util.BaseBuildUtil

/**
 * 小组件编辑页面
 */
class CustomWidgetEditorActivity: BaseActivity() {

    /**
     * Assigned in onCreate, either by initEditorFragment or by the tag lookup; onBackPressed reads
     * it directly.
     */
    private lateinit var mFragment: CustomWidgetEditorFragment<*>
    private var widgetRelatedPageActionHelper: WidgetRelatedPageActionHelper? =
        null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView so the layout inflates
        // with it; large screens and pads get the float variant.
        if (intent.getBooleanExtra(EXTRA_IS_PRE_EDIT_WIDGET, false) || intent.getBooleanExtra(EXTRA_IS_MAML_PRE_EDIT, false)) {
            setTheme(
                if (BaseBuildUtil.isLargeScreen() || BaseBuildUtil.isPad()) {
                    R.style.GalleryTheme_CustomWidgetEditorFloat
                } else {
                    R.style.GalleryTheme_CustomWidgetEditor
                }
            )
        } else {
            DefaultLogger.d(TAG, "shortcut for large screen")
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_widget_editor_2)
        mActionBar?.title =  getString(R.string.btn_gallery_widget_pre_edit)
        if (!BaseBuildUtil.isLargeScreen() && !BaseBuildUtil.isPad()) {
            DefaultLogger.i(TAG, "request screen orientation portrait cause not large screen")
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // An intent without the extra counts as CUSTOM; an extra that is present but not a
        // WidgetType reads as null, which the next check rejects.
        val widgetType: WidgetType?  = if (intent.hasExtra(KEY_WIDGET_TYPE)) {
            intent.getSerializableExtra(KEY_WIDGET_TYPE, WidgetType::class.java)
        } else {
            // 从小部件添加界面点击进入
            DefaultLogger.d(TAG, "is from miui widget, default type is CUSTOM")
            WidgetType.CUSTOM
        }
        if (widgetType != WidgetType.CUSTOM && widgetType != WidgetType.COLLECTION) {
            DefaultLogger.d(TAG, "input type[$widgetType] is not supported on editor")
            finish()
            return
        }
        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // by tag; adding it again would stack a second editor.
        if (savedInstanceState == null) {
            initEditorFragment(widgetType)
        } else {
            mFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as CustomWidgetEditorFragment<*>
        }
        if (BaseBuildUtil.isPad()) {
            widgetRelatedPageActionHelper = WidgetRelatedPageActionHelper()
            widgetRelatedPageActionHelper?.registerMultiTaskDragStart(this)
        }
    }

    override fun onBackPressed() {
        mFragment.onBackPressed()
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        DefaultLogger.d(TAG, "onNewIntent")
    }

    override fun onDestroy() {
        super.onDestroy()
        DefaultLogger.d(TAG, "onDestroy")
        widgetRelatedPageActionHelper?.unregister(this)
        widgetRelatedPageActionHelper = null
    }

    /**
     * 展示小组件编辑界面
     */
    fun initEditorFragment(type: WidgetType?) {
        // COLLECTION gets the album editor; CUSTOM and null both get the image editor.
        mFragment = if (type == WidgetType.COLLECTION) {
            CustomAlbumEditorFragment.getInstance()
        } else {
            CustomImageEditorFragment.getInstance()
        }
        supportFragmentManager.beginTransaction()
            .add(R.id.widget_editor_fragment_container, mFragment, FRAGMENT_TAG)
            .commit()
    }

    companion object {
        private const val TAG = "CustomWidgetEditorActivity"
        private const val FRAGMENT_TAG = "CustomWidgetEditorFragment"
        private const val EXTRA_IS_PRE_EDIT_WIDGET = "is_pre_edit_widget"
        private const val EXTRA_IS_MAML_PRE_EDIT = "is_maml_pre_edit"
        private const val KEY_WIDGET_TYPE = "widgetType"
    }

}
