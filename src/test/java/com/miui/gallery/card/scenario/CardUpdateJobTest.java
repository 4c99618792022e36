package com.miui.gallery.card.scenario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import com.miui.gallery.base.control.BatteryMonitor;
import com.miui.gallery.card.Card;
import com.miui.gallery.card.CardManager;
import com.miui.gallery.job.workers.CardUpdateWorkerProvider;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.util.TemperatureMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TreeSet;

/**
 * The nightly card job on a charging device with its screen off: the charge state that the app keeps from its start
 * lets the job run on to the scenarios, which make the cards.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CardUpdateJobTest {

    @Before
    public void setUp() throws Exception {
        // The battery monitor still holds the last test's app; the app that starts here registers it again.
        for (String name : new String[]{"mReceiver", "mStartCount"}) {
            Field field = BatteryMonitor.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(BatteryMonitor.getInstance(), name.equals("mReceiver") ? null : 0);
        }
        // The host has no board thermal node for the file watcher: the monitor counts as tracking already.
        TemperatureMonitor.isTrackStarted = true;
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DateUtils.sClock = System::currentTimeMillis;
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @Test
    public void aChargingDeviceMakesTheCardsOvernight() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int day = 10; day <= 12; day++) {
            DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_202602" + day + ".jpg", "2026:02:" + day + " 09:00:00");
        }
        Calendar march = Calendar.getInstance();
        march.clear();
        march.set(2026, Calendar.MARCH, 5, 2, 0);
        DateUtils.sClock = march::getTimeInMillis;
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();

        CardUpdateWorkerProvider.CardUpdateWorker.Companion.execDirectly(false, true, 0);

        TreeSet<String> cards = new TreeSet<>();
        for (Card card : CardManager.getInstance().loadAllCards()) {
            cards.add(card.getScenarioId() + " " + card.getDescription());
        }
        // February's month card and the winter's quarter card, each with its year.
        assertEquals("[1600 2026, 1800 2025]", cards.toString());
    }
}
