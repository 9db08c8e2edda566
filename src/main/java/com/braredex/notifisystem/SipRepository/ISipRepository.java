/*
 * Contract for placing a call to an address and hanging it up.
 */
package com.braredex.notifisystem.SipRepository;

public interface ISipRepository {
    void makeCall(String address);
    void hangup();
}
