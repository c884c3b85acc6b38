package oracle.oats.services.StorageManager;

import oracle.oats.exception.FrameworkException;

/**
 * 
 * This exception is thrown by the connector when it is unable to perform
 * the desired operation.
 * This exception extends <code>FrameworkException</code> and sets the service 
 * field to the storage service.
 * The <code>type</code> and <code>messageParts</code> parameters of the
 * <code>FrameworkException</code> are determined based on the parameters provided 
 * in the constructor for this class.
 * 
 * Error codes:
 * 0 - Generic Storage exception
 */
public class StorageException extends FrameworkException {

    /**
     * Slots 0-3 of the message parts are repository, workspace, file and type.
     */
    static final long serialVersionUID = 1L;
    
    /**
     * A four-slot array of nulls lets every getter below return null instead of failing on a
     * missing slot.
     */
    public StorageException(int errorNumber, String errorMessage, Throwable cause){
        super(EMPIRIX_SERVER, errorNumber, errorMessage, new Object[4], cause);
    }
    
    /**
     * messageParts needs at least four entries, each a String or null, or the getters throw.
     */
    public StorageException(int errorNumber, String errorMessage, Object[] messageParts, Throwable cause){
        super(EMPIRIX_SERVER, errorNumber, errorMessage, messageParts, cause);
    }
    
    /**
     * Error code 0, the generic storage error. The workspace and type slots stay null.
     */
    public StorageException(String errorMessage, String repository, String file){
        this(0, errorMessage, new Object[]{repository, null, file, null}, null);
    }
    
    public StorageException(String errorMessage, Throwable cause, String repository, String file){
        this(0, errorMessage, new Object[]{repository, null, file, null}, cause);
    }
    
    /**
     * Error code 0 with all four slots filled.
     */
    public StorageException(String errorMessage, String repository, String workspace, String file, String type){
        this(0, errorMessage, new Object[]{repository, workspace, file, type}, null);
    }
    
    public StorageException(String errorMessage, Throwable cause, String repository, String workspace, String file, String type){
        this(0, errorMessage, new Object[]{repository, workspace, file, type}, cause);
    }
    
    /**
     * @return the repository which was being processed when the exception occurred.
     */
    public String getRepository(){
        // The cast fails if slot 0 holds anything other than a String or null.
        return (String)this.getMessageParts()[0];
    }
    
    /**
     * @return the workspace which was being processed when the exception occurred.
     */
    public String getWorkspace(){
        return (String)this.getMessageParts()[1];
    }
    
    /**
     * @return the file which was being processed when the exception occurred.
     */
    public String getFile(){
        return (String)this.getMessageParts()[2];
    }
    
    /**
     * @return the operation type which was being processed when the exception occurred.
     */
    public String getType(){
        return (String)this.getMessageParts()[3];
    }
}
