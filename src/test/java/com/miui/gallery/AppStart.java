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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, as Android does it: Robolectric creates the manifest's Application, then
 * this starts the launcher activity, or the component given by -Dstart.component (an activity, service,
 * receiver or provider of the manifest; a provider is called with the action as its method, or queried or opened
 * on -Dstart.data with the action query or openFile, as -Dstart.caller where given), or else the activity
 * that takes the intent, with -Dstart.action,
 * -Dstart.data (a URI; /sdcard/ in it is the shared storage), -Dstart.type (a MIME type) and -Dstart.extras
 * (k=v,k=v; a value "true"/"false" is a boolean,
 * a number a long, anything else a string; k:type=v types it as int, long, bool, string, uri, uris (';' between
 * URIs), strings (';' between; /sdcard/ is the shared storage) or ints (',' between numbers); a value in double
 * quotes may hold a comma), idles the main looper, prints each visible view (class, id
 * name, text) and saves a PNG of the window to -Dstart.png (default target/start.png). -Dstart.caller=PACKAGE is the
 * calling package that a started activity sees. -Dstart.click=A,B,... then taps, in order, the visible view whose id
 * name, text, content description or class name is A (A#n: the n-th match, 0-based; A=text types the text into it;
 * A~long long-presses it; A~pull pulls down from it; back presses the Back key; one that lies beyond the screen in a
 * scrolling container is first scrolled into view), the nearest view from it up that takes a click, follows an
 * activity that the tap starts (or that a started activity hands over to), hands a finished activity's result back to the one that
 * started it for a result and prints a dialog or popup that opens; the screen in front at the end is printed and
 * saved (also when a tap finds no view). The clock starts an hour after boot and moves on a second (-Dstart.wait=
 * SECONDS) after the start and after each tap, the app's background work ending at each step of it. The runner
 * answers the app's permission requests as the system's dialog (granted unless -Dstart.grant=false) and its
 * confirm-credential requests as the lock screen's credential
 * page (the device has a screen lock; RESULT_OK unless -Dstart.credential=false); the toasts are printed. The device's
 * media store holds each photo and video that the runner makes. -Dstart.photos=N first puts N
 * real photos of different days into the gallery through its media scanner (with -Dstart.burst=true the shots of
 * one burst, IMG_BURST1.jpg ... IMG_BURSTN.jpg); -Dstart.videos=N puts N short videos after them (VID_n.mp4, 10 s
 * long as the platform reads them); -Dstart.screenshots=N makes N screenshots and N screen recordings, which the
 * gallery's scan of a start takes in from the media store. The app holds its own permissions and the
 * storage permissions (read images and videos) unless -Dstart.grant=false; -Dstart.qualifiers sets the screen
 * (e.g. w1280dp-h800dp-land). -Dstart.account=NAME signs the Xiaomi account NAME in, points the cloud at a loopback
 * cloud server (LocalGalleryCloudServer), turns on the backup of the albums that hold photos and runs the gallery's
 * sync once before the start (the photos go up); it prints what the server keeps; it also starts the AI creation
 * server's replacement; -Dstart.user=ID is another account that the cloud server knows, and the run ends by printing
 * the server's shared albums, homes and left albums; -Dstart.home=NAME gives the account a home with two screens and
 * the user in its family; -Dstart.shared=NAME is the user's album that the account has joined. -Dstart.google=NAME:
 * Photos is signed in as NAME with backup on. -Dstart.work=true runs the jobs that the app has scheduled, overnight,
 * before the start;
 * -Dstart.date=YYYY-MM-DD is the day that the story cards' rules take as today. -Dstart.places=PLACE[=DAY[..DAY]],...
 * gives the photos GPS in the device geocoder's cities by day, and the gallery names their places. The
 * other programs that stand-ins play are installed (package records, bound services); with -Dstart.editor=true the
 * media editor takes the edit of a picture or video. An app widget provider started
 * with APPWIDGET_UPDATE has its widgets' views printed and saved. The app's log lines are printed.
 * Run: mvn -q test -Dtest=AppStart [-Dstart.component=...]
 */
