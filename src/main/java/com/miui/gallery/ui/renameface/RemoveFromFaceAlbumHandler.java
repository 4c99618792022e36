package com.miui.gallery.ui.renameface;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;

import com.miui.gallery.R;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.model.PeopleContactInfo;
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;

import com.xiaomi.facecluster.FaceCluster;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.AlertDialog;

/**
 * "Remove from this person": the user picks where the chosen faces go, out of every person (the
 * first entry) or to another named person of the same kind (people or pets). A person named on the
 * name page comes back through {@link #finishWhenGetContact}.
 */
public class RemoveFromFaceAlbumHandler extends FaceAlbumHandlerBase {
    private final String mGroupId;
    private ActivityResultLauncher<Intent> mActivityResultLauncher;

    public RemoveFromFaceAlbumHandler(Activity activity, NormalPeopleFaceMediaSet faceSet, FaceAlbumHandlerListener listener) {
        this(activity, faceSet, listener, faceSet == null ? null : String.valueOf(faceSet.getGroupId()));
    }

    public RemoveFromFaceAlbumHandler(Activity activity, NormalPeopleFaceMediaSet faceSet, FaceAlbumHandlerListener listener,
                                      String groupId) {
        super(activity, faceSet, listener);
        mGroupId = groupId;
    }

    /** The launcher of the name page, whose result the owner hands to {@link #finishWhenGetContact}. */
    public void setActivityResultLauncher(ActivityResultLauncher<Intent> launcher) {
        mActivityResultLauncher = launcher;
    }

    /** The other named people of the same kind as this one, by name. */
    List<FaceFolderItem> queryTargets() {
        boolean pet = mFaceSet != null && mFaceSet.getFaceType() == 1;
        List<FaceClusterInfo> people = GalleryEntityManager.getInstance().query(FaceClusterInfo.class,
                "faceName IS NOT NULL AND faceName != '' AND (localFlag IS NULL OR localFlag != 8)"
                        + " AND (visibilityType IS NULL OR visibilityType != 2)"
                        + (pet ? " AND clusterType = 'PET'" : " AND (clusterType IS NULL OR clusterType != 'PET')")
                        + " AND clusterId != ?",
                new String[]{mGroupId == null ? "" : mGroupId}, "faceName", null);
        List<FaceFolderItem> targets = new ArrayList<>();
        if (people != null) {
            for (FaceClusterInfo person : people) {
                targets.add(new FaceFolderItem(person.getFaceName(), person.getClusterId()));
            }
        }
        return targets;
    }

    @Override
    public void show() {
        Activity activity = mActivityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        List<FaceFolderItem> targets = queryTargets();
        CharSequence[] entries = new CharSequence[targets.size() + 1];
        entries[0] = activity.getString(R.string.operation_remove_face);
        for (int i = 0; i < targets.size(); i++) {
            entries[i + 1] = targets.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.remove_from_album_title)
                .setItems(entries, (dialog, which) -> deliver(which == 0 ? null : targets.get(which - 1)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The name page's answer: the faces go to the person of that name, made when there is none yet.
     * No answer changes nothing.
     */
    public void finishWhenGetContact(PeopleContactInfo contact) {
        if (contact == null || TextUtils.isEmpty(contact.name)) {
            return;
        }
        GalleryEntityManager manager = GalleryEntityManager.getInstance();
        FaceClusterInfo person = manager.find(FaceClusterInfo.class, "faceName = ? AND (localFlag IS NULL OR localFlag != 8)",
                new String[]{contact.name});
        if (person == null) {
            List<FaceClusterInfo> last = manager.query(FaceClusterInfo.class, null, null, "clusterId DESC", "1");
            long clusterId = last == null || last.isEmpty() ? 1 : last.get(0).getClusterId() + 1;
            person = new FaceClusterInfo(clusterId, new FaceCluster.FaceSubClusterNode[0]);
            person.setFaceName(contact.name);
            person.setRelationType(PeopleContactInfo.getRelationType(contact.relationWithMe));
            if (mFaceSet != null && mFaceSet.getFaceType() == 1) {
                person.setClusterType("PET");
            }
            if (manager.insert(person) == -1) {
                return;
            }
        }
        deliver(new FaceFolderItem(person.getFaceName(), person.getClusterId()));
    }
}
