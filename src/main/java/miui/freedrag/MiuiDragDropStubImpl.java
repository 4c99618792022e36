/*
 * Extends MiuiDragDropStub with drag-and-drop hooks. Some hooks pass straight to
 * MiuiFreeDragHelper, and onDragStart hides the soft keyboard. On a drop into an activity whose
 * package is on a fixed list, the class asks for drag-and-drop permissions and, if media read
 * permissions are missing, requests them as well. Two logging hooks share the static flag
 * mDefaultWrite: miuiViewDropLog sets it and miuiViewRootImplDropLog reads and clears it, so they
 * must run in that order for the log line to appear.
 */
package miui.freedrag;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MiuiDragDropStubImpl extends MiuiDragDropStub {
    private static final String TAG = "MiuiDragDropImpl";
    /* 定义包名集合 对这些特定应用添加权限申请 */
    private static final HashSet<String> REQUEST_DRAG_DROP_PERMISSIONS_LIST =
            new HashSet<String>();

    /* 定义特定view集合 对这些view添加权限申请 */
    private static final ArrayList<String> REQUEST_DRAG_DROP_PERMISSIONS_VIEW_LIST =
            new ArrayList<String>();
    /* 标记View是否已处理DROP事件，用于ViewRootImpl中打印日志 */
    private static boolean mDefaultWrite;
    //静态区添加需要申请权限的包名和view类名
    static {
        // Package names are matched exactly against Activity.getPackageName(). Only drops into
        // these packages reach the permission logic.
        REQUEST_DRAG_DROP_PERMISSIONS_LIST.add("com.tencent.mm");
        REQUEST_DRAG_DROP_PERMISSIONS_LIST.add("com.tencent.mobileqq");
        // Fully qualified class name, resolved at drop time through the view's class loader in
        // checkDropViewClass.
        REQUEST_DRAG_DROP_PERMISSIONS_VIEW_LIST.add("com.tencent.mm.pluginsdk.ui.tools.ScrollControlRecyclerView");
        mDefaultWrite = false;
    }
    /**
     * Request code passed to requestPermissions for the media permission prompt; the activity's
     * permission result callback receives this value.
     */
    private static final int REQUEST_CODE_PERMISSIONS = Integer.MAX_VALUE;

    public void initMiuiFreeDrag(Context context) {
       MiuiFreeDragHelper.initialize(context);
    }

    public void dispatchTouchEventToFreeDrag(View view, MotionEvent event) {
        MiuiFreeDragHelper.dispatchTouchEvent(event,view);
    }

    public void onDragStart(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token selects the window whose keyboard is hidden, and flag 0 adds no
        // extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    public void requestDragAndDropPermissionsIfNeeded(DragEvent event, Activity activity, View view) {
        //判断事件是否为DROP同时判断获取Activity权限
        if (event.getAction() == DragEvent.ACTION_DROP && activity != null) {
            //判断应用是否在授权名单内
            if (REQUEST_DRAG_DROP_PERMISSIONS_LIST.contains(activity.getPackageName())) {
                //调用原生接口获取拖拽权限
                activity.requestDragAndDropPermissions(event);
                // 判断读写权限是否都未设置
                List<String> permissionList = new ArrayList<>();
                //如果targetSdkVersion大于等于33，读取文件的权限是READ_MEDIA_IMAGES和READ_MEDIA_VIDEO，反之是READ_EXTERNAL_STORAGE
                if (activity.getApplicationInfo() == null
                        || activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU) {
                    // Apps targeting below API 33, or whose application info is null, are checked
                    // for READ_EXTERNAL_STORAGE only. For example, target 32 takes this branch and
                    // target 33 takes the media branch.
                    if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                } else {
                    if (activity.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
                    }
                    if (activity.checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
                    }
                }
                // If nothing is missing, the method returns here, after
                // requestDragAndDropPermissions but before any clip data is touched.
                if (!permissionList.isEmpty()) {
                    Log.i(TAG, "The activity does not have permission to read " +
                           "DragAndDrop files, permissionList");
                } else {
                    // 权限都已经申请，直接返回。
                    return;
                }
                // 是否是特定的view，如果是需要将clipData读空
                if (checkDropViewClass(view)) {
                    // 填入空值，同时重新设置鉴权
                    if (event.getClipData() != null) {
                        // Each item slot of the event's ClipData is overwritten with null and the
                        // item count stays the same. This happens only when permissions are
                        // missing and the view matched a listed class.
                        for (int i = 0; i < event.getClipData().getItemCount(); i++) {
                            event.getClipData().setItemAt(i, null);
                        }
                    }
                }
                // Requests exactly the permissions found missing. The result arrives
                // asynchronously, and nothing in this method retries the drop.
                activity.requestPermissions(permissionList.toArray(new String[permissionList.size()]),
                        REQUEST_CODE_PERMISSIONS);
            }
        }
    }

    /**
     * 判断view类型是否在集合中
     */
    public boolean checkDropViewClass(View view) {
        // Returns true on the first listed class the view is an instance of, so subclasses of a
        // listed class also match. A class the view's loader cannot load is skipped silently.
        for (int i = 0; i < REQUEST_DRAG_DROP_PERMISSIONS_VIEW_LIST.size(); i++) {
            String className = REQUEST_DRAG_DROP_PERMISSIONS_VIEW_LIST.get(i);
            Class<?> clazz = null;
            try {
                //反射获取view类
                clazz = Class.forName(className,false,view.getClass().getClassLoader());
            } catch (Throwable t) {

            }
            //如果匹配，返回true
            if (clazz != null && clazz.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 回调接口
     */
    public void miuiFreeDragEventConsumerAccept(DragEvent event) {
        //如果当前consumer不为空
        if (MiuiFreeDragViewDragListener.mMiuiFreeDragEventConsumer != null) {
            // The consumer is a static field of MiuiFreeDragViewDragListener; when it is null the
            // event is ignored.
            MiuiFreeDragViewDragListener.mMiuiFreeDragEventConsumer.accept(event);
        }
    }

    public void miuiViewDropLog(View view) {
        // Only marks that a view handled a drop; the view argument is not used.
        mDefaultWrite = true;
    }

    public void miuiViewRootImplDropLog(int what) {
        // View已处理DROP事件时打印日志，随后重置标记
        if (mDefaultWrite && what == DragEvent.ACTION_DROP) {
            Log.d(TAG, "Entering the native process");
        }
        // The flag is cleared on every call, whatever the action, so a set flag lasts for exactly
        // one following call.
        mDefaultWrite = false;
    }
}
