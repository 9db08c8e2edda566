/*
 * Holds an image's download location, its cloud-given name and whether the built-in default
 * picture is used instead. The constructor takes them in that order: location, name, flag.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

public class NewOOB_ImageInfo {

    public String 圖片下載位置;
    public String 圖片名稱; //由雲端給予
    public boolean 是否使用預設圖片;


    public NewOOB_ImageInfo(String 圖片下載位置,String 圖片名稱,boolean 是否使用預設圖片){
        this.圖片下載位置 = 圖片下載位置;
        this.圖片名稱 = 圖片名稱;
        this.是否使用預設圖片 = 是否使用預設圖片;
    }

}
