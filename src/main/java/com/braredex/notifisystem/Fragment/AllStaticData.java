/*
 * Holds app-wide session and device state alongside helpers that use it. Login credentials and the
 * access token are saved to and restored from the "AllStaticData" SharedPreferences file, and the
 * loaded device list feeds the firmware check, the socket target and change detection. Pictures
 * are cached as PNG files in app-private storage, keyed by name. GetPhoneData must run first,
 * because it sets the context that the preference and file methods dereference. Picture downloads
 * are queued by AddHttp and drained by the SavaThead worker through SavePic, and the logging
 * helpers run logcat into a cache file, then zip it and Base64-encode it.
 */
package com.braredex.notifisystem.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.INotifiSystem;
import com.braredex.notifisystem.NotifiCloud.NotifiSystem;
import com.braredex.notifisystem.NotifiCloud.Token;
import com.braredex.notifisystem.NotifiSystemUtils.EncrypAES;
import com.braredex.notifisystem.NotifiSystemUtils.Socket.INotifiSystemInit;
import com.braredex.notifisystem.NotifiSystemUtils.Socket.SocketConnect;
import com.braredex.notifisystem.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Mixes static members, shared across the process, with instance state; several instance methods
 * read or write state through MainActivity.StaticData rather than through this object.
 */
public class AllStaticData {

    public static final String project_name = "com.braredex.notifisystem";
    /**
     * Default for isLog when no "isLog2" preference is stored; read in GetPhoneSewerSelectionMode.
     */
    public static boolean defvalueLog;
    /**
     * Target firmware versions for Set_Check_NotifiSystems; a master device matching both the main
     * and the MCU version for its type is not flagged.
     */
    public static String video_version;
    public static String video_mcu_version;
    public static String alert_version;
    public static String alert_mcu_version;
    /**
     * Saved by SetPhoneSewerSelectionMode and reloaded with a default of 0.
     */
    public static int DebugMode = 0;
    public static String localizationFileCountry;
    public static String localizationFileNmae;

    /**
     * Callback for GetPicInback; isSuccess is false with a null icon when no picture is cached
     * under the key.
     */
    public interface RequestPictureResult {
        public void HadPicture(boolean isSuccess, Bitmap icon);
    }

    public static void SipLog(Map<String, String> LogMsgs) {
    }

    public static String SewerSelectionModeText = "SewerSelectionMode";
    /**
     * Gates saveLogcatToFile and zipFile; being static, one switch covers every instance, and it
     * is persisted under the key "isLog2".
     */
    static public boolean isLog = true;
    /**
     * Logs the milliseconds since the previous call and moves the mark; the first call measures
     * from the field's initial 0, so it prints the raw epoch time.
     */
    public void TimeStamp(String TimeName){
        long StrTimeStamp = System.currentTimeMillis();
        Log.e("TimeStamp", TimeName + ":\u96e2\u4e0a\u4e00\u6b21\u6642\u6233" + (StrTimeStamp - timeStamp) + "\u6beb\u79d2");
        timeStamp = StrTimeStamp;
    }

    public boolean Waiting_for_delete_notification = false;
    public boolean Waiting_for_start_notification = false;

    public int SewerSelectionMode = 0;
    public Context context;
    ArrayList<INotifiSystem> datas2;

    /**
     * Returns a fresh empty list when nothing was set, so callers can iterate without a null
     * check, but items added to that list are not kept.
     */
    public ArrayList<INotifiSystem> getDatas() {
        if(datas2 == null){
            return new ArrayList<>();
        }
        return datas2;
    }

    public void setDatas(ArrayList<INotifiSystem> datas) {
        this.datas2 = datas;
    }

    /**
     * Stores the address as given under "PushEmail"; only the logged copy passes through
     * EncrypAES. Requires context to be set.
     */
    public void SetPushEmail (String Email) {
        SharedPreferences sp = context.getSharedPreferences("AllStaticData" , Context.MODE_PRIVATE);
        sp.edit().putString("PushEmail", Email).apply();
        Log.e("SeverSelect", "PushEmail=" + new String(EncrypAES.Encrytor(Email)));
    }

    public String GetPushEmail () {
        SharedPreferences sp = context.getSharedPreferences("AllStaticData" , Context.MODE_PRIVATE);
        String Email = sp.getString("PushEmail", null);
        Log.e("SeverSelect", "GetPushEmail=" + Email);
        return Email;
    }

