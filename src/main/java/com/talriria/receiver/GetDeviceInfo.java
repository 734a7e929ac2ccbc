/*
 * Gathers device identifiers and publishes each as a system property named "com.device.info." plus
 * its key. refreshInfo runs the whole path on a new thread: getDeviceInfo fills a map from
 * telephony, settings and two helpers that may switch WiFi or Bluetooth on to read a MAC address,
 * then writeToSystemProperties stores every entry.
 */
package com.talriria.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GetDeviceInfo {

    private Context context;

    public GetDeviceInfo(Context context){
        this.context=context;
    }
    
    /**
     * Work runs off the caller's thread because getWifiMac can sleep up to ten times 500 ms, about
     * five seconds, while WiFi turns on.
     */
    public void refreshInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeToSystemProperties(getDeviceInfo());
            }
        }).start();
    }
    /**
     * 获取设备信息
     * sn
     * android_id
     * IMEI1、IMEI2、MEID（低版本仅IMEI1）
     * WiFi Mac
     * BT MAC
     * */
    public Map<String,String>getDeviceInfo(){
        Map<String,String> mapInfo=new HashMap<>();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // From Android O on, the serial comes from Build.getSerial(); older releases read the
        // Build.SERIAL field.
        mapInfo.put("sn",Build.VERSION.SDK_INT >=Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL);
        mapInfo.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
            mapInfo.put("imei1", telephonyManager.getImei());
            // Slot index 1 is the second SIM slot.
            mapInfo.put("imei2", telephonyManager.getImei(1));
            mapInfo.put("meid", telephonyManager.getMeid());
        }else{
            mapInfo.put("imei1", telephonyManager.getDeviceId());
        }
        mapInfo.put("wifimac",getWifiMac());
        mapInfo.put("btmac",getBtMac());
        return mapInfo;
    }
    /**
     * Keys become property names, so "imei1" is stored as "com.device.info.imei1". One try wraps
     * the whole loop, so an exception stops it and later entries are not written.
     */
    public void writeToSystemProperties(Map<String, String> mapInfo){
        try {
            for(Map.Entry<String, String> entry : mapInfo.entrySet()) {
                SystemProperties.set("com.device.info."+entry.getKey(), entry.getValue());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取到设备WiFi的Mac
     */
    private  String getWifiMac() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager.isWifiEnabled()){
            return wifiManager.getConnectionInfo().getMacAddress();
        }else{
            Log.i("GetDeviceInfo", "getWifiMac: 打开wifi获取mac地址");
            wifiManager.setWifiEnabled(true);
            // 最多等待10次，每次500ms，直到WiFi打开
            int count = 0;
            // After ten sleeps count reaches 10 and the loop breaks, and the address is then read
            // even if WiFi is still off.
            while(!wifiManager.isWifiEnabled()){
                if(count>=10){
                    break;
                }
                count++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            return wifiManager.getConnectionInfo().getMacAddress();
        }

    }

    /**
     * 获取到设备BT的Mac
     */
    private  String getBtMac() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(!bluetoothAdapter.isEnabled()) {
            // enable() only requests the change; the address is read right after without waiting
            // for it.
            bluetoothAdapter.enable();
        }
        return bluetoothAdapter.getAddress();
    }
    
}
