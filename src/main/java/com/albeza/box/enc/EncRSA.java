/*
 * Encrypts short secrets with the server's RSA public key, which is read from a static application
 * field on every call.
 */
package com.albeza.box.enc;

import android.text.TextUtils;
import android.util.Base64;

import com.albeza.box.app.CustomApplcation;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（登录密码、卡密码等）
 */
public class EncRSA {

	/**
	 * 用服务端公钥 CustomApplcation.publicKey（Base64 的 X.509 公钥）加密，返回 Base64（不换行）的密文。
	 * 公钥为空时抛出异常。
	 */
	public static String EncPass(String plain) throws Exception {
		String key = CustomApplcation.publicKey;
		if (TextUtils.isEmpty(key)) {
			throw new IllegalStateException("public key is empty");
		}
		// The key is rebuilt on every call, so a changed publicKey value takes effect immediately.
		PublicKey publicKey = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
		// PKCS#1 padding adds random bytes, so the same input gives different output each time. It
		// also limits the plaintext to the key length minus 11 bytes, for example 245 bytes with a
		// 2048-bit key.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
