/*
 * Status codes that the callback interfaces and the LocalData methods report.
 */
package com.braredex.notifisystem.AllComm.AllError;

public enum ErrorEnum {
    NoError,
    TokenExpired,
    unKnown
}
