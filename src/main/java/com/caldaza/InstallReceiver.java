/*
 * Receives a broadcast that may carry a "referrer" extra and stores it through Utils.setReferrer,
 * after first passing the same intent to com.caldaza.ads.InstallReceiver. Exceptions while reading
 * or storing are printed.
 */
package com.caldaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.caldaza.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public class InstallReceiver extends BroadcastReceiver {
    private final String TAG = InstallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs outside the try block, so an exception here leaves onReceive before any referrer is
        // stored.
        com.caldaza.ads.InstallReceiver adsReceiver = new com.caldaza.ads.InstallReceiver();
        adsReceiver.onReceive(context, intent);
        try {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                // Three outcomes: a non-empty referrer is stored after non-ASCII filtering, an
                // empty one is stored as "", and a missing intent or extra stores null.
                if(extras!=null && extras.containsKey("referrer")){
                    String afterReferrerString  = extras.getString("referrer");
                    Log.d(TAG,"referrerString :"+afterReferrerString);
                    if(!afterReferrerString.equals("")){
                        afterReferrerString=filterNonAscii(afterReferrerString);
                        Utils.setReferrer(context, afterReferrerString);
                    }else {
                        Utils.setReferrer(context, "");
                    }
                }else {
                    Utils.setReferrer(context, null);
                }
            } else {
                Utils.setReferrer(context, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String filterNonAscii(String inString) {
        // Characters that cannot be encoded as US-ASCII are dropped.
        Charset charset = Charset.forName("US-ASCII");
        CharsetDecoder decoder = charset.newDecoder();
        CharsetEncoder encoder = charset.newEncoder();
        // Only unmappable characters are ignored. Example: "ab©c" encodes to the bytes of "abc"
        // and decodes back as "abc". Malformed input such as a lone surrogate still throws.
        encoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
        String result = inString;
        try {
            ByteBuffer bbuf = encoder.encode(CharBuffer.wrap(inString));
            CharBuffer cbuf = decoder.decode(bbuf);
            result = cbuf.toString();
        } catch (CharacterCodingException cce) {
            cce.printStackTrace();
        }
        return result;
    }
}
