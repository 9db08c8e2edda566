/*
 * Implemented by data objects that can report their own ErrorEnum status.
 */
package com.braredex.notifisystem.AllComm;

import com.braredex.notifisystem.AllComm.AllError.ErrorEnum;

public interface HaveErrorMsgData {
    ErrorEnum GetErrorMsg();
}
