/*
 * A parcelable reference to an SMB file path with an optional description. It can derive the file
 * name and a display path in which the description replaces the server part, and it deletes the
 * file through SmbFileHelper, reporting success as a boolean. The path is required; the
 * description may be null.
 */
package com.miui.gallery.StorageExplorer;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.miui.gallery.R;
import com.miui.gallery.util.UIHelper;

import java.io.File;
import java.util.ArrayList;

import junit.framework.Assert;

public class CompanionFile implements Parcelable {

    private String mSmbFilePath;

    private String mDescription;

    public CompanionFile(String smbFilePath, String description) {
        // A null path fails the JUnit assertion here, so the string methods below can rely on it.
        Assert.assertNotNull(smbFilePath);
        mSmbFilePath = smbFilePath;
        mDescription = description;
    }

    public boolean canEdit() {
        return false;
    }

    public void delete(Activity activity, final DeleteFinishListener listener) {
        ArrayList<String> smbFilePathToBeDeleted = new ArrayList<String>();
        smbFilePathToBeDeleted.add(mSmbFilePath);
        SmbFileHelper.delete(activity, smbFilePathToBeDeleted, new SmbFileHelper.DeleteFinishListener() {
            @Override
            public void onDeleteFinish(int succ, int fail) {
                if (listener != null) {
                    // Success means exactly one file was deleted, matching the single path sent; a
                    // toast is shown when none was.
                    listener.onDeleteFinish(1 == succ);
                }
                if (succ <= 0) {
                    UIHelper.toast(R.string.delete_smb_file_failed);
                }
            }
        }, false);
    }

    public String getName() {
        return mSmbFilePath.substring(mSmbFilePath.lastIndexOf(File.separator) + 1);
    }

    public String getDisplayPath() {
        String displayPath = mSmbFilePath;
        if (mSmbFilePath.startsWith("smb://")) {
            displayPath = mSmbFilePath.substring("smb://".length());
            int index = displayPath.indexOf(File.separator);
            if (displayPath.indexOf(File.separator) != -1) {
                return (mDescription == null ? "" : mDescription)
                        + displayPath.substring(index);
            } else {
            	return mSmbFilePath;
            }
        } else {
        	return mSmbFilePath;
        }
    }
    
    public static final Parcelable.Creator<CompanionFile> CREATOR =
    		new Parcelable.Creator<CompanionFile>() {

				@Override
				public CompanionFile createFromParcel(Parcel source) {
					// This reads the fields in the order writeToParcel writes them: path, then
					// description.
					return new CompanionFile(source.readString(), source.readString());
				}

				@Override
				public CompanionFile[] newArray(int size) {
					return new CompanionFile[size];
				}
    	
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSmbFilePath);
		dest.writeString(mDescription);
	}

    public static interface DeleteFinishListener {
        void onDeleteFinish(boolean succ);
    }
}
