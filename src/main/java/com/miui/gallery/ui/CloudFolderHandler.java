/*
 * Shows the dialogs for picking an existing cloud album, creating a new album or renaming one, and
 * hands the result to a CloudFolderListener as a CloudFolderItem. Each public entry point first
 * rebuilds mItems from the cloud album list, with a "create new" entry at index 0, and then opens
 * a dialog. The chooser lists mItems, and the name dialogs check typed names against mItems and
 * mSelectedFolderNames. mIsMove is shared state: the chooser's checkbox sets it, and both the
 * chooser click and the name dialog's OK pass it on. While the chooser is open, the handler
 * listens to UserInfoCache so that its rows are redrawn when user info changes.
 */
package com.miui.gallery.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.miui.gallery.R;
import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.cloud.CloudMediaSet;
import com.miui.gallery.cloud.CloudSharerMediaSet;
import com.miui.gallery.cloud.CloudSingleMediaSet;
import com.miui.gallery.cloud.CloudUtils;
import com.miui.gallery.cloud.CreateGroupItem;
import com.miui.gallery.cloud.DBCache;
import com.miui.gallery.cloud.UserInfo;
import com.miui.gallery.cloud.UserInfoCache;
import com.miui.gallery.common.BitmapUtils;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.ThreadPool;

import java.util.ArrayList;

public class CloudFolderHandler implements DialogInterface.OnClickListener, DBCache.OnDBCacheChangedListener<String, UserInfo> {

    /**
     * One row of the chooser, or a name the user typed. Every constructor sets isNewlyCreate, and
     * only the one-argument form sets it to true.
     */
    public static class CloudFolderItem {
        public String name;          //folder name
        public ThreadPool.Job<Bitmap> imageJob;
        public int count;            //image count in this folder
        public String localGroupId;
        public boolean isShareAlbum; // true if it is a share album
        public String description;   // share album description
        public String coverImagePath;
        public boolean isNewlyCreate;

        /**
         * Leaves isShareAlbum false and description null, since Java defaults apply to fields this
         * constructor does not set.
         */
        public CloudFolderItem(String aName, ThreadPool.Job<Bitmap> aJob, int aCount, String aLocalGroupId, String aPath) {
            name = aName;
            imageJob = aJob;
            count = aCount;
            localGroupId = aLocalGroupId;
            coverImagePath = aPath;
            isNewlyCreate = false;
        }

        public CloudFolderItem(String aName, ThreadPool.Job<Bitmap> aJob, int aCount, String aLocalGroupId, boolean aIsShareAlbum, String aDescription, String aPath) {
            name = aName;
            imageJob = aJob;
            count = aCount;
            localGroupId = aLocalGroupId;
            isShareAlbum = aIsShareAlbum;
            description = aDescription;
            coverImagePath = aPath;
            isNewlyCreate = false;
        }

        /**
         * Builds the item that the name dialog reports. The id, description and cover path are
         * empty strings, not null, and there is no image job.
         */
        public CloudFolderItem(String aName) {
            name = aName;
            imageJob = null;
            count = 0;
            localGroupId = "";
            isShareAlbum = false;
            description = "";
            coverImagePath = "";
            isNewlyCreate = true;
        }
    }

    /**
     * Null until a chooser has been shown. onDBCacheChanged checks for null before using it.
     */
    private MyAdapter mChooserAdapter;
    private GalleryActivity mActivity;
    private CloudFolderListener mCloudFolderListener;
    private final Bitmap mDefCover;
    private final Bitmap mDefFrame;
    /**
     * The chooser's list position is used directly as an index here, so position 0 must stay the
     * "create new" entry. refreshCloudFolderItems clears and refills this list on every entry
     * point.
     */
    private ArrayList<CloudFolderItem> mItems = new ArrayList<CloudFolderItem>();
    private AlertDialog mDialog;
    /**
     * May be null. Albums with these display names are left out of the list, and a new name that
     * matches one, ignoring case, is rejected.
     */
    private ArrayList<String> mSelectedFolderNames;
    private boolean mIsMove;
    /**
     * Input field of the most recently opened name dialog. That dialog's OK, show and text
     * listeners read it through this field.
     */
    private EditText mEditView;