@RunWith(DeviceGL.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppStart.DeviceFileObserver.class, AppStart.DeviceContext.class,
        AppStart.DeviceFileDescriptor.class, DeviceGL.DeviceEGL.class, DeviceGL.DeviceGLES20.class,
        DeviceGL.DeviceTextureView.class, DeviceGL.DeviceGLSurfaceView.class, DeviceGeocoder.class},
        instrumentedPackages = "com.google.android.gles_jni")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {
    /** The device's file observer: a path that is not there is not watched (Robolectric's throws instead). */
    @org.robolectric.annotation.Implements(android.os.FileObserver.class)
    public static class DeviceFileObserver extends org.robolectric.shadows.ShadowFileObserver {
        @Override
        @org.robolectric.annotation.Implementation
        protected synchronized void startWatching() throws java.io.IOException {
            try {
                super.startWatching();
            } catch (java.io.IOException e) {
                System.out.println("file observer: " + e);
            }
        }
    }

    /**
     * A file descriptor handed over a binder, as on a device: the receiver gets its own descriptor of the file while
     * the sender keeps its own open (Robolectric's is usable only once the sender's is closed).
     */
    @org.robolectric.annotation.Implements(android.os.ParcelFileDescriptor.class)
    public static class DeviceFileDescriptor extends org.robolectric.shadows.ShadowParcelFileDescriptor {
        @Override
        @org.robolectric.annotation.Implementation
        protected void writeToParcel(android.os.Parcel out, int flags) {
            super.writeToParcel(out, flags);
            File file = org.robolectric.util.ReflectionHelpers.getField(this, "origFile");
            int id = org.robolectric.util.ReflectionHelpers.getField(this, "fileIdPledgedOnClose");
            if ((flags & android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE) == 0 && file != null) {
                java.util.Map<Integer, java.io.RandomAccessFile> inTransit = org.robolectric.util.ReflectionHelpers
                        .getStaticField(org.robolectric.shadows.ShadowParcelFileDescriptor.class, "filesInTransitById");
                try {
                    inTransit.put(id, new java.io.RandomAccessFile(file, "r"));
                } catch (java.io.IOException e) {
                    System.out.println("file descriptor: " + e);
                }
            }
        }
    }

    /**
     * The device's service binding (a bind to another program's service reaches the stand-in that plays it) and its
     * permission check of a caller.
     */
    @org.robolectric.annotation.Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class DeviceContext extends org.robolectric.shadows.ShadowContextImpl {
        /** The other programs' services, by component. */
        static final java.util.Map<ComponentName, android.os.IBinder> SERVICES = new java.util.HashMap<>();

        @Override
        @org.robolectric.annotation.Implementation
        protected boolean bindService(Intent intent, android.content.ServiceConnection connection, int flags) {
            ComponentName component = intent.getComponent();
            for (ComponentName service : SERVICES.keySet()) {
                if (component == null && service.getPackageName().equals(intent.getPackage())) {
                    component = service;
                }
            }
            android.os.IBinder binder = component == null ? null : SERVICES.get(component);
            if (binder == null) {
                return super.bindService(intent, connection, flags);
            }
            ComponentName bound = component;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> connection.onServiceConnected(bound, binder));
            return true;
        }

        /** The permission of the app that calls in through a binder (Robolectric's checks this app's own). */
        @Override
        @org.robolectric.annotation.Implementation
        protected int checkCallingPermission(String permission) {
            return checkPermission(permission, android.os.Binder.getCallingPid(), android.os.Binder.getCallingUid());
        }
    }

    /** The permission requests that the system's dialog has answered. */
    private final Set<Object> mAnswered = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The toasts printed so far. */
    private int mToasts;
    /** Whether the first activity's result to its caller is printed. */
    private boolean mResultPrinted;

    /** An activity of the run: its controller, the intent that started it and the request code of its caller. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity get() {
            return controller.get();
        }
    }

    @Test
    public void start() throws Exception {
        // A device's clock: the app starts long after boot (the application is made after this, lazily).
        org.robolectric.shadows.ShadowSystemClock.advanceBy(1, java.util.concurrent.TimeUnit.HOURS);
        // -Dstart.qualifiers=...: another screen (e.g. w1280dp-h800dp-land, a large screen in landscape).
        String qualifiers = System.getProperty("start.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // Each activity has its own context on the screen's display, as on a device (Robolectric's default: the app's).
        System.setProperty("robolectric.createActivityContexts", "true");
        // Frames come as the device's clock moves (a view that draws every frame keeps the clock from standing still).
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The app holds the permissions it declares (the scanner's, the providers'), as it does on a device.
        android.content.pm.PermissionInfo[] own = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).permissions;
        for (int i = 0; own != null && i < own.length; i++) {
            shadowOf(app).grantPermissions(own[i].name);
        }
        if (Boolean.parseBoolean(System.getProperty("start.grant", "true"))) {
            // The user has let the gallery read the photos (the home pager asks for it on a first start).
            shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        }
        // The device has a screen lock, so the system's credential page can confirm the user.
        android.app.KeyguardManager keyguard = app.getSystemService(android.app.KeyguardManager.class);
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(app.getUserId(), true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        // The device's media store, which the camera and the system's scanner fill.
        Robolectric.setupContentProvider(com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider.class,
                android.provider.MediaStore.AUTHORITY);
        installPrograms(app);
        int photos = Integer.getInteger("start.photos", 0);
        if (photos > 0) {
            scanPhotos(app, photos);
        }
        int videos = Integer.getInteger("start.videos", 0);
        if (videos > 0) {
            scanVideos(app, videos);
        }
        int screenshots = Integer.getInteger("start.screenshots", 0);
        if (screenshots > 0) {
            takeScreenshots(app, screenshots);
        }
        if (!Boolean.parseBoolean(System.getProperty("start.grant", "true"))) {
            // The scan ran as the system's; the user has not let the gallery read the photos.
            shadowOf(app).denyPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        String accountName = System.getProperty("start.account", "");
        String day = System.getProperty("start.date", "");
        if (!day.isEmpty()) {
            // -Dstart.date=YYYY-MM-DD: the day that the story cards' rules take as today, at the run's time of day.
            long offset = java.time.LocalDate.parse(day).toEpochDay() - java.time.LocalDate.now().toEpochDay();
            org.robolectric.util.ReflectionHelpers.setStaticField(com.miui.gallery.card.scenario.DateUtils.class, "sClock",
                    (java.util.function.LongSupplier) () -> System.currentTimeMillis() + offset * 86400000L);
        }
        if (Boolean.getBoolean("start.work")) {
            runScheduledWork(app);
        }
        com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer cloud = accountName.isEmpty() ? null
                : syncToCloud(app, accountName);
        // The AI creation server's replacement (it grants no access); the device has its advertising id.
        com.miui.gallery.ai.standin.AiCreationServer ai = accountName.isEmpty() ? null
                : com.miui.gallery.ai.standin.AiCreationServer.start();
        if (ai != null) {
            System.setProperty("gallery.ai.host", ai.host());
            System.setProperty("miui.oaid", java.util.UUID.randomUUID().toString());
        }
        try {
            run(app);
        } finally {
            if (cloud != null) {
                for (org.json.JSONObject album : cloud.sharedAlbums(accountName)) {
                    System.out.println("cloud shares: " + album);
                }
                for (org.json.JSONObject report : cloud.tipOffs()) {
                    System.out.println("cloud tip-offs: " + report);
                }
                for (org.json.JSONObject home : cloud.homes(accountName)) {
                    System.out.println("cloud homes: " + home);
                }
                if (!cloud.exitedAlbums().isEmpty()) {
                    System.out.println("cloud exits: " + cloud.exitedAlbums());
                }
                System.clearProperty(com.miui.gallery.cloud.HostManager.SERVER_PROPERTY);
                cloud.close();
            }
            if (ai != null) {
                System.clearProperty("gallery.ai.host");
                System.clearProperty("miui.oaid");
                ai.stop();
            }
        }
    }

    /**
     * The other programs that the device has installed, as their stand-ins say (as the tests install them): the
     * package manager's records (the media editor with the API version and the creation functions that it offers;
     * the AI service with its SDK version; the sub screen center; Photos) and their services that the app binds
     * (the AI core with its segment plugin, the AI service, cast, share, tap share, sub screen, Photos backup), the
     * security center's share provider and the radio's CDC service.
     */
    private static void installPrograms(Application app) {
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(app.getPackageManager());
        android.content.pm.PackageInfo editor = packageInfo("com.miui.mediaeditor");
        editor.applicationInfo.metaData.putInt("com.miui.mediaeditor.api_for_gallery",
                com.miui.mediaeditor.MediaEditorApp.API_FOR_GALLERY);
        packages.installPackage(editor);
        ComponentName functions = new ComponentName(editor.packageName, com.miui.mediaeditor.MediaEditorApp.class.getName());
        packages.addActivityIfNotPresent(functions);
        android.content.IntentFilter function = new android.content.IntentFilter("com.miui.mediaeditor.action.FUNCTION");
        function.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(functions, function);
        // the functions' pages, which the gallery starts by their class names
        for (com.miui.mediaeditor.api.FunctionModel model : com.miui.mediaeditor.MediaEditorApp.functions().values()) {
            packages.addActivityIfNotPresent(new ComponentName(editor.packageName, model.getFunctionClassName1()));
        }
        if (Boolean.getBoolean("start.editor")) {
            // -Dstart.editor=true: the media editor also takes the edit of a picture or video, as the app does on a device.
            for (String type : new String[]{"image/*", "video/*"}) {
                android.content.IntentFilter edit = android.content.IntentFilter.create(Intent.ACTION_EDIT, type);
                edit.addCategory(Intent.CATEGORY_DEFAULT);
                packages.addIntentFilterForActivity(functions, edit);
            }
        }
        android.content.pm.PackageInfo aiService = packageInfo(com.xiaomi.aiservice.core.AICoreService.PACKAGE);
        aiService.applicationInfo.metaData.putString("ai_sdk_code", "102");
        packages.installPackage(aiService);
        packages.installPackage(packageInfo("com.xiaomi.subscreencenter"));
        // Photos comes with the system (a preinstalled app), as the backup client that trusts it expects.
        android.content.pm.PackageInfo photos = packageInfo(com.google.android.apps.photos.backup.apiservice.sdk.PhotosSdkBackupApiServiceStandIn.PACKAGE);
        photos.applicationInfo.flags |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        packages.installPackage(photos);
        // Its pages, which the backup service hands out as pending intents.
        ComponentName photosPages = new ComponentName(photos.packageName, "com.google.android.apps.photos.home.HomeActivity");
        packages.addActivityIfNotPresent(photosPages);
        for (String page : new String[]{"CONNECTION_CONSENT", "BACKUP_SETTINGS", "BACKUP_STATUS", "BACKUP_FOLDERS"}) {
            android.content.IntentFilter filter = new android.content.IntentFilter("com.google.android.apps.photos.action." + page);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(photosPages, filter);
        }
        java.util.Map<ComponentName, android.os.IBinder> services = DeviceContext.SERVICES;
        services.put(new ComponentName(com.xiaomi.aiservice.core.AICoreService.PACKAGE,
                com.xiaomi.aiservice.core.AICoreService.class.getName()),
                Robolectric.setupService(com.xiaomi.aiservice.core.AICoreService.class).onBind(null));
        services.put(new ComponentName("com.xiaomi.aicr", "com.xiaomi.aicr.access.AiCrCoreService"),
                new com.xiaomi.aicr.access.AiCrCoreServiceStandIn());
        services.put(new ComponentName("com.drariro.service", "com.drariro.service.CastService"),
                new com.drariro.service.CastServiceStandIn());
        services.put(new ComponentName(com.miui.mishare.app.connect.MiShareGalleryConnectivity.SERVICE_PACKAGE,
                com.miui.mishare.app.connect.MiShareGalleryConnectivity.SERVICE_CLASS),
                new com.miui.mishare.connectivity.MiShareServiceStandIn(app, 4));
        services.put(new ComponentName("com.miui.mishare.connectivity", "com.miui.mishare.connectivity.TapShareSdkService"),
                new com.miui.mishare.connectivity.TapShareSdkServiceStandIn());
        services.put(new ComponentName("com.xiaomi.subscreencenter", "com.xiaomi.subscreencenter.service.SubScreenService"),
                new com.xiaomi.subscreencenter.service.SubScreenServiceStandIn());
        com.google.android.apps.photos.backup.apiservice.sdk.PhotosSdkBackupApiServiceStandIn photosBackup =
                new com.google.android.apps.photos.backup.apiservice.sdk.PhotosSdkBackupApiServiceStandIn(app);
        if (!System.getProperty("start.google", "").isEmpty()) {
            // -Dstart.google=NAME: the user has signed in to Photos as NAME, let the gallery connect and turned backup on.
            photosBackup.signInAndConsent(System.getProperty("start.google"));
            try {
                photosBackup.setBackupEnabled(true);
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
        services.put(new ComponentName(com.google.android.apps.photos.backup.apiservice.sdk.PhotosSdkBackupApiServiceStandIn.PACKAGE,
                "com.google.android.apps.photos.backup.apiservice.sdk.PhotosSdkBackupApiService"), photosBackup);
        android.content.pm.ProviderInfo zman = new android.content.pm.ProviderInfo();
        zman.authority = "com.miui.securitycenter.zman.provider";
        Robolectric.buildContentProvider(com.miui.securitycenter.zman.ZmanShareProviderStandIn.class).create(zman);
        org.robolectric.shadows.ShadowServiceManager.addBinderService("xm.radio.cdc",
                com.xiaomi.cdc.IXmCdcService.class, new com.xiaomi.cdc.service.CdcServiceStandIn());
    }

    /**
     * -Dstart.work=true: the night before the start, as the system's job scheduler runs it: the device charges, its
     * screen is off and it is idle; each job that the app has scheduled by now (its own job services and the work
     * that it handed WorkManager) whose constraints are met (network as the run has it) is started and runs to its
     * end. In the morning the screen is on and the charger is off.
     */
    private static void runScheduledWork(Application app) throws Exception {
        settle();
        android.os.PowerManager power = app.getSystemService(android.os.PowerManager.class);
        shadowOf(power).setIsInteractive(false);
        shadowOf(power).setIsDeviceIdleMode(true);
        plug(app, true);
        android.app.job.JobScheduler scheduler = app.getSystemService(android.app.job.JobScheduler.class);
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        for (android.app.job.JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
            int needs = job.getNetworkType();
            if (needs != android.app.job.JobInfo.NETWORK_TYPE_NONE && (!connected
                    || needs == android.app.job.JobInfo.NETWORK_TYPE_UNMETERED && connectivity.isActiveNetworkMetered())) {
                System.out.println("work waits for a network: job " + job.getId() + " " + job.getService().getClassName());
                continue;
            }
            @SuppressWarnings("unchecked")
            android.app.job.JobService service = Robolectric.setupService(
                    (Class<? extends android.app.job.JobService>) Class.forName(job.getService().getClassName()));
            android.app.job.JobParameters parameters = new android.app.job.JobParameters(null, null, job.getId(),
                    job.getExtras(), job.getTransientExtras(), job.getClipData(), job.getClipGrantFlags(), false,
                    job.isExpedited(), false, null, null, connected ? connectivity.getActiveNetwork() : null);
            System.out.println("work: job " + job.getId() + " " + job.getService().getClassName() + " " + job.getExtras());
            boolean running = service.onStartJob(parameters);
            long end = System.currentTimeMillis() + 60_000;
            while (running && !shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            if (running && !shadowOf(service).getIsJobFinished()) {
                // The night is over: the system stops the job as its constraints end.
                System.out.println("work: job " + job.getId() + " stopped, still running after a minute");
                service.onStopJob(parameters);
            } else {
                System.out.println("work: job " + job.getId() + " ended");
            }
            service.onDestroy();
        }
        plug(app, false);
        shadowOf(power).setIsDeviceIdleMode(false);
        shadowOf(power).setIsInteractive(true);
        settle();
    }

    /** The charger in or out: the battery's sticky broadcast and the power broadcast, as the system sends them. */
    private static void plug(Application app, boolean in) {
        shadowOf(app.getSystemService(android.os.BatteryManager.class)).setIsCharging(in);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_PLUGGED, in ? android.os.BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, in ? android.os.BatteryManager.BATTERY_STATUS_CHARGING
                        : android.os.BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 100).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        app.sendBroadcast(new Intent(in ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.metaData = new android.os.Bundle();
        return info;
    }

    /**
     * -Dstart.account=NAME: the account signed in with a token of the gallery's service and its gallery sync on, the
     * cloud on a loopback server, the backup of the photos' albums on and one run of the gallery's sync adapter.
     */
    private static com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer syncToCloud(Application app, String name)
            throws Exception {
        com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer cloud = new com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer();
        System.setProperty(com.miui.gallery.cloud.HostManager.SERVER_PROPERTY, cloud.baseUrl());
        // -Dstart.user=ID: another account that the server knows (one that the user can look up and invite).
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            cloud.addUser(user, user);
        }
        // -Dstart.home=NAME: the account's home with two screens, start.user in its family; -Dstart.shared=NAME:
        // start.user's album that the account has joined, with a photo, as the share sync leaves it here.
        if (!System.getProperty("start.home", "").isEmpty()) {
            cloud.addHome(name, System.getProperty("start.home"), "Living room TV", "Smart display");
            if (!user.isEmpty()) {
                cloud.addFamilyMember(name, user);
            }
        }
        if (!System.getProperty("start.shared", "").isEmpty()) {
            android.content.ContentValues album = new android.content.ContentValues();
            album.put("albumId", cloud.shareAlbumWith(user, name, System.getProperty("start.shared")));
            album.put("creatorId", user);
            album.put("fileName", System.getProperty("start.shared"));
            album.put("localFlag", 0);
            album.put("serverStatus", "custom");
            long id = android.content.ContentUris.parseId(app.getContentResolver().insert(
                    com.miui.gallery.provider.GalleryContract.ShareAlbum.OTHER_SHARE_URI, album));
            app.getContentResolver().insert(com.miui.gallery.provider.GalleryContract.ShareImage.SHARE_URI,
                    sharedPhoto(app, cloud, user, id));
        }
        android.accounts.Account account = new android.accounts.Account(name, com.miui.gallery.cloud.utils.CloudUtils.ACCOUNT_TYPE);
        android.accounts.AccountManager manager = android.accounts.AccountManager.get(app);
        shadowOf(manager).addAccount(account);
        manager.setAuthToken(account, com.miui.gallery.cloud.utils.CloudUtils.SERVICE_ID, "token,security");
        // The AI services' token, as the sign-in service hands it out to the signed-in account.
        manager.setAuthToken(account, "miuisec_avatar", java.util.UUID.randomUUID() + "," + java.util.UUID.randomUUID());
        android.content.ContentResolver.setSyncAutomatically(account, "com.miui.gallery.cloud.provider", true);
        android.content.ContentResolver.setMasterSyncAutomatically(true); // a signed-in device syncs
        com.miui.gallery.preference.BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        List<Long> albums = new ArrayList<>();
        try (android.database.Cursor cursor = app.getContentResolver().query(
                com.miui.gallery.provider.GalleryContract.Cloud.CLOUD_URI, new String[]{"DISTINCT localGroupId"},
                "serverType IN (1, 2)", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                albums.add(cursor.getLong(0));
            }
        }
        long[] ids = new long[albums.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = albums.get(i);
        }
        com.miui.gallery.util.MediaAndAlbumOperations.doChangeAutoUpload(app, ids, true, true);
        android.os.Bundle extras = new android.os.Bundle();
        extras.putBoolean("sync_no_delay", true);
        android.content.SyncResult result = new android.content.SyncResult();
        new com.miui.gallery.cloud.GallerySyncAdapter(app).onPerformSync(account, extras,
                "com.miui.gallery.cloud.provider", null, result);
        System.out.println("cloud sync for " + name + ": " + result.toDebugString());
        for (org.json.JSONObject record : cloud.mediaRecords(name)) {
            System.out.println("cloud keeps: " + record.optString("id") + " " + record.optString("fileName") + " "
                    + record.optString("status") + " " + record.optLong("size") + " bytes");
        }
        return cloud;
    }

    /**
     * A photo of a shared album (the share album row id) as the share sync keeps it: the user's copy of the runner's
     * first photo in the sharers' folder, under the id that the server keeps it by.
     */
    private static android.content.ContentValues sharedPhoto(Application app,
            com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer cloud, String user, long albumId) throws Exception {
        android.content.ContentValues photo = new android.content.ContentValues();
        try (android.database.Cursor cursor = app.getContentResolver().query(
                com.miui.gallery.provider.GalleryContract.Cloud.CLOUD_URI, new String[]{"fileName", "mimeType", "size",
                        "sha1", "dateTaken", "mixedDateTime", "thumbnailFile", "localFile", "exifImageWidth",
                        "exifImageLength"}, "serverType = 1", null, "_id")) {
            if (cursor != null && cursor.moveToFirst()) {
                android.database.DatabaseUtils.cursorRowToContentValues(cursor, photo);
            }
        }
        File source = new File(photo.getAsString("localFile"));
        File copy = new File(new File(android.os.Environment.getExternalStorageDirectory(),
                com.miui.gallery.util.StorageUtil.CLOUD_SHARER_DOWNLOAD_FOLDER), source.getName());
        copy.getParentFile().mkdirs();
        byte[] bytes = java.nio.file.Files.readAllBytes(source.toPath());
        java.nio.file.Files.write(copy.toPath(), bytes);
        photo.put("localFile", copy.getPath());
        photo.remove("thumbnailFile");
        photo.put("serverId", cloud.addSharedMedia(bytes));
        photo.put("creatorId", user);
        photo.put("serverType", 1);
        photo.put("serverStatus", "custom");
        photo.put("localFlag", 0);
        photo.put("localGroupId", albumId);
        return photo;
    }

    private void run(Application app) throws Exception {
        Intent intent = intent(app);
        String className = intent.getComponent().getClassName();
        Class<?> cls = Class.forName(className);
        if (android.content.ContentProvider.class.isAssignableFrom(cls) && !System.getProperty("start.click", "").isEmpty()) {
            // The provider used, then the user opens the gallery from the launcher and taps.
            useProvider(app, intent);
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            className = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
            intent.setClassName(app, className);
            cls = Class.forName(className);
        }
        if (Activity.class.isAssignableFrom(cls)) {
            List<Screen> stack = new ArrayList<>();
            stack.add(new Screen(launch(cls, intent), intent, -1));
            System.out.println("activity: " + className);
            system(app, stack);
            for (String entry : split(System.getProperty("start.click", ""))) {
                Activity front = stack.get(stack.size() - 1).get();
                List<View> before = roots();
                try {
                    click(front, entry);
                } catch (IllegalStateException e) {
                    show(front);
                    throw e;
                }
                settle();
                system(app, stack);
                for (View root : roots()) {
                    if (!before.contains(root) && root != stack.get(stack.size() - 1).get().getWindow().getDecorView()) {
                        System.out.println("window opened: " + root.getLayoutParams());
                        print(root, 1);
                    }
                }
            }
            show(stack.get(stack.size() - 1).get());
        } else if (Service.class.isAssignableFrom(cls)) {
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<? extends Service>) cls, intent)
                    .create().startCommand(0, 1).get();
            settle();
            System.out.println("service: " + service.getClass().getName() + " started");
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            BroadcastReceiver receiver = (BroadcastReceiver) cls.getDeclaredConstructor().newInstance();
            // An app widget provider's update: the home screen holds the widgets that it names.
            int[] widgets = receiver instanceof android.appwidget.AppWidgetProvider
                    && android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                    ? intent.getIntArrayExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS) : null;
            android.appwidget.AppWidgetManager widgetManager = android.appwidget.AppWidgetManager.getInstance(app);
            if (widgets != null) {
                shadowOf(widgetManager).addInstalledProvider(widgetInfo(app, intent.getComponent()));
            }
            for (int i = 0; widgets != null && i < widgets.length; i++) {
                shadowOf(widgetManager).bindAppWidgetId(widgets[i], intent.getComponent());
            }
            receiver.onReceive(app, intent);
            settle();
            System.out.println("receiver: " + className + " took " + intent);
            for (int i = 0; widgets != null && i < widgets.length; i++) {
                showWidget(app, widgets[i], shadowOf(widgetManager).getViewFor(widgets[i]));
            }
        } else if (android.content.ContentProvider.class.isAssignableFrom(cls)) {
            useProvider(app, intent);
        } else {
            throw new IllegalArgumentException(className + " is no activity, service, receiver or provider");
        }
    }

    /**
     * A provider used as -Dstart.caller (an installed app with its own uid that holds the provider's permissions and,
     * unless -Dstart.grant=false, read access to photos and videos) or as the gallery: the action "query" prints the
     * rows of -Dstart.data, "openFile" the size of the file that it opens; any other action is the method called,
     * with -Dstart.data as its argument. With -Dstart.click the launcher activity then starts and takes the taps.
     */
    private static void useProvider(Application app, Intent intent) throws Exception {
        android.content.pm.ProviderInfo info = app.getPackageManager().getProviderInfo(intent.getComponent(), 0);
        Uri authority = Uri.parse("content://" + info.authority);
        Uri data = intent.getData() == null ? authority : intent.getData();
        String caller = System.getProperty("start.caller", "");
        int uid = caller.isEmpty() ? android.os.Process.myUid() : 10150;
        if (!caller.isEmpty()) {
            List<String> held = new ArrayList<>();
            for (String permission : new String[]{info.readPermission, info.writePermission}) {
                if (permission != null) {
                    held.add(permission);
                }
            }
            if (Boolean.parseBoolean(System.getProperty("start.grant", "true"))) {
                held.addAll(Arrays.asList("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"));
            }
            android.content.pm.PackageInfo record = packageInfo(caller);
            record.applicationInfo.uid = uid;
            record.requestedPermissions = held.toArray(new String[0]);
            record.requestedPermissionsFlags = new int[held.size()];
            Arrays.fill(record.requestedPermissionsFlags, android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED);
            shadowOf(app.getPackageManager()).installPackage(record);
            shadowOf(app).grantPermissions(android.os.Process.myPid(), uid, held.toArray(new String[0]));
        }
        android.content.ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(authority);
        android.content.ContentProvider provider = client.getLocalContentProvider();
        client.close();
        java.util.concurrent.Callable<String> use;
        if ("query".equals(intent.getAction())) {
            use = () -> {
                StringBuilder rows = new StringBuilder();
                try (android.database.Cursor cursor = provider.query(data, null, null, null, null)) {
                    while (cursor != null && cursor.moveToNext()) {
                        rows.append("\n  row:");
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            rows.append(' ').append(cursor.getColumnName(i)).append('=').append(
                                    cursor.getType(i) == android.database.Cursor.FIELD_TYPE_BLOB ? "(blob)" : cursor.getString(i));
                        }
                    }
                    return cursor == null ? "null" : cursor.getCount() + " rows" + rows;
                }
            };
        } else if ("openFile".equals(intent.getAction())) {
            use = () -> {
                try (android.content.res.AssetFileDescriptor file = provider.openAssetFile(data, "r")) {
                    return file == null ? "null" : "a file of " + (file.getLength() >= 0 ? file.getLength()
                            : file.getParcelFileDescriptor().getStatSize()) + " bytes";
                }
            };
        } else {
            use = () -> String.valueOf(provider.call(info.authority, intent.getAction(), intent.getDataString(),
                    intent.getExtras()));
        }
        String result = caller.isEmpty() ? use.call()
                : com.miui.gallery.provider.DataLayerTestSupport.asCaller(authority, uid, caller, use);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("provider: " + intent.getComponent().getClassName() + " " + intent.getAction()
                + (caller.isEmpty() ? "" : " as " + caller) + " -> " + result);
    }

    /** A path under /sdcard names the device's shared storage, as its link there does. */
    private static String onDevice(String path) {
        return path.replace("/sdcard/", android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
    }

    /** Creates, starts and resumes an activity as Android does, seen as started by -Dstart.caller where given. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(Class<?> cls, Intent intent) throws InterruptedException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
        String caller = System.getProperty("start.caller", "");
        if (!caller.isEmpty()) {
            shadowOf(controller.get()).setCallingPackage(caller);
        }
        controller.setup();
        settle();
        return controller;
    }

    /**
     * Plays the system after a step until nothing more happens: answers the front activity's permission request as
     * the permission dialog does, follows the activities that were started, closes the finished ones (a result goes
     * back to the activity that asked for it; the first activity's result to its caller is printed) and prints the
     * toasts shown.
     */
    private void system(Application app, List<Screen> stack) throws Exception {
        for (int round = 0; round < 10; round++) {
            boolean changed = false;
            Activity front = stack.get(stack.size() - 1).get();
            ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
            if (request != null && mAnswered.add(request)) {
                boolean grant = Boolean.parseBoolean(System.getProperty("start.grant", "true"));
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (grant) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                System.out.println("permission dialog: " + Arrays.toString(request.requestedPermissions)
                        + (grant ? " allowed" : " denied"));
                front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                settle();
                changed = true;
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(front).getNextStartedActivityForResult();
                follow(app, stack, started, forResult == null ? -1 : forResult.requestCode);
                front = stack.get(stack.size() - 1).get();
                changed = true;
            }
            if (!mResultPrinted && stack.get(0).get().isFinishing()) {
                mResultPrinted = true;
                printResult(stack.get(0).get());
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen screen = stack.get(i);
                if (!screen.get().isFinishing() || i == 0 && stack.size() == 1) {
                    continue;
                }
                boolean top = i == stack.size() - 1;
                stack.remove(i);
                if (top) {
                    screen.controller.pause().stop();
                }
                screen.controller.destroy();
                if (top) {
                    Screen back = stack.get(stack.size() - 1);
                    back.controller.restart();
                    if (screen.requestCode >= 0) {
                        Intent data = shadowOf(screen.get()).getResultIntent();
                        System.out.println("result to " + back.get().getClass().getName() + ": "
                                + shadowOf(screen.get()).getResultCode() + (data == null ? "" : " " + data + " " + data.getExtras()));
                        shadowOf(back.get()).receiveResult(screen.intent, shadowOf(screen.get()).getResultCode(), data);
                    }
                    back.controller.resume();
                    settle();
                }
                changed = true;
            }
            List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
            for (; mToasts < toasts.size(); mToasts++) {
                Object text = org.robolectric.util.ReflectionHelpers.getField(
                        org.robolectric.shadow.api.Shadow.extract(toasts.get(mToasts)), "text");
                System.out.println("toast: " + text);
            }
            if (!changed) {
                return;
            }
        }
    }

    /** The result that the first activity hands back to its caller. */
    private static void printResult(Activity activity) {
        Intent data = shadowOf(activity).getResultIntent();
        System.out.println("result to the caller: " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "RESULT_OK"
                : shadowOf(activity).getResultCode() == Activity.RESULT_CANCELED ? "RESULT_CANCELED"
                : String.valueOf(shadowOf(activity).getResultCode()))
                + (data == null ? "" : " " + data + " data=" + data.getData() + " clip=" + data.getClipData()
                + " extras=" + data.getExtras()));
    }

    /**
     * An activity that was started: one of the app's own comes to the front; the system's credential page answers
     * at once (RESULT_OK unless -Dstart.credential=false); another app's is only printed.
     */
    private static void follow(Application app, List<Screen> stack, Intent started, int requestCode) throws Exception {
        Screen front = stack.get(stack.size() - 1);
        String action = started.getAction();
        if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action)) {
            return; // the permission dialog: answered by system()
        }
        if (action != null && action.startsWith("android.app.action.CONFIRM_") && action.endsWith("_CREDENTIAL")
                || "android.app.action.CONFIRM_DEVICE_CREDENTIAL_WITH_USER".equals(action)) {
            boolean ok = Boolean.parseBoolean(System.getProperty("start.credential", "true"));
            System.out.println("credential screen: " + started + (ok ? " confirmed" : " cancelled"));
            front.controller.pause();
            if (requestCode >= 0) {
                shadowOf(front.get()).receiveResult(started, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
            front.controller.resume();
            settle();
            return;
        }
        ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
        String name = started.getComponent() != null ? started.getComponent().getClassName()
                : target != null ? target.activityInfo.name : null;
        if (name == null) {
            System.out.println("started, no activity takes it: " + started);
            return;
        }
        if (!name.startsWith(app.getPackageName()) && (target == null
                || !app.getPackageName().equals(target.activityInfo.packageName))) {
            System.out.println("started outside the app: " + started + " " + started.getExtras());
            return;
        }
        System.out.println("started: " + started);
        Intent intent = started.getComponent() == null ? new Intent(started).setClassName(app, name) : started;
        front.controller.pause();
        ActivityController<? extends Activity> next = launch(Class.forName(name), intent);
        front.controller.stop();
        stack.add(new Screen(next, started, requestCode));
    }

    /**
     * Taps the visible view that the entry names (id name, text or content description; name#n the n-th);
     * name=text types the text into it, name~long long-presses it.
     */
    private static void click(Activity front, String entry) throws InterruptedException {
        if (entry.length() > 1 && entry.startsWith("\"") && entry.endsWith("\"")) {
            entry = entry.substring(1, entry.length() - 1); // a text that holds a comma
        }
        if (entry.equals("back")) {
            // The device's Back key, to the window in front (a dialog or popup, else the activity).
            List<View> windows = windows(front);
            View window = windows.get(windows.size() - 1);
            System.out.println("back key -> " + window.getClass().getName());
            window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            return;
        }
        String text = null;
        boolean longPress = false;
        boolean pull = entry.endsWith("~pull");
        if (pull) {
            entry = entry.substring(0, entry.length() - "~pull".length());
        }
        int eq = entry.indexOf('=');
        if (eq > 0) {
            text = entry.substring(eq + 1);
            entry = entry.substring(0, eq);
        } else if (entry.endsWith("~long")) {
            longPress = true;
            entry = entry.substring(0, entry.length() - "~long".length());
        }
        int hash = entry.lastIndexOf('#');
        int index = 0;
        String name = entry;
        if (hash > 0 && entry.substring(hash + 1).matches("\\d+")) {
            index = Integer.parseInt(entry.substring(hash + 1));
            name = entry.substring(0, hash);
        }
        List<View> found = new ArrayList<>();
        for (int swipes = 0; swipes <= 50; swipes++) {
            found.clear();
            List<View> windows = windows(front);
            for (int i = windows.size() - 1; i >= 0 && found.size() <= index; i--) {
                find(windows.get(i), name, found);
            }
            if (found.size() > index || !swipe(windows, name)) {
                break;
            }
        }
        if (found.size() <= index) {
            throw new IllegalStateException("no visible view " + entry + " on " + front.getClass().getName());
        }
        View view = found.get(index);
        if (text != null) {
            if (!(view instanceof TextView)) {
                throw new IllegalStateException(entry + " is no text field: " + view.getClass().getName());
            }
            System.out.println("type: " + entry + " <- \"" + text + "\"");
            view.requestFocus();
            ((TextView) view).setText(text);
            return;
        }
        if (pull) {
            System.out.println("pull: " + entry + " -> " + view.getClass().getName());
            drag(view, view.getRootView().getHeight() / 3f);
            return;
        }
        if (longPress) {
            View held = view;
            while (!held.isLongClickable() && held.getParent() instanceof View && !isItem(held)) {
                held = (View) held.getParent();
            }
            System.out.println("long press: " + entry + " -> " + (held.isLongClickable() ? held : view).getClass().getName());
            if (held.isLongClickable()) {
                held.performLongClick();
            } else {
                // No long-click listener up to the list item: a finger held at its centre (lists, gesture detectors).
                touch(view, android.view.ViewConfiguration.getLongPressTimeout() + 100);
            }
            return;
        }
        // A finger on it: the nearest view from it up that takes a click (up to the list's item view).
        View target = view;
        while (!target.isClickable() && !isItem(target) && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (!target.isClickable() && !isItem(target)) {
            target = view;
        }
        if (!target.isEnabled()) {
            // A disabled view takes the finger and does nothing.
            System.out.println("click: " + entry + " -> " + target.getClass().getName() + " is disabled: no tap");
            return;
        }
        System.out.println("click: " + entry + " -> " + target.getClass().getName());
        if (target.isClickable()) {
            target.performClick();
        } else if (target.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            // Nothing takes a click: touch events at its centre (item touch listeners, gestures).
            touch(target, 50);
        }
    }

    /**
     * A user's swipe towards a view that the name names and that lies beyond the screen in a scrolling container on
     * it (RecyclerView, ScrollView, NestedScrollView, a list; a pager's pages are not scrolled to): the first such
     * view that scrolls into view does; with none, the first container that scrolls on goes on by most of its size
     * (a list lays out the items that come). Answers whether something scrolled.
     */
    private static boolean swipe(List<View> windows, String name) {
        List<View> beyond = new ArrayList<>();
        List<View> containers = new ArrayList<>();
        for (int i = windows.size() - 1; i >= 0; i--) {
            findBeyond(windows.get(i), name, false, beyond, containers);
        }
        for (View view : beyond) {
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (view.getGlobalVisibleRect(new android.graphics.Rect())) {
                System.out.println("swipe: to " + name + " in " + scrollerOf(view).getClass().getName());
                return true;
            }
        }
        for (View container : containers) {
            int dy = container.canScrollVertically(1) ? container.getHeight() * 3 / 4 : 0;
            int dx = dy == 0 && container.canScrollHorizontally(1) ? container.getWidth() * 3 / 4 : 0;
            if (dx == 0 && dy == 0) {
                continue;
            }
            System.out.println("swipe: " + container.getClass().getName() + " on by "
                    + (dy > 0 ? dy + " px down" : dx + " px"));
            if (container instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) container).scrollListBy(dy);
            } else {
                container.scrollBy(dx, dy);
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return true;
        }
        return false;
    }

    /**
     * Collects the views that the name names and that lie beyond the screen inside a scrolling container on the
     * screen, and those containers.
     */
    private static void findBeyond(View view, String name, boolean inScroller, List<View> beyond, List<View> containers) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean shown = view.getGlobalVisibleRect(new android.graphics.Rect());
        if (inScroller && !shown && matches(view, name)) {
            beyond.add(view);
        }
        if (shown && isScroller(view)) {
            containers.add(view);
            inScroller = true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findBeyond(group.getChildAt(i), name, inScroller, beyond, containers);
            }
        }
    }

    private static boolean isScroller(View view) {
        return view instanceof androidx.recyclerview.widget.RecyclerView
                && !(view.getParent() instanceof androidx.viewpager2.widget.ViewPager2)
                || view instanceof android.widget.ScrollView || view instanceof androidx.core.widget.NestedScrollView
                || view instanceof android.widget.AbsListView;
    }

    private static View scrollerOf(View view) {
        View scroller = view;
        while (scroller.getParent() instanceof View && !isScroller(scroller)) {
            scroller = (View) scroller.getParent();
        }
        return scroller;
    }

    /** Whether the view is a list's item view. */
    private static boolean isItem(View view) {
        return view.getParent() instanceof androidx.recyclerview.widget.RecyclerView
                || view.getParent() instanceof android.widget.AdapterView;
    }

    /** A finger on the view's centre, held for the given time, then lifted. */
    private static void touch(View view, long holdMillis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        if (holdMillis > android.view.ViewConfiguration.getLongPressTimeout()) {
            // A held finger reports where it rests before it lifts (a list that picked the item up takes the touch).
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A finger put on the view's centre, moved down by the distance (a frame at a time), then lifted. */
    private static void drag(View view, float distance) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down,
                android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x, y + distance * step / 10, 0));
        }
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y + distance, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void find(View view, String name, List<View> found) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (matches(view, name)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), name, found);
            }
        }
    }

    /** Whether the view's id name, text, content description or class name is the name. */
    private static boolean matches(View view, String name) {
        String id = null;
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                // an id of no resource
            }
        }
        return name.equals(id) || view instanceof TextView && name.equals(((TextView) view).getText().toString())
                || view.getContentDescription() != null && name.equals(view.getContentDescription().toString())
                || name.equals(view.getClass().getSimpleName());
    }

    /** The root views of the app's windows, bottom first (activities, dialogs, popups). */
    @SuppressWarnings("unchecked")
    private static List<View> roots() {
        try {
            java.lang.reflect.Field views = android.view.WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(android.view.WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The front activity's window, then the windows above it: its own dialogs and popups (also those that it showed
     * before its window was added) and the windows added after it; those of the activities below are covered.
     */
    private static List<View> windows(Activity front) {
        View decor = front.getWindow().getDecorView();
        List<View> roots = roots();
        List<View> windows = new ArrayList<>();
        windows.add(decor);
        for (int i = 0; i < roots.size(); i++) {
            android.content.Context owner = roots.get(i).getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (roots.get(i) != decor && (owner == front || i > roots.indexOf(decor))) {
                windows.add(roots.get(i));
            }
        }
        return windows;
    }

    /** Splits a comma-separated list; a comma inside double quotes stays in its entry. */
    private static List<String> split(String list) {
        List<String> entries = new ArrayList<>();
        StringBuilder entry = new StringBuilder();
        boolean quoted = false;
        for (char c : list.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                entries.add(entry.toString().trim());
                entry.setLength(0);
                continue;
            }
            entry.append(c);
        }
        entries.add(entry.toString().trim());
        entries.removeIf(String::isEmpty);
        return entries;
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
            File file = new File(camera, (Boolean.getBoolean("start.burst") ? "IMG_BURST" : "IMG_") + (i + 1) + ".jpg");
            // A small camera photo: a shape on its ground, in colours that differ from photo to photo.
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.getHSBColor((i * 0.13f) % 1f, 0.6f, 0.9f));
            g.fillRect(0, 0, 640, 480);
            g.setColor(java.awt.Color.getHSBColor((i * 0.13f + 0.5f) % 1f, 0.8f, 0.5f));
            if (i % 2 == 0) {
                g.fillOval(200 + (i % 5) * 20, 120, 240, 240);
            } else {
                g.fillRect(180 + (i % 5) * 20, 140, 280, 200);
            }
            g.dispose();
            try (FileOutputStream out = new FileOutputStream(file)) {
                javax.imageio.ImageIO.write(image, "jpg", out);
            }
            androidx.exifinterface.media.ExifInterface exif = new androidx.exifinterface.media.ExifInterface(file);
            long taken = newest - (i / 2) * 86400000L - (i % 2) * 3600000L;
            exif.setAttribute(androidx.exifinterface.media.ExifInterface.TAG_DATETIME_ORIGINAL,
                    exifDate.format(new java.util.Date(taken)));
            exif.setAttribute(androidx.exifinterface.media.ExifInterface.TAG_OFFSET_TIME_ORIGINAL, "+00:00");
            placePhoto(exif, i);
            exif.saveAttributes();
            // The file dates from its taking, as a camera's photo does.
            file.setLastModified(taken);
            // The camera puts the photo into the device's media store.
            com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider.addFile(app.getContentResolver(), file);
        }
        shadowOf(app).grantPermissions("com.miui.gallery.permission.SCAN", "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.WRITE_EXTERNAL_STORAGE");
        android.os.Bundle result = app.getContentResolver().call(Uri.parse("content://com.miui.gallery.scanner"), "scan",
                camera.getAbsolutePath(), null);
        System.out.println("scanned " + camera + ": " + result);
        if (!System.getProperty("start.places", "").isEmpty()) {
            namePlaces(app);
        }
    }

    /**
     * -Dstart.videos=N: N video files in DCIM/Camera (an MP4 header; no codec here, so their length, 10 s, is what
     * the platform's metadata reader is told), put into the gallery by its media scanner.
     */
    private static void scanVideos(Application app, int count) throws Exception {
        File camera = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        for (int i = 0; i < count; i++) {
            File file = new File(camera, "VID_" + (i + 1) + ".mp4");
            writeVideo(file);
            com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider.addFile(app.getContentResolver(), file);
        }
        shadowOf(app).grantPermissions("com.miui.gallery.permission.SCAN", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        android.os.Bundle result = app.getContentResolver().call(Uri.parse("content://com.miui.gallery.scanner"), "scan",
                camera.getAbsolutePath(), null);
        System.out.println("scanned " + camera + ": " + result);
    }

    /** A video file: an MP4 header, 10 s long as the platform's metadata reader is told (no codec here). */
    private static void writeVideo(File file) throws java.io.IOException {
        java.nio.file.Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(
                org.robolectric.shadows.util.DataSource.toDataSource(file.getPath()),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
    }

    /**
     * -Dstart.screenshots=N: N screenshots (PNG of a phone's screen, one a day at 13:00 UTC going back from 2024-06-10)
     * in DCIM/Screenshots, where the screenshot tool saves them, and N screen recordings half an hour after each
     * (videos as -Dstart.videos makes them) in DCIM/ScreenRecorder, each put into the device's media store; then the
     * gallery's scan of a start (MediaScannerService, whose fast scan reads what is new in the media store) runs to
     * its end and takes them in.
     */
    private static void takeScreenshots(Application app, int count) throws Exception {
        File root = android.os.Environment.getExternalStorageDirectory();
        File screenshots = new File(root, com.miui.gallery.storage.constants.MIUIStorageConstants.DIRECTORY_SCREENSHOT_PATH);
        File recorder = new File(root, com.miui.gallery.storage.constants.MIUIStorageConstants.DIRECTORY_SCREENRECORDER_PATH);
        screenshots.mkdirs();
        recorder.mkdirs();
        java.text.SimpleDateFormat name = new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", java.util.Locale.US);
        name.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < count; i++) {
            long taken = 1718024400000L - i * 86400000L;
            File shot = new File(screenshots, "Screenshot_" + name.format(new java.util.Date(taken)) + ".png");
            // A screen: a status bar over a page with a block, in colours that differ from shot to shot.
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(360, 640, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.getHSBColor((i * 0.17f) % 1f, 0.15f, 0.97f));
            g.fillRect(0, 0, 360, 640);
            g.setColor(java.awt.Color.DARK_GRAY);
            g.fillRect(0, 0, 360, 24);
            g.setColor(java.awt.Color.getHSBColor((i * 0.17f) % 1f, 0.7f, 0.7f));
            g.fillRect(30, 80 + (i % 4) * 40, 300, 160);
            g.dispose();
            javax.imageio.ImageIO.write(image, "png", shot);
            shot.setLastModified(taken);
            com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider.addFile(app.getContentResolver(), shot);
            File recording = new File(recorder,
                    "Screenrecorder-" + name.format(new java.util.Date(taken + 1800000L)) + ".mp4");
            writeVideo(recording);
            recording.setLastModified(taken + 1800000L);
            com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider.addFile(app.getContentResolver(), recording);
        }
        shadowOf(app).grantPermissions("com.miui.gallery.permission.SCAN", "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.WRITE_EXTERNAL_STORAGE");
        nextSecond();
        org.robolectric.android.controller.ServiceController<com.miui.gallery.scanner.core.MediaScannerService> scanner =
                Robolectric.buildService(com.miui.gallery.scanner.core.MediaScannerService.class).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 60_000;
        while (!shadowOf(scanner.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        scanner.destroy();
        System.out.println("scanned " + screenshots + " and " + recorder + " (MediaScannerService)"
                + (shadowOf(scanner.get()).isStoppedBySelf() ? "" : ": still scanning after a minute"));
    }

    /**
     * Waits for the next second of the clock: the scan of a start that follows begins in a later second than the
     * media store's rows added so far (their date_added, in seconds), as on a device, so that its fast scan's marks
     * leave them out of the next one.
     */
    private static void nextSecond() throws InterruptedException {
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
    }

    /**
     * -Dstart.places=PLACE[=DAY[..DAY]],...: where the runner's photos were taken, as GPS in their EXIF (a few hundred
     * metres apart): a city of the device's geocoder (DeviceGeocoder); PLACE alone holds for the days that no
     * PLACE=DAY or PLACE=FROM..TO (YYYY-MM-DD) names. The user has let the gallery look the places up.
     */
    private static void placePhoto(androidx.exifinterface.media.ExifInterface exif, int i) {
        String day = exif.getAttribute(androidx.exifinterface.media.ExifInterface.TAG_DATETIME_ORIGINAL)
                .substring(0, 10).replace(':', '-');
        String place = null;
        String named = null;
        for (String entry : split(System.getProperty("start.places", ""))) {
            String[] parts = entry.split("=", 2);
            String[] days = parts.length > 1 ? parts[1].split("\\.\\.", 2) : null;
            if (days == null) {
                place = place == null ? parts[0] : place;
            } else if (day.compareTo(days[0]) >= 0 && day.compareTo(days[days.length - 1]) <= 0) {
                named = parts[0];
            }
        }
        place = named != null ? named : place;
        if (place != null) {
            double[] at = DeviceGeocoder.coordinatesOf(place);
            exif.setLatLong(at[0] + (i % 5) * 0.002, at[1] + (i % 3) * 0.002);
            com.miui.gallery.preference.PreferenceHelper.putBoolean("LocationMapGeoPref_locationGeoAuthorized", true);
        }
    }

    /**
     * -Dstart.places: the gallery's scanner service runs its scan of a start (the classical scan), after which the
     * gallery names the photos' places through the device's geocoder; the places are printed once named.
     */
    private static void namePlaces(Application app) throws Exception {
        nextSecond();
        Robolectric.buildService(com.miui.gallery.scanner.core.MediaScannerService.class).create().startCommand(0, 1);
        String unnamed = "exifGPSLatitude IS NOT NULL AND (location IS NULL OR location = '')";
        long end = System.currentTimeMillis() + 20_000;
        android.net.Uri cloud = com.miui.gallery.provider.GalleryContract.Cloud.CLOUD_URI;
        while (System.currentTimeMillis() < end) {
            try (android.database.Cursor cursor = app.getContentResolver().query(cloud, new String[]{"_id"}, unnamed,
                    null, null)) {
                if (cursor == null || cursor.getCount() == 0) {
                    break;
                }
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(200);
        }
        java.util.Map<String, Integer> places = new java.util.TreeMap<>();
        try (android.database.Cursor cursor = app.getContentResolver().query(cloud, new String[]{"location"},
                "location IS NOT NULL AND location != ''", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                places.merge(cursor.getString(0), 1, Integer::sum);
            }
        }
        places.forEach((place, photos) -> System.out.println("place: " + place + " (" + photos + " photos)"));
    }

    /**
     * Lets the main looper and the app's background loads (loaders, queries, image decoding) finish while the clock
     * moves on a second (-Dstart.wait=SECONDS), so that the messages posted with a delay run as on a device: at each
     * twentieth of it the app's pending background work ends first (within 30 s in all), so that a busy machine shows
     * what an idle one does.
     */
    private static void settle() throws InterruptedException {
        long wait = (long) (Double.parseDouble(System.getProperty("start.wait", "1")) * 1000);
        long bound = System.currentTimeMillis() + 30_000;
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(wait / 20));
            long step = System.currentTimeMillis() + Math.max(50, wait / 20);
            if (bound > 0 && !awaitBackground(bound)) {
                bound = 0; // still busy: this settle waits no more
            }
            Thread.sleep(Math.max(0, step - System.currentTimeMillis()));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the app's background work has ended, as three looks in a row find it, the main looper running what
     * is posted to it meanwhile (the clock stands): no looper has a message due or runs one, and no thread runs (is
     * runnable in Java code, or in native code that took the processor since the last look; a GL view's render loop
     * runs for good and is left out). At the bound the threads that still run are printed and false is answered.
     */
    private static boolean awaitBackground(long bound) throws InterruptedException {
        java.lang.management.ThreadMXBean cpu = java.lang.management.ManagementFactory.getThreadMXBean();
        java.util.Map<Thread, Long> times = new java.util.HashMap<>();
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            List<String> running = new ArrayList<>();
            for (android.os.Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive() && !shadowOf(looper).isIdle()) {
                    running.add(looper.getThread().getName());
                }
            }
            for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                Thread thread = entry.getKey();
                StackTraceElement[] stack = entry.getValue();
                Long last = times.put(thread, cpu.getThreadCpuTime(thread.getId()));
                if (thread != Thread.currentThread() && thread.getState() == Thread.State.RUNNABLE && stack.length > 0
                        && !thread.getClass().getName().equals("android.opengl.GLSurfaceView$GLThread")
                        && (!stack[0].isNativeMethod() || last == null || times.get(thread) - last > 1_000_000)) {
                    running.add(thread.getName());
                }
            }
            quiet = running.isEmpty() ? quiet + 1 : 0;
            if (quiet == 0 && System.currentTimeMillis() > bound) {
                System.out.println("still running after 30 s: " + running);
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    private static Intent intent(Application app) {
        String component = System.getProperty("start.component", "");
        String action = System.getProperty("start.action", "");
        Intent intent = new Intent();
        if (component.isEmpty() && action.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(onDevice(data)));
        }
        String type = System.getProperty("start.type", "");
        if (!type.isEmpty()) {
            intent.setDataAndType(intent.getData(), type);
        }
        List<String> pairs = new ArrayList<>();
        for (String pair : split(System.getProperty("start.extras", ""))) {
            if (pair.indexOf('=') <= 0 && !pairs.isEmpty()) {
                // No key: the previous value goes on after the comma (ints=1,2).
                pairs.set(pairs.size() - 1, pairs.get(pairs.size() - 1) + "," + pair);
            } else {
                pairs.add(pair);
            }
        }
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            int colon = key.indexOf(':');
            String kind = colon > 0 ? key.substring(colon + 1) : "";
            key = colon > 0 ? key.substring(0, colon) : key;
            if (kind.equals("int")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (kind.equals("long")) {
                intent.putExtra(key, Long.parseLong(value));
            } else if (kind.equals("bool")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (kind.equals("string")) {
                intent.putExtra(key, value);
            } else if (kind.equals("ints")) {
                String[] items = value.split(",");
                int[] ints = new int[items.length];
                for (int i = 0; i < items.length; i++) {
                    ints[i] = Integer.parseInt(items[i].trim());
                }
                intent.putExtra(key, ints);
            } else if (kind.equals("uri")) {
                intent.putExtra(key, Uri.parse(value));
            } else if (kind.equals("uris")) {
                ArrayList<Uri> uris = new ArrayList<>();
                for (String uri : value.split(";")) {
                    uris.add(Uri.parse(uri.trim()));
                }
                intent.putParcelableArrayListExtra(key, uris);
            } else if (kind.equals("strings")) {
                ArrayList<String> strings = new ArrayList<>();
                for (String string : value.split(";")) {
                    strings.add(onDevice(string.trim()));
                }
                intent.putStringArrayListExtra(key, strings);
            } else if (!kind.isEmpty()) {
                throw new IllegalArgumentException("extra " + pair
                        + ": the type is one of int, long, bool, string, uri, uris, strings, ints");
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(key, Long.parseLong(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        if (component.isEmpty()) {
            // No component: the app's activity that takes the intent, as Android resolves another app's intent.
            List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(
                    new Intent(intent).setPackage(app.getPackageName()), 0);
            if (targets.isEmpty()) {
                throw new IllegalStateException("no activity of the manifest takes " + intent);
            }
            component = targets.get(0).activityInfo.name;
        }
        intent.setComponent(new ComponentName(app.getPackageName(),
                component.startsWith(".") ? app.getPackageName() + component : component));
        return intent;
    }

    /** An app widget provider's record, from its manifest meta-data (android.appwidget.provider). */
    private static android.appwidget.AppWidgetProviderInfo widgetInfo(Application app, ComponentName provider)
            throws Exception {
        android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
        info.provider = provider;
        android.content.pm.ActivityInfo receiver = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA);
        int xml = receiver.metaData == null ? 0
                : receiver.metaData.getInt(android.appwidget.AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        if (xml != 0) {
            android.content.res.XmlResourceParser parser = app.getResources().getXml(xml);
            while (parser.next() != org.xmlpull.v1.XmlPullParser.START_TAG) {
                // to the provider's element
            }
            android.content.res.TypedArray values = app.obtainStyledAttributes(android.util.Xml.asAttributeSet(parser),
                    new int[]{android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.initialLayout});
            info.minWidth = values.getDimensionPixelSize(0, 0);
            info.minHeight = values.getDimensionPixelSize(1, 0);
            info.initialLayout = values.getResourceId(2, 0);
            values.recycle();
        }
        return info;
    }

    /**
     * Shows a widget's views as the home screen does: the views that its provider handed the widget manager, laid out
     * in the widget's size (the screen's width, its provider's least height), printed and saved as the PNG.
     */
    private static void showWidget(Application app, int id, View view) throws Exception {
        if (view == null) {
            System.out.println("widget " + id + ": no views");
            return;
        }
        android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        android.appwidget.AppWidgetProviderInfo info = android.appwidget.AppWidgetManager.getInstance(app).getAppWidgetInfo(id);
        int height = info != null ? info.minHeight : 0;
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY), height > 0
                ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        System.out.println("widget " + id + ":");
        print(view, 1);
        savePng(view, new ArrayList<>());
    }

    /** Prints the activity in front with the windows above it and saves them as the PNG. */
    private static void show(Activity activity) throws Exception {
        System.out.println("in front: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View decor = activity.getWindow().getDecorView();
        List<View> above = windows(activity);
        above = above.subList(1, above.size());
        print(decor, 0);
        for (View root : above) {
            System.out.println("window above: " + root.getLayoutParams());
            print(root, 1);
        }
        savePng(decor, above);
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

    /** Draws the activity's window and the windows above it (dialogs, popups), each where its gravity puts it. */
    private static void savePng(View decor, List<View> above) throws Exception {
        int width = Math.max(1, decor.getWidth());
        int height = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View root : above) {
            if (root.getWidth() == 0 || !(root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)) {
                continue;
            }
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) root.getLayoutParams();
            android.graphics.Rect frame = new android.graphics.Rect();
            android.view.Gravity.apply(lp.gravity == 0 ? android.view.Gravity.TOP | android.view.Gravity.START : lp.gravity,
                    root.getWidth(), root.getHeight(), new android.graphics.Rect(0, 0, width, height), lp.x, lp.y, frame);
            if ((lp.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(android.graphics.Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        File out = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("window " + width + "x" + height + " saved to " + out.getAbsolutePath());
    }
}
