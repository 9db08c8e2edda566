/*
 * Callback that returns a status together with a boolean result.
 */
package com.braredex.notifisystem.AllComm.AllModel;

import com.braredex.notifisystem.AllComm.AllError.ErrorEnum;

public interface GetBoolAction {
    void Result(ErrorEnum errorEnum,boolean result );

}
