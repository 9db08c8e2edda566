/*
 * Checked exception whose message is the integer code turned into text, so 404 becomes "404".
 */
package com.braredex.notifisystem.AllComm.AllError;

public  class HttpsError extends Exception {
    public HttpsError( int code) {
        super( code+"");
    }
}
