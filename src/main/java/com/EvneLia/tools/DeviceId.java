/*
 * Produces a device identifier as the lowercase MD5 hex of the IMEI followed by the colon-free MAC
 * address, or of a random UUID when both are empty, and keeps it in a hidden file so later calls
 * can reuse it. getDeviceId reads the file first and computes only when the file gives nothing.
 * getDevicesID always recomputes, returns the raw parts in a map beside the md5, and falls back to
 * the stored value only when no hardware part was found. Both go through getDevicesFile, which
 * uses external storage when mounted and the app's files directory otherwise.
 */
package com.EvneLia.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.UUID;

public class DeviceId {
    /**
     * Relative path, resolved under whichever storage root getDevicesFile picks.
     */
    private final String CACHE_DEVICES_DIR = "aray/cache/devices";
    private final String DEVICES_FILE_NAME = ".DEVICES"; // 隐藏文件

    /**
     * 获取设备唯一标识
     * 优先读取文件里面的标识
     */
    public String getDeviceId(Context context){
        String deviceID = readDeviceID(context);  // 读标识文件
        StringBuffer sb = new StringBuffer();
        // readDeviceID gives null when the file cannot be read, for example on first run, and an
        // empty string for an empty file; both fall through to computing.
        if(deviceID != null && !"".equals(deviceID)){
            return deviceID;
        }

        try {
            sb.append(getIMEI(context));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            sb.append(getLocalMac(context).replace(":",""));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached when IMEI and MAC both came back empty or threw, so a random 32-character UUID
        // keeps the hash input non-empty.
        if(sb.length() <= 0){
            sb.append(UUID.randomUUID().toString().replace("-",""));
        }
        String deviceId = getMD5(sb.toString(),false);

        // By this point sb holds at least the UUID, so every computed id is saved.
        if( sb.length() > 0 ){          //如果获取标识成功则保存标识
            saveDeviceID(deviceId,context);
        }
        return deviceId;
    }

    /**
     * 获取设备唯一标识
     * 不优先读取文件中的标识，直接获取手机标识
     * 并保存，将所有可能的参数保存到map中,保存标识md5写入：deviceID
     */
    public HashMap<String, String> getDevicesID(Context context){
        HashMap<String,String> devicesID = new HashMap<String,String>();
        StringBuffer sb = new StringBuffer();

        try {
            String mIMEI = getIMEI(context);
            sb.append(mIMEI);
            devicesID.put("IMEI",mIMEI);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            String mMAC = getLocalMac(context).replace(":","");
            sb.append(mMAC);
            devicesID.put("MAC",mMAC);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only when no hardware part exists does an earlier saved md5 win over a fresh random one;
        // the UUID entry is then replaced by a marker and nothing is rewritten.
        if(sb.length() <= 0){
            String mUUID = UUID.randomUUID().toString().replace("-","");
            sb.append(mUUID);
            devicesID.put("UUID",mUUID);

            String mDidMD5 = readDeviceID(context);  // 读标识文件
            if(mDidMD5 != null && !"".equals(mDidMD5)){
                devicesID.remove("UUID");
                devicesID.put("UUID","already has old md5");
                devicesID.put("md5",mDidMD5);

                return devicesID;
            }
        }
        String deviceId = getMD5(sb.toString(),false);

        devicesID.put("md5",deviceId);

        saveDeviceID(deviceId,context);     //保存标识md5

        return devicesID;
    }

    /**
     * 获取手机IMEI
     *
     * @return IMEI或DeviceId
     */
    @SuppressWarnings("deprecation")
    private String getIMEI(Context context){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;

        // Without READ_PHONE_STATE, or without telephony, this gives an empty string, which adds
        // nothing to the hash input.
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                // getDeviceId can return null on devices without telephony; the return below turns
                // that into an empty string.
                deviceId = tm.getDeviceId();
            }else {
                deviceId = "";
            }

        return deviceId == null ? "" : deviceId;
    }


    /**
     * 获取手机MAC地址
     *
     * @return MAC 地址
     *
     */
    private String getLocalMac(Context context) {
        StringBuffer macStr = new StringBuffer();
        //有线：eth1，无线：wlan0
        try {
            // The wired interface is tried before wireless; if neither exists the MAC part is
            // empty.
            NetworkInterface iF = NetworkInterface.getByName("eth1");
            if (iF == null) {
                iF = NetworkInterface.getByName("wlan0");
            }
            if (iF == null) {
                return "";
            }
            // With no hardware address the loop below throws; both callers catch Exception and
            // carry on without the MAC.
            byte[] addr = iF.getHardwareAddress();

            for (byte b : addr) {
                // Formatter treats a negative byte as unsigned, so each byte gives two uppercase
                // digits: bytes 0x0A and 0xFF build "0A:FF:", which becomes "0A:FF" once the
                // trailing colon goes.
                macStr.append(String.format("%02X:", b));
            }
            if (macStr.length() > 0) {
                macStr.deleteCharAt(macStr.length() - 1);
            }
            return macStr.toString();
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 从文件中读取上次使用的设备ID
     *
     * @return 上次保存的设备ID
     */
    public String readDeviceID(Context context) {
        File mDevicesFile = getDevicesFile(context);

        StringBuffer sb = new StringBuffer();
        try {
            // A missing file throws FileNotFoundException, an IOException, so the method returns
            // null instead of failing.
            FileInputStream fis=new FileInputStream(mDevicesFile);
            InputStreamReader inputReader = new InputStreamReader(fis, "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            while(true) {
                int ch = bufReader.read();
                if(ch > -1) {
                    sb.append((char) ch);
                } else {
                    break;
                }
            }
            bufReader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存当前使用的设备ID到扩展内存,如果扩展内存不可用就保存到本地内存
     */
    public void saveDeviceID(String devicesID,Context context){
        File mDevicesFile = getDevicesFile(context);

        try {
            // Opening without append truncates the file, so each save replaces the previous id.
            FileOutputStream os = new FileOutputStream(mDevicesFile);
            OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
            out.write(devicesID);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成md5标识
     */
    public String getMD5(String deviceId,boolean upper) {
        String md5Str = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same input text must be encoded
            // the same way to give the same md5.
            byte[] bs = digest.digest(deviceId.getBytes());

            md5Str = bytesToHex(bs,upper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * 传递你所需要转化的字节数组，和是否大写
     */
    public String bytesToHex(byte[] bytes,boolean upper) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            // Bytes are signed, so -1 becomes 255 and prints as "ff"; 10 gets a leading zero and
            // prints as "0a", keeping every byte at two digits.
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        if(upper){
            return md5str.toString().toUpperCase();

        }
        return md5str.toString().toLowerCase();
    }

    /**
     * create the dir and return the devices file in it
     */
    private File getDevicesFile(Context context){
        File mDevicesFile = null;
        // SD card is available and create successfully
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File root = new File(Environment.getExternalStorageDirectory(),
                    CACHE_DEVICES_DIR);
            if (!root.exists())
                root.mkdirs();
            mDevicesFile = new File(root, DEVICES_FILE_NAME);
        }else{
            // if SD card is not available, saved in the files directory of
            // phone (system)
            File root = new File(context.getFilesDir(),
                    CACHE_DEVICES_DIR);
            if (!root.exists())
                root.mkdirs();
            mDevicesFile = new File(root, DEVICES_FILE_NAME);
        }

        return mDevicesFile;
    }


}
