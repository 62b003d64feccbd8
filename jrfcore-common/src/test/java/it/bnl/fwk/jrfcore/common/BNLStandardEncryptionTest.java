/*
 * Checks that the encryption round-trips content and hides it while encrypted. It also checks that
 * the constructor rejects a missing key, and that decryption with another key or of altered
 * ciphertext fails with JRFCoreEncryptionException.
 */
package it.bnl.fwk.jrfcore.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import it.bnl.fwk.jrfcore.common.encryption.BNLStandardEncryption;
import it.bnl.fwk.jrfcore.common.encryption.JRFCoreEncryption;
import it.bnl.fwk.jrfcore.common.exception.JRFCoreConfigurationException;
import it.bnl.fwk.jrfcore.common.exception.JRFCoreEncryptionException;

import org.junit.jupiter.api.Test;

class BNLStandardEncryptionTest {

	@Test
	void contentSurvivesARoundTripAndStaysHiddenInBetween() throws Exception {
		JRFCoreEncryption encryption = new BNLStandardEncryption("a key");
		String encrypted = encryption.encrypt("account 42");
		// The plain words must not appear anywhere in the ciphertext.
		assertFalse(encrypted.contains("account"));
		assertEquals("account 42", encryption.decrypt(encrypted));
	}

	@Test
	void emptyKeyIsRefusedAtOnce() {
		assertThrows(JRFCoreConfigurationException.class, () -> new BNLStandardEncryption(""));
		assertThrows(JRFCoreConfigurationException.class, () -> new BNLStandardEncryption(null));
	}

	@Test
	void anotherKeyOrAlteredTextFailsToDecrypt() throws Exception {
		String encrypted = new BNLStandardEncryption("a key").encrypt("account 42");
		JRFCoreEncryptionException wrongKey = assertThrows(JRFCoreEncryptionException.class,
				() -> new BNLStandardEncryption("another key").decrypt(encrypted));
		// The failure message repeats the whole ciphertext that could not be decrypted.
		assertEquals("error decrypting content: " + encrypted, wrongKey.getMessage());
		// Picks a character that surely differs from the one at index 20: an A is replaced with B,
		// and anything else with A.
		String altered = (encrypted.charAt(20) == 'A' ? "B" : "A");
		assertThrows(JRFCoreEncryptionException.class, () -> new BNLStandardEncryption("a key")
				.decrypt(encrypted.substring(0, 20) + altered + encrypted.substring(21)));
		// A null plain text is not handled and surfaces as a NullPointerException.
		assertThrows(NullPointerException.class, () -> new BNLStandardEncryption("a key").encrypt(null));
	}

}
