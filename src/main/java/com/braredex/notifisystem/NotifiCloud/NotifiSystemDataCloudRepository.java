/*
 * Fetches the device list from the cloud, stores it in MainActivity.StaticData, keeps the stored
 * list in requestDatas, and wraps each device as a NotifiVideo or NotifiAlert for the list view.
 * The two refresh methods differ only in their guards: OnerefreshNotifiSystemDatas skips the work
 * in NewOOB mode or when nothing changed, while refreshNotifiSystemDatas always replaces the
 * stored list. setCurrentNotifiSystem searches requestDatas, so it finds nothing until a refresh
 * has stored a list.
 */
package com.braredex.notifisystem.NotifiCloud;

import com.braredex.notifisystem.MainActivity;
import com.braredex.notifisystem.NewOOB.NewOOB_Static;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.INotifiSystem;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.NotifiAlert;
import com.braredex.notifisystem.NotifiCloud.NotifiListView.NotifiVideo;

import java.util.ArrayList;

/**
 * 此物件是向遠端雲 取得 NotifiSystem 裝置列表的一條程序
 */
public class NotifiSystemDataCloudRepository {
    private ArrayList<NotifiSystem> requestDatas;
    public static final NotifiSystemDataCloudRepository instance = new NotifiSystemDataCloudRepository();

    /**
     * The first device with a matching DeviceId becomes current; with no match or no list, the
     * current device is left unchanged.
     */
    public void setCurrentNotifiSystem(int DeviceId) {
        if (requestDatas == null) return;
        for (NotifiSystem nsA : requestDatas) {
            if (nsA.DeviceId == DeviceId) {
                MainActivity.currentSetting.setCurrentNotifiSystem(nsA);
                break;
            }
        }
    }

    public interface NotifiSystemDatasCallback {
        boolean onEnd(boolean isSuccess, String ReType, String Name);
    }

    /**
     * 此為刷新目前所有授權過的裝置單元 及子配件所組成的集合
     *
     * @return 回傳現在已經更新過的 ArrayList<INotifiSystem> 集合
     */
    public ArrayList<INotifiSystem> OnerefreshNotifiSystemDatas() {

        // While NewOOB_Static.isObject is set, the cloud is not queried and an empty list is
        // returned.
        if (NewOOB_Static.isObject) return new ArrayList<>();

        ArrayList<NotifiSystem> RequestNotifiSystem = MainActivity.mCloudRepository.requestNotifiSystems(MainActivity.StaticData.getAToken());       // 向服務要求 json
        boolean notGreal = !MainActivity.StaticData.SystemsIsChang(RequestNotifiSystem);

        // On this early return requestDatas is not reassigned, so it still holds the list from the
        // last refresh that stored one.
        if (notGreal)
            return MainActivity.StaticData.getDatas();          // 沒有差異，那就不更新了

        MainActivity.StaticData.setNotifiSystems(RequestNotifiSystem);                                      // 將此設為目前清單之依據

        requestDatas = MainActivity.StaticData.getNotifiSystems();
        ArrayList<INotifiSystem> result = new ArrayList<>();
        if (requestDatas != null)
            for (NotifiSystem nsA : requestDatas) {
                // Devices whose DeviceType is neither "Notifi Video" nor "Notifi Alert" are left
                // out of the result but stay in the stored list.
                if (nsA.DeviceType.equals("Notifi Video")) {// 依 DeviceType 建立對應的子型別
                    NotifiVideo Save = new NotifiVideo();
                    Save.SetNotifiSystem(nsA);
                    result.add(Save);
                } else if (nsA.DeviceType.equals("Notifi Alert")) {
                    NotifiAlert Save = new NotifiAlert();
                    Save.SetNotifiSystem(nsA);
                    result.add(Save);
                }
            }
        else
            return new ArrayList<INotifiSystem>();

        return result;
    }

    public ArrayList<INotifiSystem> refreshNotifiSystemDatas() {

        MainActivity.StaticData.setNotifiSystems(MainActivity.mCloudRepository.requestNotifiSystems(MainActivity.StaticData.getAToken()));                                      // 將此設為目前清單之依據

        requestDatas = MainActivity.StaticData.getNotifiSystems();
        ArrayList<INotifiSystem> result = new ArrayList<>();
        if (requestDatas != null)
            for (NotifiSystem nsA : requestDatas) {
                if (nsA.DeviceType.equals("Notifi Video")) {// 依 DeviceType 建立對應的子型別
                    NotifiVideo Save = new NotifiVideo();
                    Save.SetNotifiSystem(nsA);
                    result.add(Save);
                } else if (nsA.DeviceType.equals("Notifi Alert")) {
                    NotifiAlert Save = new NotifiAlert();
                    Save.SetNotifiSystem(nsA);
                    result.add(Save);
                }
            }
        else
            return new ArrayList<INotifiSystem>();

        return result;
    }

}
