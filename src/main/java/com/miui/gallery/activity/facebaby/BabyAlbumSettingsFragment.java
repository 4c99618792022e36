/*
 * Shows and edits a baby album's settings (nickname, birthday and cover face) in one of two modes,
 * chosen by whether the intent extras carry a "babyAlbumLocalId" other than -1. In create mode
 * (-1) a finish button submits a background job that builds the baby album from the face cluster.
 * In edit mode, changes are saved when the page pauses, and only if they differ from the BabyInfo
 * passed in or the cover face was replaced. Dialogs, the face picker result and background jobs
 * all write the shared m* fields. Jobs on the misc pool hand their UI updates back through
 * mHandler, whose pending posts are dropped in onDestroyView.
 */
package com.miui.gallery.activity.facebaby;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.miui.gallery.R;
import com.miui.gallery.app.fragment.MiuiPreferenceFragment;
import com.miui.gallery.cloud.baby.BabyInfo;
import com.miui.gallery.cloud.operation.create.CreateGroupItem;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.glide.load.model.GalleryModel;
import com.miui.gallery.glide.util.FaceRegionRectF;
import com.miui.gallery.provider.BabyLockWallpaperDataManager;
import com.miui.gallery.provider.FaceManager;
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;
import com.miui.gallery.provider.deprecated.ThumbnailInfo;
import com.miui.gallery.strategy.IStrategyFollower;
import com.miui.gallery.ui.album.common.ReplaceAlbumCoverUtils;
import com.miui.gallery.util.BabyInfoUtils;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.baby.FindFace2CreateBabyAlbum;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.glide.GlideRequestManagerHelper;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.DebounceClickListener;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.DatePickerDialog;
import miuix.pickerwidget.widget.DatePicker;
import miuix.preference.TextPreference;

/**
 * Preference screen whose text preferences mirror mNickName and mBirthday; setPreferencesValue
 * copies the fields into them on resume and after each refresh.
 */
public class BabyAlbumSettingsFragment extends MiuiPreferenceFragment implements IStrategyFollower {
    public TextPreference mBabyNicknamePre;
    public TextPreference mChooseDate;
    public ImageView mFace;
    /**
     * Only passed into the ThumbnailInfo objects built here; nothing in this class assigns it.
     */
    public boolean mIsOtherShareAlbum;
    public Bitmap mCoverFaceBitmap;
    public String mCoverFacePath;
    public String mCoverFaceServerId;
    /**
     * Numeric birthday parts with a 1-based month, set by getBirthYearMonthDay and
     * mDateSetListener; they stay 0 until a date is parsed or picked.
     */
    public int mBirthdayYear;
    public int mBirthdayMonth;
    public int mBirthdayDay;

    /**
     * -1 marks create mode (see createOrBrowse); any other value is the existing baby album being
     * edited.
     */
    public Long mBabyAlbumLocalId;
    public Long mFaceAlbumLocalId;
    /**
     * Snapshot from the intent that babyInfoChanged compares against; it stays null in create
     * mode.
     */
    public BabyInfo mBabyInfoFrom;

    /**
     * Defaults used when no BabyInfo is supplied; flatBabyInfo overwrites them in edit mode.
     */
    public String mSex = "male";
    public String mBirthday;
    public String mNickName;
    public String mRelation = "father";
    public String mRelationText;
    public Boolean mIsAutoupdate = true;

    public long mPeopleClusterId;
    public String mPeopleServerId;

    public String mAlbumName;
    /**
     * Guards justSaveInfo2DbByJson so a save job is submitted at most once between an onResume and
     * the next save.
     */
    public boolean mHaveSaveBabyInfo;
    // 存在宝宝相册, 表示封面人脸是否被修改过
    public boolean mBabyFaceChanged;
    // 封面是否换脸
    public boolean mNeedSaveBabyFace;

    public View mChangeAvatarBtn;

