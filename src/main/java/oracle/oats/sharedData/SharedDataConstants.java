/*
 * Names the JNDI request queue and the property keys for the shared-data connection settings, plus
 * a default action timeout.
 */
package oracle.oats.sharedData;

/**
 * 
 * Shared data constants
 * 
 */
public interface SharedDataConstants {
    /**
     * The JNDI name that RequestDataQueueWrapper.start looks up to get its request queue.
     */
    public static final String SHARED_DATA_REQUEST_QUEUE = "oracle/oats/queue/RequestSharedDataQueue";

    public static final String ADDRESS = "sharedData.address";
    public static final String USER_NAME = "sharedData.userName";
    public static final String PASSWORD = "sharedData.password";
    public static final String OBFUSCATED_PASSWORD = "sharedData.obfuscatedPassword";
    
    public static final String ENCRYPTED_PASSWORD = "sharedData.encryptedPassword";
    public static final String TIMEOUT = "sharedData.actionTimeout";
    
    public static final int DEFAULT_ACTION_TIME_OUT = 20;
}
