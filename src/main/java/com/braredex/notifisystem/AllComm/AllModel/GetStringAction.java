/*
 * Callback that returns a status together with a String result.
 */
package com.braredex.notifisystem.AllComm.AllModel;

import com.braredex.notifisystem.AllComm.AllError.ErrorEnum;

public interface GetStringAction {
    void Result(ErrorEnum errorEnum,String result );

}