    /**
     * Collects the part before "@" of each master device's SipUsername (e.g. "abc@host" gives
     * "abc") for devices passing the CheckString.GetNoSSID test and having a DeviceKey. As a side
     * effect, SocketDevice on MainActivity.StaticData ends up holding the DeviceKey of the last
     * such device. Returns an empty list when no device list is loaded.
     */
    public ArrayList<String> GetMacaddless () {
        ArrayList<NotifiSystem> AllNotifiSystems = MainActivity.StaticData.getNotifiSystems();
        ArrayList<String> Macaddless = new ArrayList<>();
        if(AllNotifiSystems != null){
            for (int i = 0; i < AllNotifiSystems.size(); i++) {
                if(CheckString.GetNoSSID(AllNotifiSystems.get(i).SipUsername, AllNotifiSystems.get(i).DeviceType) != null && AllNotifiSystems.get(i).DeviceKey != null && AllNotifiSystems.get(i).RelationshipType.equals("Master")) {
                    MainActivity.StaticData.SocketDevice = AllNotifiSystems.get(i).DeviceKey;
                    Macaddless.add(AllNotifiSystems.get(i).SipUsername.split("@")[0]);
                }
            }
            return Macaddless;
        }else{
            return new ArrayList<>();
        }
    }

    public SocketConnect socketConnect = new SocketConnect();
    /**
     * Socket session state; SetUpInit clears ScoketFragment, SocketDevice and isInitDevice, but
     * leaves initMacaddless as it was.
     */
    public String ScoketFragment = "";
    public String SocketDevice = "";
    /**
     * Tri-state: null before SetIsInitDevice runs, true when the given address matches no known
     * device, false when one does.
     */
    public Boolean isInitDevice = null;
    public String initMacaddless = null;
    public void SetUpInit() {
        ScoketFragment = "";
        SocketDevice = "";
        isInitDevice = null;
    }