    /**
     * Static, so it is shared by every handler. It is set when the create dialog is shown and
     * cleared when a name dialog is dismissed.
     */
    private static boolean sAlreadyShowCreateFolderDialog = false;

    /**
     * True from the moment the create dialog passes its quota check until any name dialog is
     * dismissed, including a rename dialog.
     */
    public static boolean alreadyShowCreateFolderDialog() {
        return sAlreadyShowCreateFolderDialog;
    }

    public interface CloudFolderListener {
        public void onGetFolderItem(CloudFolderItem folderItem, boolean isMove);
    }

    /**
     * Decodes the frame and cover once per handler. mDefCover is returned by the image job of the
     * "create new" entry.
     */
    public CloudFolderHandler(GalleryActivity activity, CloudFolderListener listener) {
        mActivity = activity;
        mCloudFolderListener = listener;
        mDefFrame = GalleryUtils.safeDecodeResource(mActivity.getAndroidContext().getResources(), R.drawable.photo_frame);
        Bitmap orinalCover = GalleryUtils.safeDecodeResource(mActivity.getAndroidContext().getResources(), R.drawable.cloud_album_default_cover);
        mDefCover = BitmapUtils.createBitmapWithFrame(orinalCover, mDefFrame, true);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyAdapter.quitCache();
        UserInfoCache.getInstance().removeListener(this);
        if (0 == which) {
            // The chooser is closed before the name dialog opens. mItems still holds the list
            // built when the chooser opened, and the album quota and duplicate checks use that
            // list.
            mDialog.dismiss();
            showCreateFolderDialogInternal();
        } else {
            CloudFolderItem ret = mItems.get(which);
            // The album's current image count is passed to the quota helper. When it refuses, the
            // method returns and the listener is not told about the pick.
            if (!CloudUtils.QuotaLimit.checkAndAlertImageQuotaInAnAlbum(mActivity.getAndroidContext(), ret.count)) {
                return;
            }
            if (null != mCloudFolderListener) {
                mCloudFolderListener.onGetFolderItem(ret, mIsMove);
            }
        }
    }

