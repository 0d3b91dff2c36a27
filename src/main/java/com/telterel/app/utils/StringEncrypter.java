/*
 * Turns strings into Base64 ciphertext and back with DES, DESede or AES, using a key given to the
 * constructor or a built-in default for the chosen scheme. The constructor builds the SecretKey
 * and one Cipher per instance. Before each use, encrypt and decrypt re-initialise that shared
 * Cipher in their own mode, so calls on one instance must not overlap across threads. Text is
 * UTF-8 both ways, and failures inside the cipher work reach the caller as the nested
 * EncryptionException.
 */
package com.telterel.app.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringEncrypter {
	public static enum EncryptionScheme {
		DES, DESede, AES
	};

	public static final String DEFAULT_ENCRYPTION_KEY_DES = "chiaveDiAlmeno24caratteri";
	public static final String DEFAULT_ENCRYPTION_KEY_DESede = "altraChiaveDiAlmeno24caratteri";
	public static final String DEFAULT_ENCRYPTION_KEY_AES = "chiavea16caratte";

	private EncryptionScheme scheme;

	private SecretKey secretKey;
	private Cipher cipher;

    /**
     * Both AES modes are initialised with this same IvParameterSpec, so AES text decrypts only
     * through an instance holding this IV and the same key; the DES schemes never use it.
     */
    byte[] iv = new byte[16];
    IvParameterSpec ivSpec = new IvParameterSpec(iv);

	public StringEncrypter(EncryptionScheme encryptionScheme) throws EncryptionException {
		this(encryptionScheme, defaultKeyFor(encryptionScheme));
	}

	/**
	 * 
	 * @param encryptionScheme
	 * @param encryptionKey
	 *            the key; for AES it must be exactly 16 characters
	 * @throws EncryptionException
	 */
	public StringEncrypter(EncryptionScheme encryptionScheme, String encryptionKey)
			throws EncryptionException {
		if (encryptionKey == null)
			throw new IllegalArgumentException("encryption key was null");
		// AES keys are counted in characters; with ASCII text, 16 characters give the 16 UTF-8
		// bytes of an AES-128 key. DES and DESede keys are length-checked later by their KeySpec.
		if (encryptionScheme.equals(EncryptionScheme.AES) && encryptionKey.trim().length() != 16)
			throw new IllegalArgumentException("encryption key is not 16 characters");
		try {
			byte[] keyAsBytes = encryptionKey.getBytes("UTF-8");

			this.scheme = encryptionScheme;
			if (encryptionScheme.equals(EncryptionScheme.DES)) {
				// DESKeySpec takes the first 8 bytes and throws InvalidKeyException for fewer,
				// which reaches the caller as EncryptionException.
				KeySpec keySpec = new DESKeySpec(keyAsBytes);

				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(encryptionScheme.name());
				this.secretKey = keyFactory.generateSecret(keySpec);

				this.cipher = Cipher.getInstance("DES");

			} else if (encryptionScheme.equals(EncryptionScheme.DESede)) {
				// DESedeKeySpec needs at least 24 key bytes and takes the first 24; a shorter key
				// fails here the same way.
				KeySpec keySpec = new DESedeKeySpec(keyAsBytes);
		        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(encryptionScheme.name());
		        this.secretKey = keyFactory.generateSecret(keySpec);		
		        this.cipher = Cipher.getInstance("DESede");
			} else if (encryptionScheme.equals(EncryptionScheme.AES)) {
	            // AES needs no key factory: the raw bytes become the key directly, so a bad length
	            // only shows up at cipher.init in encrypt or decrypt.
	            this.secretKey = new SecretKeySpec(keyAsBytes, "AES");
	            this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			}

		} catch (InvalidKeyException e) {
			throw new EncryptionException(e);
		} catch (UnsupportedEncodingException e) {
			throw new EncryptionException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new EncryptionException(e);
		} catch (NoSuchPaddingException e) {
			throw new EncryptionException(e);
		} catch (InvalidKeySpecException e) {
			throw new EncryptionException(e);
		}
	}

	private static String defaultKeyFor(EncryptionScheme encryptionScheme) {

		if (encryptionScheme.equals(EncryptionScheme.DES))
			return DEFAULT_ENCRYPTION_KEY_DES;
		else if (encryptionScheme.equals(EncryptionScheme.DESede))
			return DEFAULT_ENCRYPTION_KEY_DESede;
		else if (encryptionScheme.equals(EncryptionScheme.AES))
			return DEFAULT_ENCRYPTION_KEY_AES;
		else
			return null;
	}
	public String encrypt(String unencryptedString) throws EncryptionException {
		// Whitespace-only input counts as empty and is rejected before the try, so it arrives as
		// IllegalArgumentException, not EncryptionException.
		if (unencryptedString == null || unencryptedString.trim().length() == 0)
			throw new IllegalArgumentException("unencrypted string was null or empty");

		try {
			if (scheme.equals(EncryptionScheme.AES))
            	cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
			else
            	cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] cleartext = unencryptedString.getBytes("UTF-8");
			// Base64.DEFAULT breaks long output into lines and ends it with a newline; decrypt
			// decodes with the same flag, which accepts that layout.
			return Base64.encodeToString(cipher.doFinal(cleartext), Base64.DEFAULT);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public String decrypt(String encryptedString) throws EncryptionException {
		if (encryptedString == null || encryptedString.trim().length() <= 0)
			throw new IllegalArgumentException("encrypted string was null or empty");

		try {
			if (scheme.equals(EncryptionScheme.AES))
            	cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
			else
            	cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] cleartext = Base64.decode(encryptedString, Base64.DEFAULT);
			// doFinal strips the padding; a wrong key or altered text usually fails here with
			// BadPaddingException, which is wrapped below.
			byte[] ciphertext = cipher.doFinal(cleartext);

			return bytesToString(ciphertext);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	private static String bytesToString(byte[] bytes) throws UnsupportedEncodingException {
		return new String(bytes, "UTF-8");
	}

	public static class EncryptionException extends Exception {
		public EncryptionException(Throwable t) {
			super(t);
		}
	}

}
