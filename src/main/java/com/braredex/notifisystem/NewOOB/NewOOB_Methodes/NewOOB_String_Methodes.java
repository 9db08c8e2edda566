/*
 * Static pass-throughs that forward a URL check to CloudRepository and a list of byte arrays to
 * AllStaticData.sysCopy, returning their results unchanged.
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Methodes;

import com.braredex.notifisystem.Fragment.AllStaticData;
import com.braredex.notifisystem.NotifiCloud.CloudRepository;

import java.util.List;

public class NewOOB_String_Methodes {
    public static String URLCheck(String uri){
        return CloudRepository.URLCheck(uri);
    }

    public static byte[] sysCopy(List<byte[]> srcArrays) {
        return AllStaticData.sysCopy(srcArrays);
    }
}
