/*
 * Concatenates byte arrays in list order into one new array. It first sums the lengths to size the
 * result, then copies each array at a running offset; for example, [1,2] and [3] give [1,2,3].
 */
package com.braredex.notifisystem.NewOOB.NewOOB_Tools;

import java.util.List;

/**
 * Java Tools
 *
 */
public class NewOOB_Combination {

    public static byte[] Bytes(List<byte[]> ByteArrayList) {

        int len = 0;

        for (byte[] B : ByteArrayList) {
            len += B.length;
        }

        byte[] ansByte = new byte[len];

        int CopyLocat = 0;

        for (byte[] B : ByteArrayList) {//Stage 0:Combination Byte[]
            System.arraycopy(B, 0, ansByte, CopyLocat, B.length);
            CopyLocat += B.length;
        }
        return ansByte;
    }
}
