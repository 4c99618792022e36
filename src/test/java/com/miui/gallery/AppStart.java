package com.miui.gallery;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, as Android does it: Robolectric creates the manifest's Application, then
 * this starts the launcher activity, or the component given by -Dstart.component (an activity, service,
 * receiver or provider of the manifest; a provider is called with the action as its method) with -Dstart.action, -Dstart.data (a URI) and -Dstart.extras (k=v,k=v; a value
 * "true"/"false" is a boolean, a number a long), idles the main looper, prints each visible view (class, id
 * name, text) and saves a PNG of the window to -Dstart.png (default target/start.png). -Dstart.photos=N first puts N
 * real photos of different days into the gallery through its media scanner. The app holds the storage
 * permissions (read images and videos) unless -Dstart.grant=false; -Dstart.qualifiers sets the screen (e.g. w1280dp-h800dp-land).
 * Run: mvn -q test -Dtest=AppStart [-Dstart.component=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // -Dstart.qualifiers=...: another screen (e.g. w1280dp-h800dp-land, a large screen in landscape).
        String qualifiers = System.getProperty("start.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        if (Boolean.parseBoolean(System.getProperty("start.grant", "true"))) {
            // The user has let the gallery read the photos (the home pager asks for it on a first start).
            shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        }
        int photos = Integer.getInteger("start.photos", 0);
        if (photos > 0) {
            scanPhotos(app, photos);
        }
        Intent intent = intent(app);
        String className = intent.getComponent().getClassName();
        PackageManager pm = app.getPackageManager();
        Class<?> cls = Class.forName(className);
        if (Activity.class.isAssignableFrom(cls)) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
            settle();
            Activity activity = controller.get();
            System.out.println("activity: " + className + (activity.isFinishing() ? " (finishing)" : ""));
            View decor = activity.getWindow().getDecorView();
            print(decor, 0);
            savePng(decor);
        } else if (Service.class.isAssignableFrom(cls)) {
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<? extends Service>) cls, intent)
                    .create().startCommand(0, 1).get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("service: " + service.getClass().getName() + " started");
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            BroadcastReceiver receiver = (BroadcastReceiver) cls.getDeclaredConstructor().newInstance();
            receiver.onReceive(app, intent);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("receiver: " + className + " took " + intent);
        } else if (android.content.ContentProvider.class.isAssignableFrom(cls)) {
            android.content.pm.ProviderInfo info = app.getPackageManager().getProviderInfo(intent.getComponent(), 0);
            android.os.Bundle result = app.getContentResolver().call(Uri.parse("content://" + info.authority),
                    intent.getAction(), intent.getDataString(), intent.getExtras());
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("provider: " + className + " called " + intent.getAction() + " -> " + result);
        } else {
            throw new IllegalArgumentException(className + " is no activity, service, receiver or provider");
        }
    }

    /**
     * -Dstart.photos=N: N real JPEG files in DCIM/Camera, taken at noon (UTC) two a day going back from
     * 2024-06-10, put into the gallery by its media scanner as the system would (the app holds the storage
     * permissions, as a user who granted them).
     */
    private static void scanPhotos(Application app, int count) throws Exception {
        File camera = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        java.text.SimpleDateFormat exifDate = new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss", java.util.Locale.US);
        exifDate.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long newest = 1718020800000L;
        for (int i = 0; i < count; i++) {
            File file = new File(camera, "IMG_" + (i + 1) + ".jpg");
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.getHSBColor((i * 0.13f) % 1f, 0.6f, 0.9f));
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            try (FileOutputStream out = new FileOutputStream(file)) {
                javax.imageio.ImageIO.write(image, "jpg", out);
            }
            androidx.exifinterface.media.ExifInterface exif = new androidx.exifinterface.media.ExifInterface(file);
            exif.setAttribute(androidx.exifinterface.media.ExifInterface.TAG_DATETIME_ORIGINAL,
                    exifDate.format(new java.util.Date(newest - (i / 2) * 86400000L - (i % 2) * 3600000L)));
            exif.setAttribute(androidx.exifinterface.media.ExifInterface.TAG_OFFSET_TIME_ORIGINAL, "+00:00");
            exif.saveAttributes();
        }
        shadowOf(app).grantPermissions("com.miui.gallery.permission.SCAN", "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.WRITE_EXTERNAL_STORAGE");
        android.os.Bundle result = app.getContentResolver().call(Uri.parse("content://com.miui.gallery.scanner"), "scan",
                camera.getAbsolutePath(), null);
        System.out.println("scanned " + camera + ": " + result);
    }

    /** Lets the main looper and the app's background loads (loaders, image decoding) finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent intent(Application app) {
        String component = System.getProperty("start.component", "");
        Intent intent = new Intent();
        if (component.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
            if (launchers.isEmpty()) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            intent = main;
            component = launchers.get(0).activityInfo.name;
        }
        intent.setComponent(new ComponentName(app.getPackageName(),
                component.startsWith(".") ? app.getPackageName() + component : component));
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(key, Long.parseLong(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (android.content.res.Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view.getContentDescription() != null) {
            line.append(" [").append(view.getContentDescription()).append(']');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }

    private static void savePng(View decor) throws Exception {
        int width = Math.max(1, decor.getWidth());
        int height = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("window " + width + "x" + height + " saved to " + out.getAbsolutePath());
    }
}