    /**
     * Rebuilds mItems. Entry 0 is "create new", with count 0 and a job that returns mDefCover. It
     * is followed by each CloudSingleMediaSet that is not a system album, not named in
     * mSelectedFolderNames and, for sharer sets, in normal status.
     */
    private void refreshCloudFolderItems() {
        mItems.clear();
        Context context = mActivity.getAndroidContext();
        CloudFolderItem item = new CloudFolderItem(context.getString(R.string.create_new_group), new ThreadPool.Job<Bitmap>() {
            @Override
            public Bitmap run(ThreadPool.JobContext jc) {
                return mDefCover;
            }
        }, 0, "", "");
        mItems.add(item);

        MediaSet cloudMediaSetSet = mActivity.getDataManager().getMediaSet("/com.miui.gallery.cloud.provider/all");
        // Reloads the album set in the calling thread before the albums are read. The log lines in
        // showChooserDialog bracket this refresh.
        cloudMediaSetSet.reload();
        for(MediaSet cloudMediaSet: cloudMediaSetSet.getAllAlbums()) {
            if(cloudMediaSet instanceof CloudSingleMediaSet && !CloudUtils.isSystemAlbum(((CloudSingleMediaSet) cloudMediaSet).getServerId())) {
                // Uses List.contains, which is a case-sensitive exact match on the display name,
                // unlike the case-insensitive isExists.
                if (mSelectedFolderNames != null && mSelectedFolderNames.contains(cloudMediaSet.getDisplayName())) {
                    continue; //ignore folder cur zone pick belonged
                }
                if (cloudMediaSet instanceof CloudSharerMediaSet && !((CloudSharerMediaSet)cloudMediaSet).isNormalStatus()) {
                    continue;
                }
                MediaItem coverMediaItem = (cloudMediaSet.getCoverMediaItem());
                ThreadPool.Job<Bitmap> job = null;
                // The job stays null when the album has no cover item, and the cover path below
                // becomes an empty string.
                if(coverMediaItem != null) {
                    job = coverMediaItem.requestImage(2);
                }
                String description = "";
                boolean isShareAlbum;
                if (cloudMediaSet instanceof CloudSharerMediaSet) {
                    isShareAlbum = true;
                    String creatorId = ((CloudSharerMediaSet) cloudMediaSet).getCreatorId();
                    if (!TextUtils.isEmpty(creatorId)) {
                        // Example: a shared album with a non-empty creator id gets the prefix plus
                        // share_from_value formatted with the name UserInfoCache returns for that
                        // id at build time. An empty creator id leaves the description empty.
                        description = context.getString(R.string.share_from_prefix) + context.getString(R.string.share_from_value,UserInfoCache.getInstance().getDisplayUserName(creatorId));
                    }
                } else {
                    isShareAlbum = false;
                    int shareUserCount = ((CloudMediaSet) cloudMediaSet).getShareUserCount();
                    // Example: a share count of 3 gives the prefix plus share_to_value formatted
                    // with 3. A count of 0 leaves the description empty.
                    if(shareUserCount != 0){
                        description = context.getString(R.string.share_from_prefix) + context.getString(R.string.share_to_value, shareUserCount);
                    }
                }
                // The bucket id is stored as a string in localGroupId, and the micro thumbnail
                // path of the cover is stored as the cover image path.
                CloudFolderItem cloudFolderItem = new CloudFolderItem(cloudMediaSet.getDisplayName(),
                        job, cloudMediaSet.getMediaItemCount(), String.valueOf(((CloudSingleMediaSet) cloudMediaSet).getBucketId()), isShareAlbum, description,
                        coverMediaItem == null ? "" : coverMediaItem.getMicroThumbnailFilePath());
                mItems.add(cloudFolderItem);
            }
        }
    }

    public void setSelectedFolderNames(ArrayList<String> selectedFolderNames) {
        mSelectedFolderNames = selectedFolderNames;
    }

    /**
     * Sets the excluded names before the refresh, so those albums are filtered out of this
     * chooser's list.
     */
    public void showChooserDialog(ArrayList<String> selectedFolderNames, String title, boolean canMove) {
        // Registered here and removed in onClick, or when the chooser is dismissed in any way.
        UserInfoCache.getInstance().addListener(this);
        setSelectedFolderNames(selectedFolderNames);
        Log.i("CloudFolderHandler", "add_to_cover: refresh starts");
        refreshCloudFolderItems();
        Log.i("CloudFolderHandler", "add_to_cover: refresh ends");
        showChooserDialogInternal(title, canMove);
    }
    

    public void showCreateFolderDialog() {
        // Refreshing first lets the quota check count the current albums and lets the duplicate
        // check see their names.
        refreshCloudFolderItems();
        showCreateFolderDialogInternal();
    }

