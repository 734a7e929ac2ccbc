/*
 * Sets up a simulated device and boots it. device loads one value per key into the Robolectric
 * shadows for serial, Android ID, telephony, Wi-Fi and Bluetooth, and sets both radio states. boot
 * then sends BOOT_COMPLETED and waits for any work the app starts. device must run before boot so
 * the app reads the prepared values. GetDeviceInfoTest reuses KEYS, device, boot and radios.
 */
package com.talriria.receiver;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Plays the device's part under Robolectric, nothing more: gives it the -D identifiers and radio
 * states, broadcasts BOOT_COMPLETED, waits for the app, prints what it wrote. */
@RunWith(RobolectricTestRunner.class)
public class Boot {

    /**
     * Each key names the value asked of the id function and is also the suffix of the
     * com.device.info property checked afterwards.
     */
    static final String[] KEYS = {"sn", "android_id", "imei1", "imei2", "meid", "wifimac", "btmac"};

    static void device(Context context, Function<String, String> id, boolean wifi, boolean bt) {
        ShadowBuild.setSerial(id.apply("sn"));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, id.apply("android_id"));
        var telephony = shadowOf(context.getSystemService(TelephonyManager.class));
        telephony.setImei(id.apply("imei1"));
        // Slot index 1 holds the second IMEI, and the call above fills the default slot.
        telephony.setImei(1, id.apply("imei2"));
        telephony.setMeid(id.apply("meid"));
        var wifiManager = context.getSystemService(WifiManager.class);
        wifiManager.setWifiEnabled(wifi);
        shadowOf(wifiManager.getConnectionInfo()).setMacAddress(id.apply("wifimac"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bt);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(id.apply("btmac"));
    }

    static void boot(Context context) throws InterruptedException {
        // This snapshot of live threads lets the loop below join only threads started while the
        // broadcast was handled.
        var before = Thread.getAllStackTraces().keySet();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the queued broadcast, so onReceive runs before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Each new thread gets up to 10 seconds, and one still running after that is left
            // alone without failing the test.
            if (!before.contains(thread)) thread.join(10000);
        }
    }

    @Test
    public void start() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // System::getProperty returns null for any -D that was not given, and Boolean.getBoolean
        // is true only for the text "true".
        device(context, System::getProperty, Boolean.getBoolean("wifi"), Boolean.getBoolean("bt"));
        boot(context);
        for (String key : KEYS) System.out.println("com.device.info." + key + "=" + SystemProperties.get("com.device.info." + key));
        System.out.println(radios(context));
    }

    /**
     * Produces text such as "wifi=true bt=false", which the tests compare as a whole string.
     */
    static String radios(Context context) {
        return "wifi=" + context.getSystemService(WifiManager.class).isWifiEnabled()
                + " bt=" + BluetoothAdapter.getDefaultAdapter().isEnabled();
    }
}
