/*
 * Passes a URI straight to CloudRepository.URLCheck and returns its result.
 */
package com.braredex.notifisystem.OOB.CloudRepository;

import com.braredex.notifisystem.NotifiCloud.CloudRepository;

public class StringWorkMethodes {
    public static String URLCheck(String uri){
        return CloudRepository.URLCheck(uri);
    }
}