    /**
     * Opens the name dialog with currentName preselected, and without the album quota check. If
     * currentName matches a non-shared album in the refreshed list, isExists flags it, so OK stays
     * disabled until the text changes.
     */
    public void showRenameDialog(String currentName) {
        refreshCloudFolderItems();
        showGetFolderNameDialogInternal(currentName, R.string.rename_album);
    }

    
    private void showChooserDialogInternal(String title, boolean canMove) {
        // The adapter is built over mItems itself, so the click positions in onClick line up with
        // the list indexes.
        mChooserAdapter = new MyAdapter(mActivity.getAndroidContext(), mItems);
        mDialog = new AlertDialog.Builder(mActivity.getAndroidActivity())
                .setTitle(title)
                .setPositiveButton(R.string.cancel, null)
                .setAdapter(mChooserAdapter, this)
                .create();
        // Removes the cache listener however the chooser closes, including the cancel button,
        // which has no click handler of its own and simply dismisses.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                UserInfoCache.getInstance().removeListener(CloudFolderHandler.this);
            }
        });
        View chooserView = mDialog.getLayoutInflater().inflate(R.layout.miui_choose_cloud_folder, null);
        CheckBox isMoveCheckBox = (CheckBox)chooserView.findViewById(R.id.cb_is_move);
        isMoveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsMove = isChecked;
            }
        });
        // A disabled box means the pick is never a move.
        mIsMove = canMove && isMoveCheckBox.isChecked();
        isMoveCheckBox.setEnabled(canMove);
        // The adapter inflates its rows with the dialog's inflater.
        mChooserAdapter.setLayoutInflater(mDialog.getLayoutInflater());
        mDialog.setView(chooserView);
        mDialog.show();
    }

    private void showCreateFolderDialogInternal() {
        // mItems.size() includes the "create new" entry, so with 5 albums the quota helper
        // receives 6. The flag is set only when the check passes.
        if (CloudUtils.QuotaLimit.checkAlbumQuota(mActivity.getAndroidContext(), mItems.size())) {
            sAlreadyShowCreateFolderDialog = true;
            showGetFolderNameDialogInternal("", R.string.create_new_group);
        }
    }

    private void showGetFolderNameDialogInternal(String defaultName, int titleId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.getAndroidContext());
        LayoutInflater layoutInflater = LayoutInflater.from(builder.getContext());

        builder.setTitle(titleId);

        View view = layoutInflater.inflate(R.layout.miui_new_group, null);
        mEditView = (EditText)view.findViewById(R.id.name);
        mEditView.setText(defaultName);
        // Selecting all of the default text lets the first keystroke replace the current name.
        mEditView.selectAll();

        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed here just as in validation. OK can only be pressed
                        // while validation returned no error.
                        String folderName = mEditView.getText().toString().trim();
                        if (null != mCloudFolderListener) {
                            mCloudFolderListener.onGetFolderItem(new CloudFolderItem(folderName), mIsMove);
                        }
                    }
                });

        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        // Validation runs once the dialog is shown, because AlertDialog buttons are only available
        // after show. This makes the OK state match the starting text before any typing.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                validateInputTextAndUpdateButtonState(mEditView.getText().toString(), dialog);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs for both the create and the rename dialog, clearing the shared flag for
                // every handler.
                sAlreadyShowCreateFolderDialog = false;
                Log.d("CloudFolderHandler", "OnDismiss: cloud folder handler");
            }
        });

        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String errorTips = validateInputTextAndUpdateButtonState(mEditView.getText().toString(), dialog);
                if (!TextUtils.isEmpty(errorTips)) {
                    Toast.makeText(mActivity.getAndroidContext(),errorTips, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
        // The soft input mode is set after show, so the keyboard is requested for the dialog's
        // window.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * The name is trimmed, then the duplicate check runs first and the format check only if the
     * name is not a duplicate. OK is enabled exactly when the returned tip is null or empty.
     */
    private String validateInputTextAndUpdateButtonState(String text, AlertDialog dialog) {
        String errorTips = null;
        String s = text.trim();
        if (isExists(s)) {
            errorTips = mActivity.getAndroidContext().getText(R.string.duplicate_album_name).toString();
        } else {
            errorTips = CreateGroupItem.checkFileNameValid(mActivity.getAndroidContext(), s);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(TextUtils.isEmpty(errorTips));
        return errorTips;
    }

    /**
     * Compares names ignoring case and skips shared albums, so a name equal to a shared album's
     * name is allowed. The "create new" entry is in mItems and is not shared, so typing its label
     * counts as a duplicate.
     */
    private boolean isExists(String newFolderName) {
        for (CloudFolderItem each: mItems) {
            if (!each.isShareAlbum && each.name.equalsIgnoreCase(newFolderName)) {
                return true;
            }
        }

        // Selected folders were filtered out of mItems, so they are checked separately here.
        if (mSelectedFolderNames != null) {
            for (String selectedFolderName: mSelectedFolderNames) {
                if (selectedFolderName.equalsIgnoreCase(newFolderName)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onDBCacheChanged(DBCache<String, UserInfo> cache) {
        if(mChooserAdapter!=null){
            mChooserAdapter.notifyDataSetChanged();
        }
    }
}
