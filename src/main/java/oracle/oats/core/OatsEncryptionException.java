package oracle.oats.core;

/**
 * Indicates an exception occurred while trying to encrypt/decrypt data.
 * 
 */
public class OatsEncryptionException extends Exception
{
   /** Serial ID */
   private static final long serialVersionUID = 1L;
   
   /**
    * Thrown for encryption, decryption and keystore failures. The underlying exception is usually
    * carried as the cause.
    */
   public OatsEncryptionException()
   {
      super();
   }

   /**
    * @param message
    * @param cause
    */
   public OatsEncryptionException(String message, Throwable cause)
   {
      super(message, cause);
   }

   /**
    * @param message
    */
   public OatsEncryptionException(String message)
   {
      super(message);
   }

   /**
    * @param cause
    */
   public OatsEncryptionException(Throwable cause)
   {
      super(cause);
   }

}
