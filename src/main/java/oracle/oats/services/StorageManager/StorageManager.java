/*
 * Binds IStorageManager to a JNDI name and gives it remote and local EJB views.
 */
package oracle.oats.services.StorageManager;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface StorageManager extends IStorageManager {
    public static final String JNDI_NAME = "oracle_oats_common_StorageManager";
    
    @Remote
    public interface StorageManagerRemote extends StorageManager {}
    
    @Local
    public interface StorageManagerLocal extends StorageManager {} 
}
