/*
 * Shares one image URI through the system chooser, reached through a lazily created shared
 * instance; an activity context launches it expecting a result with request code 1, and any other
 * context starts it as a new task.
 */
package com.miui.gallery.video.videoscreenshots;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

/**
 * description : 发起图片发送
 */
public class SendUtils {

    public static volatile SendUtils mInstance;

    public static SendUtils getInstance() {
        if (mInstance == null) {
            synchronized (SendUtils.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (mInstance == null) {
                    mInstance = new SendUtils();
                }
            }
        }
        return mInstance;
    }

    public void openSendPictureFile(Context context,String title,Uri uri) {
        // A null URI sends nothing and opens no chooser.
        if(null==uri){
            return ;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM,uri);
        intent.setType("image/*");
        if(context instanceof Activity){
            ((Activity)context).startActivityForResult(Intent.createChooser(intent, title),1);
        }else if(context instanceof FragmentActivity){
            ((FragmentActivity)context).startActivityForResult(Intent.createChooser(intent, title),1);
        }else{
            Intent chooser = Intent.createChooser(intent, title);
            // A context that is not an activity needs this flag to start an activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }
}
