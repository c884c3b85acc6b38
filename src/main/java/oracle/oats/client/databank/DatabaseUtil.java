/*
 * Converts a DatabasePassword into a PLAIN one by reversing the transformation its encryption
 * method names. Both public methods delegate to doResolveDatabasePassword and differ only in the
 * EncryptionService they pass. With no service, an ENCRYPTED password makes
 * resolveDatabasePassword throw a not-initialized exception, while decryptDatabasePassword
 * supplies the service for that case.
 */
package oracle.oats.client.databank;

import oracle.oats.common.databank.DatabankEncryptionException;
import oracle.oats.common.databank.datasource.database.DatabasePassword;
import oracle.oats.utilities.EncryptionService;
import oracle.oats.utilities.PasswordUtils;

public class DatabaseUtil {
	
	public static DatabasePassword resolveDatabasePassword(DatabasePassword                             pswd)
														   throws DatabankEncryptionException{
		//no encryption service is passed, so encrypted passwords cannot be resolved here
		return doResolveDatabasePassword(pswd, null);
	}
	
	public static DatabasePassword decryptDatabasePassword(DatabasePassword                    pswd, 
			                                               EncryptionService                               service)
				                                            throws DatabankEncryptionException{

		// This check runs only when assertions are enabled; otherwise any method is still resolved
		// through the same switch below.
		assert(pswd != null && DatabasePassword.EncryptMethod.ENCRYPTED == pswd.getEncryptionMethod());
		return doResolveDatabasePassword(pswd, service);
	}
	
	private static DatabasePassword doResolveDatabasePassword(DatabasePassword                    pswd, 
			                                                  EncryptionService                               service)
				                                               throws DatabankEncryptionException{
		assert(pswd != null);
		// An already resolved password is returned as the same object rather than a new PLAIN
		// instance.
		if (pswd.isResolved()) {
			return pswd; 
		}

		final DatabasePassword.EncryptMethod method = pswd.getEncryptionMethod();
		String plainPswd = null;
		switch (method) {
		    case PLAIN:      plainPswd = pswd.getPassword(); break;
			case OBFUSCATED: plainPswd = DatabankEncryptionServiceProvider.createOldEncryptionService()
			                                                                 .deobfuscate(pswd.getPassword());
				          break;
			case ENCRYPTED:  if (service == null) {
				                 throw DatabankEncryptionException.createDatabankEncryptionNotInitializedException();
			                 }
				             try {
			                   plainPswd = service.decrypt(pswd.getPassword());
				             }
				             catch(Exception e1) {
				            	throw DatabankEncryptionException.createDatabankEncryptionFailedException();
				             }
				             break;
			case BASE64: plainPswd = PasswordUtils.decodeBase64ToString(pswd.getPassword());
            break;
			// A method with no case here produces null instead of a password or an exception.
			default:         return null;
		}
		
		return new DatabasePassword(plainPswd, DatabasePassword.EncryptMethod.PLAIN);

	}
}
