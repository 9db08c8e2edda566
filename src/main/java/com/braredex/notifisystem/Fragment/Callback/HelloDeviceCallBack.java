package com.braredex.notifisystem.Fragment.Callback;

/**
 * 用於配置完成後 等待鈴鼓上線的 Callback
 * */
public interface HelloDeviceCallBack {
    //  Result
    /**
     * 使用此callback 來決定是否 要往下顯示
     * - param success true :success false:failed
     * - param msg for TEST
     * - description 用來決定是否要正常結束流程 或者返回特定步驟
     * */
    public void onEnd(boolean success,String msg);
}
