/*
 * Two-way string encryption contract; both methods report failure as the checked
 * JRFCoreEncryptionException.
 */
package it.bnl.fwk.jrfcore.common.encryption;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreEncryptionException;

public interface JRFCoreEncryption {
	
	String encrypt(String decryptedContent) throws JRFCoreEncryptionException;
	String decrypt(String encryptedContent) throws JRFCoreEncryptionException;

}
