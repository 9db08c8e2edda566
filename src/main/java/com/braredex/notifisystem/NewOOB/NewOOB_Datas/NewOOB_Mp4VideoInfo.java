/*
 * Holds the name and download location of an event's video clip. NewOOB_Event fills each only when
 * its key is present.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Datas;

public class NewOOB_Mp4VideoInfo {

    public String 影片下載位置;
    public String 影片名稱;

}
