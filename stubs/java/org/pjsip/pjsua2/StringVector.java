/*
 * Stand-in for the pjsua2 SIP stack. The real org.pjsip.pjsua2 binding is a native library
 * (libpjsua2) that is not served here, so this plain Java class plays its part in one process.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

/**
 * List of strings.
 */
public class StringVector {
    private final ArrayList<String> items = new ArrayList<String>();

    public void add(String x) {
        items.add(x);
    }

    public void clear() {
        items.clear();
    }

    int size() {
        return items.size();
    }

    String get(int i) {
        return items.get(i);
    }
}
