/* Stand-in for the div base framework: RSA public-key encryption (RSA/ECB/PKCS1Padding, X.509 Base64 key). */
package com.div.android.enc;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncRSA {

    /**
     * @param data      明文 (UTF-8)
     * @param publicKey Base64 of the X.509 SubjectPublicKeyInfo
     * @return 密文
     */
    public static byte[] EncPass(String data, String publicKey) throws Exception {
        byte[] der = android.util.Base64.decode(publicKey, android.util.Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data.getBytes("UTF-8"));
    }
}
