/*
 * Callback that returns a status together with an int result.
 */
package com.braredex.notifisystem.AllComm.AllModel;

import com.braredex.notifisystem.AllComm.AllError.ErrorEnum;

public interface GetIntAction {
    void Result(ErrorEnum errorEnum,int result );

}
