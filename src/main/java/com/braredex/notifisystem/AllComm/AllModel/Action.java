/*
 * Callback that receives a single ErrorEnum status and no result value.
 */
package com.braredex.notifisystem.AllComm.AllModel;

import com.braredex.notifisystem.AllComm.AllError.ErrorEnum;

public interface Action {
    void Result(ErrorEnum errorEnum);

}
