package com.miui.gallery.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.ai.bean.AiUploadBaseImageInfo;
import com.miui.gallery.ai.bean.PersonImage;
import com.miui.gallery.ai.standin.AiCreationServer;
import com.miui.gallery.ai.utils.AiImageDBHelper;
import com.miui.gallery.ai.viewmodel.AiImageProgressViewModel;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * With access granted, the chosen photos are zipped, coded and uploaded to the server's stand-in, the AI image is saved
 * in the AI database and its train's success is recorded there.
 */
@RunWith(RobolectricTestRunner.class)
public class AiImageCreationTest {
    @Test
    public void chosenPhotosBecomeAnAiImageInTheAiDatabase() throws Exception {
        AiCreationServer server = grantedServer();
        try {
            AiImageProgressViewModel progress = new AiImageProgressViewModel();
            PersonImage image = makeAiImage(progress);
            assertEquals("Alice", image.getImagePeopleName());
            assertEquals("person-1", image.getPeopleId());
            assertFalse(server.uploadedBlocks(image.getImageToken()).isEmpty());
        } finally {
            server.denyAccess();
        }
    }

    /** The account, the network and the server's access for a test that makes AI images (access kept by the app). */
    static AiCreationServer grantedServer() throws Exception {
        AiCreationServer server = AiAccessActivityTest.server();
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accountManager = AccountManager.get(app);
        Account account = new Account("12345", "com.xiaomi");
        shadowOf(accountManager).addAccount(account);
        accountManager.setAuthToken(account, "miuisec_avatar", "avatar-token,avatar-security");
        BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        server.grantAccess();
        return server;
    }

    /** Three photos chosen for "Alice" made into an AI image, as the progress page makes it; waits for its train's success. */
    static PersonImage makeAiImage(AiImageProgressViewModel progress) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> files = new ArrayList<>();
        ArrayList<AiUploadBaseImageInfo> infos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File photo = new File(app.getFilesDir(), "photo" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40 * i, 90, 160));
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            files.add(photo.getPath());
            infos.add(new AiUploadBaseImageInfo(photo.getPath(), photo.length(), FileUtils.getSha256(photo.getPath()), i, i + 1, 0));
        }
        Bundle chosen = new Bundle();
        chosen.putSerializable("uploadPhotoFileInfo", files);
        chosen.putSerializable("uploadPhotoMetaDataInfo", infos);
        chosen.putString("uploadFileName", "creation_1");
        chosen.putString("album_name", "Alice");
        chosen.putString("album_id", "person-1");
        chosen.putString("enter_source", "精选页");
        int before = AiImageDBHelper.INSTANCE.queryPeopleImageList().size();
        progress.initData(chosen);

        ViewTestSupport.idleUntil(() -> AiImageDBHelper.INSTANCE.queryPeopleImageList().size() > before);
        List<PersonImage> images = AiImageDBHelper.INSTANCE.queryPeopleImageList();
        PersonImage image = images.get(images.size() - 1);
        // Once all blocks came the train is done: the image's state becomes 5, and the page asks for the pre-work
        // before it shows its success.
        ViewTestSupport.idleUntil(() -> AiImageDBHelper.INSTANCE.queryByTrainId(image.getImageToken()).getStatus() == 5);
        ViewTestSupport.idleUntil(() -> progress.getImageProgress().getValue() == AiImageProgressViewModel.ImageProgressState.FINISH_SUCCESS);
        return AiImageDBHelper.INSTANCE.queryByTrainId(image.getImageToken());
    }
}
