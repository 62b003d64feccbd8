/*
 * Implements JRFCoreEncryption by passing content and a key fixed at construction to AESEncoder.
 * The constructor rejects a null or empty key with JRFCoreConfigurationException. A null input
 * raises NullPointerException before the encoder is called. Any Throwable from the encoder, Errors
 * included, is wrapped in JRFCoreEncryptionException.
 */
package it.bnl.fwk.jrfcore.common.encryption;

import com.bnpp.tripledes.encoder.AESEncoder;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreConfigurationException;
import it.bnl.fwk.jrfcore.common.exception.JRFCoreEncryptionException;

import java.util.Objects;

import org.springframework.util.StringUtils;

public class BNLStandardEncryption implements JRFCoreEncryption {
	
	private final String encryptionKey;
	
	public BNLStandardEncryption(String encryptionKey) throws JRFCoreConfigurationException {
		
		this.encryptionKey = encryptionKey;
		
		this.validateEncryptionKey();
		
	}

	@Override
	public String encrypt(String decryptedContent) throws JRFCoreEncryptionException {
		
		Objects.requireNonNull(decryptedContent, "decryptedContent can not be null");
		
		try {
			
			return AESEncoder.encode(decryptedContent, this.encryptionKey);
			
		} catch (Throwable e) {
			// the plain content is kept out of the message so it does not end up in logs
			throw new JRFCoreEncryptionException("error crypting content", e);
		} 
		
	}

	@Override
	public String decrypt(String encryptedContent) throws JRFCoreEncryptionException {
		
		Objects.requireNonNull(encryptedContent, "encryptedContent can not be null");
		
		try {
			
			return AESEncoder.decode(encryptedContent, this.encryptionKey);
			
		} catch (Throwable e) {
			// Unlike encrypt, this message carries the input text.
			throw new JRFCoreEncryptionException("error decrypting content: " + encryptedContent, e);
		} 
		
	}
	
	/**
	 * Returns true whenever it returns at all; the constructor ignores the result.
	 */
	private boolean validateEncryptionKey() throws JRFCoreConfigurationException {
		
		// Spring's isEmpty is true for null and for "", so a key made only of spaces passes.
		if(StringUtils.isEmpty(encryptionKey)) {
			throw new JRFCoreConfigurationException("Please provide an encryption key");
		}
		
		return true;
	}

}