    /**
     * Created on the thread that builds the fragment and used to run view updates posted from
     * misc-pool jobs.
     */
    public Handler mHandler = new Handler();
    public ThumbnailInfo mThumbnailInfo;
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Going through getPreferenceResourceId lets a subclass supply a different preference XML.
        setPreferencesFromResource(getPreferenceResourceId(), rootKey);
    }

    public int getPreferenceResourceId() {
        return R.xml.baby_album_setting_preference;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBabyNicknamePre = (TextPreference) findPreference("baby_name");
        mChooseDate = (TextPreference) findPreference("baby_birthday");
        // The face image and the avatar button come from the fragment's own view, not the
        // preference list; the button stays hidden until its click listener is attached below.
        mFace = getView().findViewById(R.id.go_to_setting);
        mChangeAvatarBtn = getView().findViewById(R.id.change_baby_avatar);
        mChangeAvatarBtn.setVisibility(View.GONE);

        // Every input comes from the host activity's intent extras, not from fragment arguments.
        Bundle bundle = getExtras();
        mBabyAlbumLocalId = bundle.getLong("babyAlbumLocalId", -1);
        // Edit mode: restore the saved BabyInfo into the fields and wrap the passed thumbnail
        // string for this album.
        if (mBabyAlbumLocalId != -1) {
            mBabyInfoFrom = bundle.getParcelable("baby_info");
            flatBabyInfo(mBabyInfoFrom);
            mThumbnailInfo = new ThumbnailInfo(mBabyAlbumLocalId, mIsOtherShareAlbum ,bundle.getString("thumbnail_info_of_baby"));
        }

        // The bitmap extra is shown at once; when a path is also given, bindFaceCover loads it
        // through Glide into the same view.
        mCoverFacePath = bundle.getString("face_path");
        mCoverFaceBitmap = bundle.getParcelable("face_bitmap");
        mAlbumName = bundle.getString("album_name");
        if (TextUtils.isEmpty(mAlbumName)) {
            mAlbumName = getString(R.string.face_album_not_named);
        }

        if (mCoverFaceBitmap != null) {
            mFace.setImageBitmap(mCoverFaceBitmap);
        }

        if (!TextUtils.isEmpty(mCoverFacePath)) {
            bindFaceCover();
        }

        // In create mode these ids identify the face cluster the album is built from; the picker
        // and the cover queries use them as well.
        mFaceAlbumLocalId = bundle.getLong("faceAlbumLocalId", -1);
        if (bundle.containsKey("faceAlbumServerId")) {
            mPeopleServerId = bundle.getString("faceAlbumServerId");
        }

        if (bundle.containsKey("faceAlbumClusterId")) {
            mPeopleClusterId = bundle.getLong("faceAlbumClusterId");
        }

        mCoverFaceServerId = bundle.getString("faceAlbumCoverFaceServerId");

        View finishViewButton = getView().findViewById(R.id.finish_fill_baby);
        // Create mode shows the finish button and takes name and birthday straight from the
        // extras, with the "not named" string as a placeholder name.
        if (createOrBrowse()) {
            finishViewButton.setVisibility(View.VISIBLE);
            mBirthday = bundle.getString("birthday");
            getBirthYearMonthDay(mBirthday);
            mNickName = bundle.getString("name");
            if (TextUtils.isEmpty(mNickName)) {
                mNickName = getString(R.string.face_album_not_named);
            }
        }

        // The nickname is compared case-insensitively with the placeholder, so the album cannot be
        // created until the user renames it. The job gets a BabyInfo with status 0 and a media set
        // for the chosen cluster.
        finishViewButton.setOnClickListener(arg -> {
            if (mNickName.equalsIgnoreCase(getString(R.string.face_album_not_named))) {
                ToastUtils.makeText(getContext(), getString(R.string.input_nickname_toast));
                return;
            }
            BabyInfo babyInfo = toBabyInfo(mPeopleServerId, 0);
            ThreadManager.getMiscPool().submit(new CreateBabyAlbumAndSaveBabyInfoJob(mNickName, babyInfo,
                    new NormalPeopleFaceMediaSet(mFaceAlbumLocalId, mPeopleServerId, mNickName, mPeopleClusterId, 0), getActivity(), mCoverFaceServerId));
        });

        mChangeAvatarBtn.setVisibility(View.VISIBLE);
        // Debounced, so a quick double tap opens the face picker only once; the picked face comes
        // back through onActivityResult.
        mChangeAvatarBtn.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClickConfirmed(View v) {
                IntentUtil.pickFace(getActivity(), getString(R.string.set_face_image), mPeopleServerId,
                        String.valueOf(mPeopleClusterId), String.valueOf(mFaceAlbumLocalId), null, 1, true);
            }
        });

        mBabyNicknamePre.setOnPreferenceClickListener(preference -> {
            rename(mNickName, getActivity());
            return true;
        });

        // The listener is attached to a single preference, so the key check only guards against
        // reuse elsewhere.
        mChooseDate.setOnPreferenceClickListener(preference -> {
            if ("baby_birthday".equals(preference.getKey())) {
                int[] array;
                int year;
                int month;
                int day;
                // An unset or invalid stored date opens the picker on today; otherwise it opens on
                // the stored date.
                if (!BabyInfoUtils.Companion.isValidDate(mBirthdayYear, mBirthdayMonth, mBirthdayDay)) {
                    array = BabyInfoUtils.Companion.getCurrentYearMonthDay(System.currentTimeMillis());
                    year = array[0];
                    month = array[1];
                    day = array[2];
                } else {
                    year = mBirthdayYear;
                    month = mBirthdayMonth;
                    day = mBirthdayDay;
                }
                // The picker counts months from 0, so a stored month of 3 opens it at index 2;
                // mDateSetListener adds the 1 back.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        mDateSetListener, year, month - 1, day);
                datePickerDialog.setLunarMode(false);
                DatePicker datePicker = datePickerDialog.getDatePicker();
                // Capping at now keeps a future birthday from being chosen.
                datePicker.setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();

                return true;
            }

            return false;
        });

        // Create mode works out a default birthday on a background thread; edit mode already has
        // mBirthday and refreshes at once.
        if (createOrBrowse()) {
            setCoverFaceAndBirthdayForCreateBaby(savedInstanceState);
        } else {
            refreshBabyInfo(savedInstanceState, mBirthday);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume allows one more save, so every return to the page can persist later edits.
        mHaveSaveBabyInfo = false;
        setPreferencesValue();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Edits are saved on pause rather than at each change; the flags inside
        // justSaveInfo2DbByJson decide whether a job is submitted.
        justSaveInfo2DbByJson();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops face and birthday updates still queued by background jobs so they do not run
        // against a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back by refreshBabyInfo and win over the computed birthday after
        // recreation.
        outState.putString("baby_birthday", mBirthday);
        outState.putString("baby_nick_name", mNickName);
    }

    public Bundle getExtras() {
        return getActivity().getIntent().getExtras();
    }

    public final void bindFaceCover() {
        // When no request manager is available for the view, only a warning is logged and mFace
        // keeps its current image.
        RequestManager requestManager = GlideRequestManagerHelper.safeGet(mFace);
        if (requestManager != null) {
            requestManager.asBitmap().placeholder(R.drawable.people_face_default).load(GalleryModel.of(mCoverFacePath)).into(mFace);
        } else {
            DefaultLogger.w("BabyAlbumSettingsFragment", "bindHeadFacePic failed, maybe caused by page destroy");
        }
    }

    public void setCoverFaceAndBirthdayForCreateBaby(Bundle savedInstanceState) {
        // Runs off the main thread: it loads the cover face, then takes the time of the cluster's
        // oldest image as the default birthday and posts the UI updates back to mHandler.
        ThreadManager.getMiscPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                loadAndSetBabyFace(jc);
                long time = FaceManager.queryTimeOfOldestImagesOfOnePerson(String.valueOf(mPeopleClusterId));
                // A non-positive time means no image time was found, so today is used instead.
                if (time <= 0) {
                    time = System.currentTimeMillis();
                }
                int[] array = BabyInfoUtils.Companion.getCurrentYearMonthDay(time);
                final String birthday = BabyInfoUtils.Companion.combine2Birthday(array[0], array[1], array[2]);
                // This post shows the current mBirthday; the computed default reaches the
                // preference through refreshBabyInfo in the next post, which the handler runs
                // afterwards.
                mHandler.post(() -> {
                    if (mChooseDate != null) {
                        mChooseDate.setText(mBirthday);
                    }
                });
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshBabyInfo(savedInstanceState, birthday);
                    }
                });
                return null;
            }
        });
    }

    /**
     * 刷新出生日期、昵称
     */
    public final void refreshBabyInfo(Bundle savedInstanceState, String birthday) {
        // After recreation only the keys actually present are restored and the birthday argument
        // is ignored; otherwise the given birthday replaces mBirthday. Either way the parsed parts
        // are updated before the preferences are refreshed.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("baby_nick_name")) {
                mNickName = savedInstanceState.getString("baby_nick_name");
            }
            if (savedInstanceState.containsKey("baby_birthday")) {
                mBirthday = savedInstanceState.getString("baby_birthday");
                getBirthYearMonthDay(mBirthday);
            }
        } else {
            mBirthday = birthday;
            getBirthYearMonthDay(mBirthday);
        }
        setPreferencesValue();
    }

    /**
     * 加载并设置人脸封面
     */
    public final void loadAndSetBabyFace(final ThreadPool.JobContext jc) {
        // Without a passed bitmap the cluster's cover image and face region are queried; if no
        // path comes back the view is left as it is.
        if (mCoverFaceBitmap == null) {
            FaceRegionRectF[] faceRegionRectF = new FaceRegionRectF[1];
            String path = FaceManager.queryCoverImageOfPeople(mPeopleClusterId, faceRegionRectF);
            if (path != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The query runs in the background, so the view may already be gone when
                        // this runs.
                        if (getView() == null) {
                            return;
                        }
                        // A valid face region crops the face out of the image; otherwise the micro
                        // thumbnail is shown, with the default face drawable as placeholder, error
                        // and fallback image.
                        if (FaceRegionRectF.isValidRegion(faceRegionRectF[0])) {
                            Glide.with(mFace).asBitmap().load(GalleryModel.of(path))
                                    .apply(GlideOptions.peopleFaceOf(faceRegionRectF[0]))
                                    .into(mFace);
                        } else {
                            Glide.with(mFace).asBitmap().load(GalleryModel.of(path))
                                    .apply(GlideOptions.microThumbOf()
                                            .placeholder(R.drawable.people_face_default)
                                            .error(R.drawable.people_face_default)
                                            .fallback(R.drawable.people_face_default))
                                    .into(mFace);
                        }
                    }
                });
            }
        } else {
            // A bitmap handed in through the extras takes priority over any query.
            mHandler.post(() -> {
                if (mFace != null) {
                    mFace.setImageBitmap(mCoverFaceBitmap);
                }
            });
        }
    }

    /**
     * True exactly in create mode, that is when no baby album id was passed.
     */
    public final boolean createOrBrowse() {
        return mBabyAlbumLocalId == -1;
    }

    public void setPreferencesValue() {
        mBabyNicknamePre.setText(mNickName);
        mChooseDate.setText(mBirthday);
    }

    /**
     * Opens a name dialog with the old name preselected. The OK button is re-validated on show and
     * on every text change. A name that fails validation on OK shows a toast and leaves mNickName
     * unchanged.
     */
    public void rename(String orFileName, Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(builder.getContext());
        builder.setTitle(R.string.input_baby_name);
        View v = factory.inflate(R.layout.baby_name_input_dialog_view, null);
        final EditText editView = v.findViewById(R.id.custom_dialog_content);
        editView.setText(orFileName);
        editView.selectAll();
        editView.setFocusable(true);
        editView.setFocusableInTouchMode(true);
        editView.requestFocus();

        builder.setView(v);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            String errorMessage = validateInputTextAndUpdateButtonState(editView.getText().toString(),
                    (AlertDialog) dialog);
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastUtils.makeText(context, errorMessage);
                return;
            }
            mNickName = editView.getText().toString();
            mBabyNicknamePre.setText(mNickName);
        });

        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = builder.create();

        // Validating once on show sets the OK button's initial state for the preset text.
        alertDialog.setOnShowListener(dialog -> validateInputTextAndUpdateButtonState(editView.getText().toString(), alertDialog));

        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String errorMessage = validateInputTextAndUpdateButtonState(editView.getText().toString(), alertDialog);
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.makeText(context, errorMessage);
                }
            }
        });

        alertDialog.show();
        // Keeps the keyboard open for the focused edit field as soon as the dialog appears.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * CreateGroupItem.checkFileNameValid returns an empty result for an acceptable name and an
     * error message otherwise; OK is enabled only in the empty case, and the message is returned
     * to the caller to show.
     */
    public final String validateInputTextAndUpdateButtonState(String content, AlertDialog dialog) {
        String errorMessage = CreateGroupItem.checkFileNameValid(getContext(), content);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(TextUtils.isEmpty(errorMessage));
        return errorMessage;
    }

    @Override
    public boolean isSupportCutoutModeShortEdges() {
        // Both cutout hooks keep the interface defaults.
        return IStrategyFollower.super.isSupportCutoutModeShortEdges();
    }

    @Override
    public boolean isNeedCheckCutoutBlacklist() {
        return IStrategyFollower.super.isNeedCheckCutoutBlacklist();
    }

    /**
     * Create mode never saves here; its data is written by the finish job instead. Both flags are
     * set before the job is submitted, so a repeated pause does not submit it again. The BabyInfo
     * is built with status 1.
     */
    public void justSaveInfo2DbByJson() {
        if (mHaveSaveBabyInfo || createOrBrowse()) {
            return;
        }

        if (babyInfoChanged() || mNeedSaveBabyFace) {
            mHaveSaveBabyInfo = true;
            mNeedSaveBabyFace = false;
            ThreadManager.getMiscPool().submit(new BabyInfoUtils.Companion.SaveBabyInfoJob(mPeopleServerId, toBabyInfo(mPeopleServerId,
                    1), mFaceAlbumLocalId, mBabyAlbumLocalId, mThumbnailInfo));
        }

    }

    /**
     * A picked micro-thumbnail path is shown at once on the calling thread. Without one, the
     * background job reloads the cover from mPeopleClusterId, so the caller must update the
     * cluster id first. The job then always replaces the people cover with the chosen group and
     * photo.
     */
    public final void refreshBabyFace(String groupId, String photoId, String microThumbPath, FaceRegionRectF pickedFaceRect) {
        if (!TextUtils.isEmpty(microThumbPath)) {
            if (FaceRegionRectF.isValidRegion(pickedFaceRect)) {
                Glide.with(mFace).asBitmap().load(GalleryModel.of(microThumbPath)).apply(GlideOptions.peopleFaceOf(pickedFaceRect)).into(mFace);
            } else {
                Glide.with(mFace).asBitmap().load(GalleryModel.of(microThumbPath))
                        .apply(GlideOptions.microThumbOf()
                                .placeholder(R.drawable.people_face_default)
                                .error(R.drawable.people_face_default)
                                .fallback(R.drawable.people_face_default))
                        .into(mFace);
            }
        }
        ThreadManager.getMiscPool().submit(jc -> {
            if (TextUtils.isEmpty(microThumbPath)) {
                loadAndSetBabyFace(jc);
            }
            ReplaceAlbumCoverUtils.replacePeopleFaceCover(groupId, photoId);
            return null;
        });
    }

    /**
     * A null BabyInfo only turns auto-update off and keeps the other defaults.
     */
    public final void flatBabyInfo(BabyInfo babyInfo) {
        if (babyInfo != null) {
            mNickName = babyInfo.mNickName;
            mBirthday = babyInfo.mBirthday;
            getBirthYearMonthDay(mBirthday);
            mSex = babyInfo.mSex;
            mRelation = babyInfo.mRelation;
            mRelationText = babyInfo.mRelationText;
            mIsAutoupdate = babyInfo.mAutoupdate;
            mPeopleServerId = babyInfo.mPeopleId;
        } else {
            mIsAutoupdate = false;
        }
    }

    /**
     * Holds the activity through a WeakReference so a queued job does not keep it alive. If the
     * activity is gone or destroyed, the job does nothing. After creating the album it refreshes
     * the lock-screen wallpaper data.
     */
    public static class CreateBabyAlbumAndSaveBabyInfoJob implements ThreadPool.Job<Void> {
        public NormalPeopleFaceMediaSet mFaceMediaSet;
        public BabyInfo mBabyInfo;
        public String mNickName;
        public WeakReference<FragmentActivity> mActivityRef;
        public String mCoverFaceServerId;

        public CreateBabyAlbumAndSaveBabyInfoJob(String nickName, BabyInfo babyInfo, NormalPeopleFaceMediaSet mediaSet, FragmentActivity activity, String coverFaceServerId) {
            this.mNickName = nickName;
            this.mBabyInfo = babyInfo;
            this.mFaceMediaSet = mediaSet;
            this.mActivityRef = new WeakReference<>(activity);
            this.mCoverFaceServerId = coverFaceServerId;
        }

        @Override
        public Void run(ThreadPool.JobContext jc) {
            FragmentActivity activity = mActivityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                FindFace2CreateBabyAlbum.createBabyAlbumAndSaveBabyInfo(mNickName, mBabyInfo, mFaceMediaSet, activity, mCoverFaceServerId);
                BabyLockWallpaperDataManager.getInstance().refresh();
            }
            return null;
        }
    }

    /**
     * Splits the text on "-" and takes the parts as year, month and day only when there are
     * exactly three; an empty string or another number of parts leaves the fields unchanged. A
     * part that is not a number makes Integer.parseInt throw NumberFormatException.
     */
    public void getBirthYearMonthDay(String mBirthday) {
        String[] monthDay;
        if (! TextUtils.isEmpty(mBirthday)) {
            monthDay = mBirthday.split("-");
            if (monthDay.length == 3) {
                mBirthdayYear = Integer.parseInt(monthDay[0]);
                mBirthdayMonth = Integer.parseInt(monthDay[1]);
                mBirthdayDay = Integer.parseInt(monthDay[2]);
            }
        }
    }

    /**
     * True when there is no snapshot or when any saved field differs from it; TextUtils.equals
     * treats two nulls as equal.
     */
    public boolean babyInfoChanged() {
        return mBabyInfoFrom == null
                || !TextUtils.equals(mNickName, mBabyInfoFrom.mNickName)
                || !TextUtils.equals(mBirthday, mBabyInfoFrom.mBirthday)
                || !TextUtils.equals(mSex, mBabyInfoFrom.mSex)
                || !TextUtils.equals(mRelation, mBabyInfoFrom.mRelation)
                || !TextUtils.equals(mRelationText, mBabyInfoFrom.mRelationText)
                || mIsAutoupdate != mBabyInfoFrom.mAutoupdate
                || !TextUtils.equals(mPeopleServerId, mBabyInfoFrom.mPeopleId);
    }

    /**
     * Builds a new BabyInfo from the current fields; the caller supplies the person id and the
     * status (0 on creation, 1 when saving edits).
     */
    public BabyInfo toBabyInfo(String personId, int status) {
        return new BabyInfo(mNickName, mBirthday, mSex, mRelation, mRelationText,
                personId, mIsAutoupdate, status);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only the auto-update flag is taken from the returned BabyInfo; the other fields keep
            // their current values.
            case 0:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mIsAutoupdate = ((BabyInfo) data
                            .getParcelableExtra("baby-info")).mAutoupdate;
                }
                break;
            // A picked face: it updates the cover face id and the cluster id, marks the face for
            // saving and redraws it.
            case 31:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mCoverFaceServerId = data
                            .getStringExtra("picked_face_server_id");
                    String groupId = data.getStringExtra("picked_face_group_id");
                    String photoId = data.getStringExtra("picked_face_photo_id");
                    String microPath = data.getStringExtra("picked_face_micro_path");
                    FaceRegionRectF pickedRect = data.getParcelableExtra("picked_face_region_rectf");
                    // The group id must be a numeric string; Long.valueOf throws
                    // NumberFormatException otherwise.
                    mPeopleClusterId = Long.valueOf(groupId);

                    // 已存在宝宝相册时，若还没有ThumbnailInfo，需要创建
                    if (!createOrBrowse()) {
                        if (mThumbnailInfo == null) {
                            mThumbnailInfo = new ThumbnailInfo(mBabyAlbumLocalId, mIsOtherShareAlbum, null);
                        }
                        mThumbnailInfo.setFaceId(mCoverFaceServerId);
                    }

                    mBabyFaceChanged = true;
                    mNeedSaveBabyFace = true;
                    // Runs after the cluster id update because refreshBabyFace may reload the
                    // cover from mPeopleClusterId.
                    refreshBabyFace(groupId, photoId, microPath, pickedRect);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The picker reports months from 0, so month 0 is stored as 1. The new date is only shown
     * here; it is saved on the next pause.
     */
    public DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mBirthdayYear = year;
                mBirthdayMonth = month+1;
                mBirthdayDay = dayOfMonth;
            mBirthday = BabyInfoUtils.Companion.combine2Birthday(mBirthdayYear, mBirthdayMonth, mBirthdayDay);
            mChooseDate.setText(mBirthday);
        }
    };
}
