package com.braredex.notifisystem.NewOOB.NewOOB_Interface;

/**
 * Callback type: sendByHttps treats a null error as success before it uses the result.
 */
public interface NewOOB_Action<T> {
    /**
     * 執行結果
     *
     * @param error 是否有異常
     * @param t     結果
     */
    void result(Exception error, T t);
}