    /**
     * Marks the device as new, then clears that mark and points SocketDevice at any device whose
     * SipUsername contains the address; with several matches the last one wins. Both writes go to
     * MainActivity.StaticData, while the log line reads this object's isInitDevice.
     */
    public void SetIsInitDevice(String Macaddless, INotifiSystemInit.Attribution MyAttribution) {
        initMacaddless = Macaddless;
        MainActivity.StaticData.isInitDevice = true;
        ArrayList<NotifiSystem> AllNotifiSystems = MainActivity.StaticData.getNotifiSystems();
        if(AllNotifiSystems != null && Macaddless != null) {
            for (int i = 0; i < AllNotifiSystems.size(); i++) {
                if(AllNotifiSystems.get(i).SipUsername != null && AllNotifiSystems.get(i).SipUsername.contains(Macaddless)) {
                    MainActivity.StaticData.SocketDevice = AllNotifiSystems.get(i).DeviceKey;
                    MainActivity.StaticData.isInitDevice = false;
                }
            }
        }
        Log.e("SetIsInitDevice", "MacAddress=" + Macaddless  + " isInitDevice=" + isInitDevice);
    }
    public boolean isUpdata = false;
    public ArrayList<Integer> isOutTimeDeviceID = new ArrayList<>();
    public ArrayList<String> isNotNowUpdata = new ArrayList<>();
    private Token AToken = null;
    /**
     * Null means not yet computed; Set_Check_NotifiSystems fills it only while it is null, so it
     * must be set back to null to recompute.
     */
    public ArrayList<Integer> Check_NotifiSystems = null;
    /**
     * Collects the DeviceId of each master device without FwUpAutoFlag whose main or MCU firmware
     * differs from the target for its type. "Notifi Video" devices are compared with the video
     * versions and every other type with the alert versions; e.g. a video device with a matching
     * main version but a different MCU version is added. Reads this object's NotifiSystems, which
     * must be loaded, and writes the result to MainActivity.StaticData.
     */
    public void Set_Check_NotifiSystems() {
        if(MainActivity.StaticData.Check_NotifiSystems == null) {
            MainActivity.StaticData.Check_NotifiSystems = new ArrayList<>();
            for (int i = 0; i < NotifiSystems.size(); i++) {
                if(NotifiSystems.get(i).RelationshipType.equals("Master") && !NotifiSystems.get(i).FwUpAutoFlag) {
                    if (NotifiSystems.get(i).DeviceType.equals("Notifi Video")) {
                        // An exact match on both versions leaves the device out of the list.
                        if (NotifiSystems.get(i).DeviceStatu.NotifiFwVersion.equals(AllStaticData.video_version) && NotifiSystems.get(i).DeviceStatu.McuFwVersion.equals(AllStaticData.video_mcu_version)){
                        }else{
                            MainActivity.StaticData.Check_NotifiSystems.add(NotifiSystems.get(i).DeviceId);
                        }
                    } else {
                        if (NotifiSystems.get(i).DeviceStatu.NotifiFwVersion.equals(AllStaticData.alert_version) && NotifiSystems.get(i).DeviceStatu.McuFwVersion.equals(AllStaticData.alert_mcu_version)){
                        }else {
                            MainActivity.StaticData.Check_NotifiSystems.add(NotifiSystems.get(i).DeviceId);
                        }
                    }
                }
            }
        }
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public Token getAToken() {
        return AToken;
    }

    public void setAToken(Token AToken) {
        this.AToken = AToken;
    }

    public ArrayList<NotifiSystem> getNotifiSystems() {

        return NotifiSystems;
    }

    public void setNotifiSystems(ArrayList<NotifiSystem> NotifiSystems) {
        this.NotifiSystems = NotifiSystems;
    }

    /**
     * Null until setNotifiSystems is called; Get_NotifiSystem, SystemsIsChang and
     * Set_Check_NotifiSystems dereference it without a check, so it must be loaded before them.
     */
    private ArrayList<NotifiSystem> NotifiSystems = null;
    /**
     * Previous mark for TimeStamp, in milliseconds since the epoch.
     */
    long timeStamp = 0;
    private String Email = null;
    private String Password = null;

    /**
     * Clears the credentials in memory and the stored token keys, but leaves the stored "Email",
     * "Password" and "isReMe" entries, so a later GetPhoneData can still restore the email and
     * password.
     */
    public void LogOut(){
        AToken = null;
        NotifiSystems = null;
        Email = null;
        Password = null;
        SharedPreferences sp = context.getSharedPreferences("AllStaticData" , Context.MODE_PRIVATE);
        // Writing null with putString removes the key, so GetPhoneData later finds no access token
        // and builds no Token.
        sp.edit().putString("AToken_access_token", null).apply();
        sp.edit().putString("AToken_token_type", null).apply();
        sp.edit().putString("AToken_expires_in", null).apply();
        sp.edit().putString("AToken_userName", null).apply();
        sp.edit().putString("AToken_issued", null).apply();
        sp.edit().putString("AToken_expires", null).apply();
        sp.edit().putString("AToken_account", null).apply();
        sp.edit().putString("AToken_acc_id", null).apply();
        sp.edit().putString("AToken_register", null).apply();
        sp.edit().putString("AToken_proxy", null).apply();
        sp.edit().putString("AToken_password", null).apply();
    }

    public String LiveFeedName = "";
    public boolean LiveFeedisGuest = true;
    /**
     * Saves the server mode, DebugMode and isLog; isLog goes under "isLog2", the key
     * GetPhoneSewerSelectionMode reads back.
     */
    public void SetPhoneSewerSelectionMode(){
        SharedPreferences sp = context.getSharedPreferences("AllStaticData" , Context.MODE_PRIVATE);
        sp.edit().putInt("SewerSelectionMode", SewerSelectionMode).apply();
        sp.edit().putInt("DebugMode", DebugMode).apply();
        sp.edit().putBoolean("isLog2", isLog).apply();
    }

    /**
     * Missing keys fall back to 0 for both modes and to defvalueLog for logging.
     */
    public void GetPhoneSewerSelectionMode(){
        SharedPreferences sp = context.getSharedPreferences("AllStaticData" , Context.MODE_PRIVATE);
        SewerSelectionMode = sp.getInt("SewerSelectionMode", 0);
        isLog = sp.getBoolean("isLog2", defvalueLog);
        DebugMode = sp.getInt("DebugMode", 0);
    }


    public boolean isReMe = false;
    /**
     * With remember-me on, writes the credentials and, when a token exists, each token field; with
     * it off, removes all of those keys. The flag itself is saved last in both cases, and
     * GetPhoneData reads it first to decide whether to restore anything.
     */
    public void SetPhoneData(){
        Log.d("AllStaticData", "SetPhoneData");
        SharedPreferences sp = context.getSharedPreferences("AllStaticData" , Context.MODE_PRIVATE);
        if(isReMe) {
            sp.edit().putString("Email", Email).apply();
            sp.edit().putString("Password", Password).apply();
            if (AToken != null) {
                sp.edit().putString("AToken_access_token", AToken.access_token).apply();
                sp.edit().putString("AToken_token_type", AToken.token_type).apply();
                sp.edit().putString("AToken_expires_in", AToken.expires_in).apply();
                sp.edit().putString("AToken_userName", AToken.userName).apply();
                sp.edit().putString("AToken_issued", AToken.issued).apply();
                sp.edit().putString("AToken_expires", AToken.expires).apply();
                sp.edit().putString("AToken_account", AToken.account).apply();
                sp.edit().putString("AToken_acc_id", AToken.acc_id).apply();
                sp.edit().putString("AToken_register", AToken.register).apply();
                sp.edit().putString("AToken_proxy", AToken.proxy).apply();
                sp.edit().putString("AToken_password", AToken.password).apply();
            }
        } else {
            sp.edit().putString("Email", null).apply();
            sp.edit().putString("Password", null).apply();
            sp.edit().putString("AToken_access_token", null).apply();
            sp.edit().putString("AToken_token_type", null).apply();
            sp.edit().putString("AToken_expires_in", null).apply();
            sp.edit().putString("AToken_userName", null).apply();
            sp.edit().putString("AToken_issued", null).apply();
            sp.edit().putString("AToken_expires", null).apply();
            sp.edit().putString("AToken_account", null).apply();
            sp.edit().putString("AToken_acc_id", null).apply();
            sp.edit().putString("AToken_register", null).apply();
            sp.edit().putString("AToken_proxy", null).apply();
            sp.edit().putString("AToken_password", null).apply();
        }
        sp.edit().putBoolean("isReMe", isReMe).apply();
    }

    /**
     * This is the only method here that sets context, so it must run before any method that uses
     * it; the application context is kept rather than the caller's. A Token is rebuilt only when
     * remember-me is stored and an access token exists; otherwise AToken keeps its current value.
     */
    public void GetPhoneData(Context mm){
        context = mm.getApplicationContext();
        SharedPreferences sp = mm.getSharedPreferences("AllStaticData" , Context.MODE_PRIVATE);
        isReMe = sp.getBoolean("isReMe", false);
        if(isReMe) {
            Email = sp.getString("Email", null);
            Password = sp.getString("Password", null);
            if (sp.getString("AToken_access_token", null) != null) {
                AToken = new Token();
                AToken.access_token = sp.getString("AToken_access_token", null);
                AToken.token_type = sp.getString("AToken_token_type", null);
                AToken.expires_in = sp.getString("AToken_expires_in", null);
                AToken.userName = sp.getString("AToken_userName", null);
                AToken.issued = sp.getString("AToken_issued", null);
                AToken.expires = sp.getString("AToken_expires", null);
                AToken.account = sp.getString("AToken_account", null);
                AToken.acc_id = sp.getString("AToken_acc_id", null);
                AToken.register = sp.getString("AToken_register", null);
                AToken.proxy = sp.getString("AToken_proxy", null);
                AToken.password = sp.getString("AToken_password", null);
            }
        }
    }

    /**
     * The logcat process writing logcat.txt; it is destroyed before another one is started.
     */
    private static Process logcatProcess;

    /**
     * Does nothing when isLog is off; a missing file has length 0, so with logging on the first
     * call starts logcat.
     */
    public static void saveLogcatToFile(Context mainActivity) {
        if(isLog) {
            File logcat = new File(mainActivity.getExternalCacheDir(), "logcat.txt");
            long FileSize = logcat.length();
            // Keep writing the logcat dump until it grows too large, then start over
            if (FileSize < 28800000) {
                try {
                    // Ending the earlier process first keeps a single logcat writer; once the size
                    // limit is reached, the else branch deletes the file without starting a
                    // process, so the next call begins a new file.
                    if (logcatProcess != null) logcatProcess.destroy();
                    logcatProcess = Runtime.getRuntime().exec("logcat -f " + logcat.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                Log.e("saveLogcatToFile", "\u6210\u529f1");
                File dat = new File(mainActivity.getExternalCacheDir(), "logcat.txt");
                dat.delete();
            }
        }
    }

    /**
     * Encodes losslessly as PNG; the quality argument has no effect for this format.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Returns null for an empty array, and decodeByteArray also returns null for bytes it cannot
     * decode; a null array throws.
     */
    public static Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        else {
            return null;
        }
    }

    /**
     * Writes the picture as PNG to a private file named by key, replacing any earlier one, then
     * appends the key and a newline to the "index" file, so a key saved twice appears twice there.
     * Null pictures and I/O errors are ignored.
     */
    public void SavePic(String key,Bitmap pic){
        if(pic != null){
            try {
                FileOutputStream fileOutputStream = context.openFileOutput(key,Context.MODE_PRIVATE);
                fileOutputStream.write(Bitmap2Bytes(pic));
                fileOutputStream.flush();
                fileOutputStream.close();

                FileOutputStream fileOutputStreamIndex = context.openFileOutput("index",Context.MODE_APPEND);
                fileOutputStreamIndex.write((key + "\n").getBytes());
                fileOutputStreamIndex.flush();
                fileOutputStreamIndex.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Saves a JPEG at quality 90 into the public DCIM directory as key plus ".jpg". Returns true
     * on success, and false when the name resolves outside DCIM or the file cannot be opened or
     * written.
     */
    public boolean SavePictest(String key,Bitmap pic){
        FileOutputStream out = null;
        boolean ss;
        try {
            String storageDir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
            File target = resolveInside(new File(storageDir), key + ".jpg");
            if (target == null) {
                return false;
            }
            out = new FileOutputStream(target);
            pic.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.close();
            ss = true;
        } catch (FileNotFoundException e) {
            Log.d("TAG", "File not found: " + e.getMessage());
            ss =  false;
        } catch (IOException e) {
            Log.d("TAG", "Error accessing file: " + e.getMessage());
            ss =  false;
        }
        return ss;
    }


    /**
     * Resolves name against base and returns it only when its canonical path lies strictly under
     * base's canonical path. With base /x/DCIM, "a.jpg" passes and "../a.jpg" resolves to /x/a.jpg
     * and returns null. Requiring the separator also rejects base itself and siblings such as
     * /x/DCIM2.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File target = new File(base, name);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(basePath + File.separator)) {
            return null;
        }
        return target;
    }

    /**
     * Deletes each file in the app's files directory, including the cached pictures and the
     * "index" file; File.delete does not recurse, so a subdirectory is removed only when it is
     * empty.
     */
    public void ClearAllPic(Context mainActivity){
        for (File file : mainActivity.getFilesDir().listFiles()) {
            file.delete();
        }
    }

    /**
     * Reads the private file named by key, taking available() as its length. A missing file raises
     * FileNotFoundException, which is an IOException, so the result is null, as it also is for an
     * empty file.
     */
    public Bitmap LoadPic(String key){
        try {
            FileInputStream inputStream = context.openFileInput(key);
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            return Bytes2Bimap(b);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Concatenates the arrays in list order into one array sized to their total length; e.g. [1,2]
     * and [3] give [1,2,3], and an empty list gives an empty array.
     */
    public static byte[] sysCopy(List<byte[]> srcArrays) {
        int len = 0;
        for(byte[] srcArray:srcArrays) {
            len += srcArray.length;
        }
        byte[] destArray = new byte[len];
        int destLen = 0;
        for(byte[] srcArray:srcArrays) {
            System.arraycopy(srcArray, 0, destArray, destLen, srcArray.length);
            destLen += srcArray.length;
        }
        return destArray;
    }

    /**
     * Deletes both the logcat dump and the archive that zipFile builds from it.
     */
    public void DelezipFile(){
        File logcat = new File(context.getExternalCacheDir(), "logcat.txt");
        File logcatzip = new File(context.getExternalCacheDir(), "logcat.zip");
        logcat.delete();
        logcatzip.delete();
    }

    /**
     * Returns "" when isLog is off or any I/O step fails. Otherwise it packs logcat.txt as the
     * single entry of logcat.zip at best compression and returns the zip's bytes as Base64.DEFAULT
     * text, which includes line breaks.
     */
    public String zipFile() {
        if(isLog){

        }else{
            return "";
        }
        try {
            File log = new File(context.getExternalCacheDir(), "logcat.txt");
            File logfile = new File(context.getExternalCacheDir(), "logcat.zip");
                // Overwrites any earlier logcat.zip; a missing logcat.txt throws at the
                // FileInputStream below, after the zip file has already been created.
                ZipOutputStream zous = new ZipOutputStream(new FileOutputStream(logfile));
                zous.setLevel(Deflater.BEST_COMPRESSION);
                ZipEntry zp = new ZipEntry(log.getName());
                zous.putNextEntry(zp);
                InputStream is = new FileInputStream(log);
                byte[] bufs = new byte[1024];
                int read = is.read(bufs);
                // read returns -1 at end of file, which ends the copy.
                while (read > 0) {
                    zous.write(bufs, 0, read);
                    read = is.read(bufs);
                }
                is.close();
                zous.close();
            // Read the zip back and return it Base64-encoded
            FileInputStream fileInputStream = new FileInputStream(logfile);
            byte[] buffer = new byte[1024];
            List<byte[]> byteBuffer = new ArrayList<>();
            int len;
            // Each chunk is copied into an array of exactly len bytes because buffer is reused by
            // the next read.
            while ((len = fileInputStream.read(buffer)) > 0) {
                byte[] bs = new byte[len];
                for (int i = 0; i < bs.length; i++) {
                    bs[i] = buffer[i];
                }
                byteBuffer.add(bs);
            }
            byte[] b = sysCopy(byteBuffer);
            fileInputStream.close();
            return Base64.encodeToString(b, Base64.DEFAULT);
        } catch (IOException e2) {
            Log.d("zipFile", e2.getMessage());
        }
        return "";
    }

    /**
     * Sets the cached picture on the view, or clears the view when nothing is cached; a null view
     * is skipped.
     */
    public void GetPicInback(String key,String url,ImageView img){
        Bitmap pic = LoadPic(key);
        if(pic == null && img != null)
            img.setImageBitmap(null);
        if(pic != null && img != null)
            img.setImageBitmap(pic);
    }

    /**
     * Calls the callback exactly once: with success and the bitmap, or with failure and null. The
     * callback must not be null.
     */
    public void GetPicInback(String key,RequestPictureResult RPR){
        Bitmap pic = LoadPic(key);
        if(pic == null){
            RPR.HadPicture(false,null);
        }
        if(pic != null){
            RPR.HadPicture(true, pic);
        }
    }

    /**
     * Deletes cached files named "_<key>_..." when their key, the text between the first two
     * underscores, is not in AllDeviceKey; e.g. "_K1_E_x" is kept when AllDeviceKey holds "K1".
     * Files without a leading underscore are left untouched.
     */
    public void ClearNotifiSystemIcon(ArrayList<String> AllDeviceKey){
        for (File file : context.getFilesDir().listFiles()) {
            if(file.getName().substring(0, 1).equals("_")) {

                if(!AllDeviceKey.contains(file.getName().split("_")[1])) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Targets this device's event icons, named "_<DeviceKey>_E_<name>", and removes those whose
     * fourth part is not in AllIconPicUrl. The first pass marks them for deletion when the VM
     * exits and the second deletes them at once. A name that starts with "_" but splits into fewer
     * than three parts, such as "_K1", makes the index 2 lookup throw.
     */
    public void ClearNotifiEventIcon(String DeviceKey,ArrayList<String> AllIconPicUrl){
        for (File file : context.getFilesDir().listFiles()) {
            if(file.getName().substring(0, 1).equals("_") && file.getName().split("_")[2].equals("E") && file.getName().split("_")[1].equals(DeviceKey)) {
                if(!AllIconPicUrl.contains(file.getName().split("_")[3])) {
                    file.deleteOnExit();
                }
            }
            if(file.getName().substring(0, 1).equals("_") && file.getName().split("_")[2].equals("E") && file.getName().split("_")[1].equals(DeviceKey)) {
                if(!AllIconPicUrl.contains(file.getName().split("_")[3])) {
                    file.delete();
                }
            }
        }
    }


    /**
     * Downloads only when nothing is cached under key and picURL is non-empty and not the text
     * "null". The picture is saved from a new thread, so it is not yet available when this
     * returns. Without a usable URL it calls SavePic with null, which stores nothing.
     */
    public void SetPicInbackToRam(String key,String picURL){
        Bitmap pic = LoadPic(key);
        if(pic == null) {
            if(picURL != null && !picURL.equals("") && !picURL.equals("null")) {
                new Thread(() -> {
                    try {
                        InputStream in = new URL(picURL).openStream();
                        SavePic(key, BitmapFactory.decodeStream(in));
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }).start();
            }else{
                SavePic(key, null);
            }
        }
    }


    /**
     * Queue of {key, url} pairs; entries are added by AddHttp on the caller's thread and removed
     * by the SavaThead worker.
     */
    private ArrayList<String[]> AllPicTask = new ArrayList<>();
    /**
     * Queues a download when the cached file for key is missing or empty and the URL is non-empty
     * and not "null"; a file with content queues nothing. Repeated calls before the worker runs
     * queue the same pair again.
     */
    public void AddHttp(String key, String Http){
        try {
            InputStream inputStream = context.openFileInput(key);
            try {
                if(inputStream.available()==0) {
                    if (Http != null && !Http.equals("") && !Http.equals("null")) {
                        AllPicTask.add(new String[]{key,Http});
                    }
                }
            } catch (IOException e) {
                if (Http != null && !Http.equals("") && !Http.equals("null")) {
                    AllPicTask.add(new String[]{key,Http});
                }
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            if (Http != null && !Http.equals("") && !Http.equals("null")) {
                AllPicTask.add(new String[]{key,Http});
            }
            e.printStackTrace();
        }
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still exceed the
     * request. E.g. a 4000x3000 image at 500x500 has halves 2000x1500: 1 and 2 pass, and at 4 the
     * width gives 500, which is not above 500, so 4 is returned. An image already within the
     * request returns 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    // Background worker: downloads queued pictures one at a time, idles 5 s when the queue is empty
    public void SavaThead(){
        // Each call starts another worker, and the loop never exits; an interrupt during the sleep
        // is only logged.
        new Thread(() -> {
            while (true) {
                if (AllPicTask.size() != 0) {
                    try {
                        InputStream in = new URL(AllPicTask.get(0)[1]).openStream();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // BitmapFactory rounds a sample size down to a power of two, so 10 decodes
                        // at 1/8 of each dimension.
                        options.inSampleSize = 10;

                        SavePic(AllPicTask.get(0)[0], BitmapFactory.decodeStream(in, null, options));
                        // The head is removed only after its save, and only if the list still has
                        // entries.
                        if (AllPicTask != null && AllPicTask.size() != 0) {
                            AllPicTask.remove(0);
                        }
                        in.close();
                    } catch (IOException e) {
                        // A failed address is dropped, as a saved one is, so later tasks still run.
                        AllPicTask.remove(0);
                        e.printStackTrace();
                    } catch (IndexOutOfBoundsException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Streams the URL's content into DCIM/filename and returns a status. It is 0 for a null or
     * empty argument or a name outside DCIM, 1 on success, 2 on FileNotFoundException (e.g.
     * HttpURLConnection's response to a 404, or a target that cannot be opened), and 3 for any
     * other failure.
     */
    public int downVideo(String filename,String picURL) {
        if(filename == null || picURL == null || filename.equals("") || picURL.equals("")){
            return 0;
        }
        try {
            File target = resolveInside(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), filename);
            if (target == null) {
                return 0;
            }
            URL url = new URL(picURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream input = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int bytesRead;
            OutputStream output = new FileOutputStream(target);
            while((bytesRead = input.read(buffer)) > 0){
                output.write(buffer,0,bytesRead);
            }
            output.close();
            Log.d("downVideo", "\u6210\u529f");
            return 1;
        }catch(FileNotFoundException e){
            Log.d("downVideo", "\u5931\u6557FileNotFoundException");
            return 2;
        }catch(Exception e){
            Log.d("downVideo", "\u5931\u6557Exception");
            e.printStackTrace();
        }
        return 3;
    }

    /**
     * Downloads and decodes the picture at params[0] on the calling thread, falling back to the
     * bundled notifi_uncheckmark drawable on any exception, including a malformed URL. A response
     * that is not an image decodes to null without an exception, so null can still be returned.
     */
    public Bitmap doInBackground(String... params){
        String picURL = params[0];
        Bitmap bitmap = null;
        try {
            URL url = new URL(picURL);
            InputStream input= url.openStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.notifi_uncheckmark);
        }
        return bitmap;
    }

    /**
     * Uses the system TIME_12_24 setting when it is present: "24" means 24-hour and any other
     * value 12-hour. When it is unset, DateFormat.is24HourFormat decides.
     */
    public boolean is24(){
        String strTimeFormat = android.provider.Settings.System.getString(context.getContentResolver(),
                android.provider.Settings.System.TIME_12_24);

        boolean Is24 = android.text.format.DateFormat.is24HourFormat(context);
        if (null != strTimeFormat){
            if(strTimeFormat.equals("24")) {
                Is24 = true;
            }else{
                Is24 = false;
            }
        }
        return Is24;
    }

    /**
     * Linear search by DeviceId that returns the first match or null; NotifiSystems must be
     * loaded.
     */
    public NotifiSystem Get_NotifiSystem(int DeviceID) {
        for (int i = 0;i < NotifiSystems.size() ; i++) {
            if(NotifiSystems.get(i).DeviceId == DeviceID){
                return NotifiSystems.get(i);
            }
        }
        return null;
    }

    /**
     * Compares the loaded list with NN1 position by position, returning true at the first
     * difference in a checked field and logging which field it was. Order matters, so the same
     * devices in another order count as changed; a size mismatch returns true before any element
     * is read.
     */
    public boolean SystemsIsChang(ArrayList<NotifiSystem> NN1){
        if(NotifiSystems.size() != NN1.size()) {
            Log.d("SystemsIsChang", "NotifiSystems.size");
            return true;
        }
        for (int i = 0; i < NotifiSystems.size(); i++) {
            if(!CheckString.isEquals(NotifiSystems.get(i).DeviceKey , NN1.get(i).DeviceKey)){
                Log.d("SystemsIsChang", "NotifiSystems.DeviceKey");
                return true;
            }
            if(NotifiSystems.get(i).IsDefaultIcon != NN1.get(i).IsDefaultIcon){
                Log.d("SystemsIsChang", "NotifiSystems.IsDefaultIcon");
                return true;
            }
            // Accessory lists are compared by size when both exist, then icon by icon up to the
            // length of this object's list.
            if(NotifiSystems.get(i).Accessories != null && NN1.get(i).Accessories != null && NotifiSystems.get(i).Accessories.size() != NN1.get(i).Accessories.size()){
                Log.d("SystemsIsChang", "NotifiSystems.Accessories.size");
                return true;
            }
            for (int i1 = 0; i1 < NotifiSystems.get(i).Accessories.size(); i1++) {
                if(!CheckString.isEquals(NotifiSystems.get(i).Accessories.get(i1).AccessoryIcon , NN1.get(i).Accessories.get(i1).AccessoryIcon)){
                    Log.d("SystemsIsChang", "NotifiSystems.AccessoryIcon");
                    return true;
                }
            }
            if(!CheckString.isEquals(NotifiSystems.get(i).ServiceOption , NN1.get(i).ServiceOption)){
                Log.d("SystemsIsChang", "NotifiSystems.ServiceOption");
                return true;
            }
            if(!CheckString.isEquals(NotifiSystems.get(i).SipUsername , NN1.get(i).SipUsername)){
                Log.d("SystemsIsChang", "NotifiSystems.SipUsername");
                return true;
            }
            if(NotifiSystems.get(i).FirmwareUpgrade != NN1.get(i).FirmwareUpgrade){
                Log.d("SystemsIsChang", "NotifiSystems.FirmwareUpgrade");
                return true;
            }
            if(NotifiSystems.get(i).MuteSetting != NN1.get(i).MuteSetting){
                Log.d("SystemsIsChang", "NotifiSystems.MuteSetting");
                return true;
            }
            if(!CheckString.isEquals(NotifiSystems.get(i).DeviceDisplayName , NN1.get(i).DeviceDisplayName)){
                Log.d("SystemsIsChang", "NotifiSystems.DeviceDisplayName");
                return true;
            }
            // A null checksum on the loaded side skips this comparison, so a checksum present only
            // in NN1 does not count as a change.
            if(NotifiSystems.get(i).DeviceIconChecksum != null && !NotifiSystems.get(i).DeviceIconChecksum.equals(NN1.get(i).DeviceIconChecksum)){
                Log.d("SystemsIsChang", "NotifiSystems.DeviceIconChecksum");
                return true;
            }
            if(!CheckString.isEquals(NotifiSystems.get(i).SSID , NN1.get(i).SSID)){
                Log.d("SystemsIsChang", "NotifiSystems.SSID");
                return true;
            }
            // StatusRenewal matters only by which side of 10 it falls on; e.g. 3 versus 7 is no
            // change, while 9 versus 10 is.
            boolean NStatusRenewal = NotifiSystems.get(i).StatusRenewal >= 10;
            boolean N1StatusRenewal = NN1.get(i).StatusRenewal >= 10;
            if(NStatusRenewal != N1StatusRenewal){
                Log.d("SystemsIsChang", "NotifiSystems.StatusRenewal");
                return true;
            }
            if(!CheckString.isEquals(NotifiSystems.get(i).DeviceDisplayIcon , NN1.get(i).DeviceDisplayIcon)){
                Log.d("SystemsIsChang", "NotifiSystems.DeviceDisplayIcon");
                return true;
            }
        }
        return false;
    }
}
