package oracle.oats.client.databank;

import oracle.oats.utilities.AuthmanCrypt;
import oracle.oats.utilities.EncryptInformation;
import oracle.oats.utilities.EncryptionService;
import oracle.oats.utilities.PBECryptService;

/**
 * Factory for the encryption services used with databanks.
 */
public class DatabankEncryptionServiceProvider {

	/**
	 * This method creates the password based encryption service.
	 * @param info encrypt information
	 * @return  encryption service
	 */
	public static EncryptionService createEncryptionService(EncryptInformation info) {
		// Password-based service built from the given encrypt information.
		return PBECryptService.createPBECryptService(info);
	}
		
	/**
	 * This method creates the Old encryption service.
	 * @return  encryption service
	 */
	public static EncryptionService createOldEncryptionService() {
		// Older service. It takes no encrypt information.
		return AuthmanCrypt.createAuthmanCrypt();
	}
}
