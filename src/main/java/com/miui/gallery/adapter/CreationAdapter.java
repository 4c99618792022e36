/*
 * Shows creation entries in a RecyclerView and sends both taps and returning picker results to the
 * matching creation screen. fillCreationList first shows the list it can get synchronously, then
 * reloads on the misc pool. The job and its handler hold the adapter only weakly, so a pending
 * load does not keep it reachable. The handler passes the result to handleFillDataList, which
 * sorts it and refreshes the view. handleActivityResult maps request codes to the next screen,
 * which is mostly a media-editor activity chosen through its function model.
 */
package com.miui.gallery.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.activity.MacaronsActivity;
import com.miui.gallery.bus.GalleryEventBus;
import com.miui.gallery.bus.foreground.custom.RemoveCreationSpringEvent;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureHandler;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.CreationItemLayout;
import com.miui.gallery.ui.featured.data.CreationData;
import com.miui.gallery.util.ActionURIHandler;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.ClickUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.creation.CreationUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.market.MacaronInstaller;
import com.miui.gallery.widget.recyclerview.BaseViewHolder;
import com.miui.mediaeditor.api.FunctionModel;
import com.miui.mediaeditor.api.MediaEditorApiHelper;
import com.miui.mediaeditor.utils.MediaEditorUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CreationAdapter extends BaseRecyclerAdapter {
    /**
     * The backing list. handleFillDataList replaces its contents as a whole, and getItem,
     * getItemId and getItemCount read it.
     */
    public final ArrayList<CreationData> mEntranceArrayList = new ArrayList();
    public FragmentActivity mActivity;
    public LayoutInflater mLayoutInflater;

    public final View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rapid repeat taps are ignored. The entry comes back from the view tag set in
            // onBindViewHolder, and a null tag does nothing.
            if (!ClickUtils.isDoubleClick()) {
                CreationData data = (CreationData) view.getTag();
                if (data != null) {
                    CreationUtil.jump(mActivity, data, "recommend_creation");
                }
            }
        }
    };

    /**
     * Background load of the full creation list. If the adapter has already been collected when
     * the job runs, it returns an empty list instead.
     */
    public static class CreationGetJob implements ThreadPool.Job<ArrayList<CreationData>> {
        public final WeakReference<CreationAdapter> outerRef;

        public CreationGetJob(CreationAdapter adapter) {
            outerRef = new WeakReference<>(adapter);
        }

        @Override
        public ArrayList<CreationData> run(ThreadPool.JobContext jobContext) {
            ArrayList<CreationData> list = new ArrayList();
            CreationAdapter adapter = outerRef.get();
            if (adapter != null) {
                list = CreationUtil.getCreationDataList(false);
            }
            return list;
        }
    }

    /**
     * Forwards the job's result to handleFillDataList only while the adapter is still reachable. A
     * null future is ignored.
     */
    public static class EntranceGetFutureHandler extends FutureHandler<ArrayList<CreationData>> {
        public final WeakReference<CreationAdapter> outerRef;

        public EntranceGetFutureHandler(CreationAdapter adapter) {
            outerRef = new WeakReference<>(adapter);
        }

        @Override
        public void onPostExecute(Future<ArrayList<CreationData>> future) {
            if (future != null && outerRef.get() != null) {
                outerRef.get().handleFillDataList(future.get());
            }
        }
    }

    public CreationAdapter(FragmentActivity activity) {
        this.mActivity = activity;
        this.mLayoutInflater = LayoutInflater.from(mActivity.getApplicationContext());
    }

    /**
     * Returns null instead of throwing for a position outside 0 to size-1, such as -1 or size.
     */
    public CreationData getItem(int i) {
        if (i >= 0 && i < mEntranceArrayList.size()) {
            return mEntranceArrayList.get(i);
        }
        return null;
    }

    /**
     * The id comes from the entry's own index, not its position, so ids follow entries after a
     * re-sort. An out-of-range position gives -1.
     */
    public long getItemId(int i) {
        CreationData data = getItem(i);
        return data != null ? (long) data.getIndex() : -1;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = mLayoutInflater.inflate(R.layout.creation_item, viewGroup, false);
        return new BaseViewHolder(itemView);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CreationItemLayout cit = (CreationItemLayout) viewHolder.itemView;
        cit.bindData(mActivity, getItem(i));
        // For accessibility text, a name resource of -1 means the entry has a plain-text name; any
        // other value is resolved as a string resource.
        if (getItem(i).getNameRes() == -1) {
            cit.setContentDescription(getItem(i).getName());
        } else {
            cit.setContentDescription(cit.getContext().getResources().getString(getItem(i).getNameRes()));
        }
        CreationData data = getItem(i);
        // The tag is how mItemClickListener learns which entry was tapped, since the shared
        // listener has no position of its own.
        viewHolder.itemView.setTag(data);
        viewHolder.itemView.setOnClickListener(mItemClickListener);
        cit.setBackgroundResource(R.drawable.creation_more_normal_item_bg_drawable);
    }

    public int getItemCount() {
        return mEntranceArrayList.size();
    }


    /**
     * 重置入口列表
     */
    public void resetEntranceList(String tag) {
        fillCreationList();
    }

    /**
     * Shows the synchronous list at once when isValid accepts it. An asynchronous reload is then
     * always scheduled, and it refreshes the list again when it finishes.
     */
    public final void fillCreationList() {
        ArrayList<CreationData> list = CreationUtil.getCreationDataListSync();
        if (BaseMiscUtil.isValid(list)) {
            handleFillDataList(list);
        }
        ThreadManager.getMiscPool().submit(new CreationGetJob(this), new EntranceGetFutureHandler(this));
    }

    /**
     * When isValid rejects the list, the current entries are kept. notifyDataSetChanged runs
     * either way.
     */
    private void handleFillDataList(ArrayList<CreationData> list) {
        if (BaseMiscUtil.isValid(list)) {
            mEntranceArrayList.clear();
            mEntranceArrayList.addAll(list);
            CreationUtil.sortCreationList(mEntranceArrayList);
        }
        notifyDataSetChanged();
    }


    /**
     * Most cases act only on RESULT_OK. They forward the returned Intent itself, with extras added
     * where needed, once that feature's availability checks pass. Codes with no case are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 86: {
                if (resultCode == Activity.RESULT_OK) {
                    if (MediaEditorUtils.isMediaEditorAvailable()
                            && MediaEditorApiHelper.isAutoVideoAvailable()) {
                        final Bundle bundle = new Bundle();
                        // Marks the forwarded intent as coming from the auto path before the
                        // editor receives it.
                        bundle.putBoolean("is_from_auto", true);
                        data.putExtras(bundle);
                        goToMediaEditorActivity(data, "auto");
                    }
                }
                break;
            }
            case 76: {
                if (resultCode == Activity.RESULT_OK) {
                    // Collage goes through the URI handler instead of the media editor, with the
                    // picker result wrapped as an extra.
                    goToOtherActivity(data, GalleryContract.Common.URI_COLLAGE_FROM_PICKER);
                }
                break;
            }
            case 78: {
                if (resultCode == Activity.RESULT_OK) {
                    if (MediaEditorUtils.isMediaEditorAvailable()
                            && MediaEditorApiHelper.isDeviceSupportVlog()
                            && MediaEditorApiHelper.isVlogAvailable()) {
                        goToMediaEditorActivity(data, "vlog");
                    }
                }
                break;
            }
            case 81: {
                if (resultCode == Activity.RESULT_OK) {
                    if (MacaronInstaller.getInstance().checkInstall(mActivity)) {
                        // The returned intent is redirected to MacaronsActivity only after the
                        // installer check passes.
                        data.setComponent(new ComponentName(mActivity, MacaronsActivity.class));
                        mActivity.startActivity(data);
                    }
                }
                break;
            }
            case 77: {
                if (resultCode == Activity.RESULT_OK) {
                    if (MediaEditorUtils.isMediaEditorAvailable()
                            && MediaEditorApiHelper.isDeviceSupportPhotoMovie()) {
                        goToMediaEditorActivity(data, "photoMovie");
                    }
                }
                break;
            }
            case 79: {
                if (resultCode == Activity.RESULT_OK) {
                    if (MediaEditorUtils.isMediaEditorAvailable()
                            && MediaEditorApiHelper.isDeviceSupportMagicMatting()
                            && MediaEditorApiHelper.isMagicMattingAvailable()) {
                        goToMediaEditorActivity(data, "magicMatting");
                    }
                }
                break;
            }
            case 94: {
                // the spring festival activity reports a timeout
                if (resultCode == 502) {
                    DefaultLogger.d("CreationMoreAdapter", "spring activity time out");
                    // Removes the function by tag, tells foreground listeners through the event
                    // bus, then reloads this adapter's list.
                    MediaEditorApiHelper.removeFunctionByTag("springFestival");
                    RemoveCreationSpringEvent event = new RemoveCreationSpringEvent();
                    GalleryEventBus.getInstance().postCustomForegroundEvent(event);
                    fillCreationList();
                }
                break;
            }
            case 93: {
                if (resultCode == Activity.RESULT_OK) {
                    if (MediaEditorUtils.isMediaEditorAvailable()
                            && MediaEditorApiHelper.isSpringFestivalAvailable()) {
                        // Launched for a result with request code 94, so its outcome comes back to
                        // the timeout case above.
                        goToMediaEditorActivityForResult(data, "springFestival", 94);
                    }
                }
                break;
            }
            case 80: {
                if (resultCode == Activity.RESULT_OK) {
                    // editor_mode is set before the availability check, so it is added even when
                    // nothing is launched.
                    data.putExtra("editor_mode", 1);
                    if (MediaEditorUtils.isMediaEditorAvailable()) {
                        goToMediaEditorActivity(data, "magicSky");
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Wraps the intent under extra_intent and hands the URI to ActionURIHandler together with
     * mActivity.
     */
    public final void goToOtherActivity(Intent data, Uri uri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_intent", data);
        ActionURIHandler.handleUri(mActivity, uri, bundle);
    }

    /**
     * Looks up the editor function by tag and points the intent at its class inside the media
     * editor package. A tag missing from the map launches nothing.
     */
    public final void goToMediaEditorActivity(Intent data, String tag) {
        FunctionModel func = MediaEditorApiHelper.getFunctionModelMap().get(tag);
        if (func != null) {
            data.setComponent(new ComponentName("com.miui.mediaeditor", func.getFunctionClassName1()));
            mActivity.startActivity(data);
        }
    }

    /**
     * Uses the same lookup as goToMediaEditorActivity, but mActivity receives the result under
     * requestCode.
     */
    public final void goToMediaEditorActivityForResult(Intent data, String tag, int requestCode) {
        FunctionModel func = MediaEditorApiHelper.getFunctionModelMap().get(tag);
        if (func != null) {
            data.setComponent(new ComponentName("com.miui.mediaeditor", func.getFunctionClassName1()));
            mActivity.startActivityForResult(data, requestCode);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }


    /**
     * Drops the activity and inflater references. Creating or binding views, handling clicks and
     * handling results all use them, so none of these may run afterwards.
     */
    public void destroy() {
        mActivity = null;
        mLayoutInflater = null;
    }
}
