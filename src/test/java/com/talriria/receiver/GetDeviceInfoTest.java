/*
 * Checks GetDeviceInfo in three ways: through its map with radios starting off, through its map on
 * a forced older SDK level, and through the properties written after a simulated boot. The
 * identity function key -> key makes every expected value equal its key.
 */
package com.talriria.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GetDeviceInfoTest {

    /**
     * JUnit creates a new instance for each test, so every test gets this context afresh.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsIdentifiersSwitchingRadiosOn() {
        Boot.device(context, key -> key, false, false);
        Map<String, String> info = new GetDeviceInfo(context).getDeviceInfo();
        for (String key : Boot.KEYS) assertEquals(key, info.get(key));
        // Both radios started off in device, so this expects getDeviceInfo to have switched both
        // on.
        assertEquals("wifi=true bt=true", Boot.radios(context));
    }

    @Test
    public void beforeOReadsOnlyDeviceId() {
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("id");
        // The level is forced to 25 so the code takes the branch for SDK levels below O.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "s");
        Map<String, String> info = new GetDeviceInfo(context).getDeviceInfo();
        assertEquals("id", info.get("imei1"));
        assertEquals("s", info.get("sn"));
        // Five entries, two fewer than the seven KEYS.
        assertEquals(5, info.size());
    }

    @Test
    public void bootWritesEachIdentifierAsProperty() throws InterruptedException {
        Boot.device(context, key -> key, true, true);
        Boot.boot(context);
        for (String key : Boot.KEYS) assertEquals(key, SystemProperties.get("com.device.info." + key));
    }
}
