/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

/**
 * List of CallMediaInfo, indexed like Call.getMedia.
 */
public class CallMediaInfoVector {
    private final ArrayList<CallMediaInfo> items = new ArrayList<CallMediaInfo>();

    public int size() {
        return items.size();
    }

    public CallMediaInfo get(int i) {
        return items.get(i);
    }

    void add(CallMediaInfo x) {
        items.add(x);
    }
}
