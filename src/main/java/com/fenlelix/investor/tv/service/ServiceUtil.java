/*
 * Reads a received message laid out as a sender short string, a receiver short string and a
 * long-string JSON body, starting at offset. Only the JSON is returned, decoded as UTF-8. It is ""
 * if the charset is unsupported.
 */
package com.fenlelix.investor.tv.service;

import com.fenlelix.investor.tv.netPart.MyNetManager;

import java.io.UnsupportedEncodingException;

public class ServiceUtil {
    public static String parseMessage(byte[] dataBuff,int offest) {
        String json = "";
        try {
            /**
             * from uid
             */
            byte[] fromId =  MyNetManager.byteToShortString(dataBuff, offest);
            // Each short string takes 2 bytes of length plus its data. A 3-byte sender and a
            // 2-byte receiver put the JSON at offset + 9. The decoded ids are discarded.
            new String(fromId, "utf-8");
            /**
             * to uid
             */
            byte[] toId = MyNetManager.byteToShortString(dataBuff, offest + 2 + fromId.length);
            new String(toId, "utf-8");
            /**
             * content
             */
            byte[] jsons = MyNetManager.byteToLongString(dataBuff, offest + 2+ fromId.length + 2 + toId.length);
            json = new String(jsons, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return json;
    }
}
