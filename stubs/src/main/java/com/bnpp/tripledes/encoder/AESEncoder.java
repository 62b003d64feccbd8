package com.bnpp.tripledes.encoder;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's AES encoder library, which no registry serves. AES-GCM with a key
 * derived from the key text; the text out is Base64 of the random IV followed by the cipher text,
 * so decoding with another key or altered text throws.
 */
public final class AESEncoder {

	private static final int IV_LENGTH = 12;

	private AESEncoder() {
	}

	public static String encode(String content, String key) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content.getBytes(StandardCharsets.UTF_8));
		byte[] ivAndEncrypted = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, ivAndEncrypted, IV_LENGTH, encrypted.length);
		return Base64.getEncoder().encodeToString(ivAndEncrypted);
	}

	public static String decode(String content, String key) throws GeneralSecurityException {
		byte[] ivAndEncrypted = Base64.getDecoder().decode(content);
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(ivAndEncrypted, IV_LENGTH));
		byte[] decrypted = cipher.doFinal(ivAndEncrypted, IV_LENGTH, ivAndEncrypted.length - IV_LENGTH);
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

}
