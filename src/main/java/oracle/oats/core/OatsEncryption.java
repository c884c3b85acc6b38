package oracle.oats.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.oats.util.Base64;
import oracle.oats.utilities.PasswordUtils;

import org.apache.log4j.Logger;

/**
 * This class owns methods for the encryption and decryption of String values.
 * The main use of the encryption is for storing passwords in OATS configuration
 * file.
 *  
 */
public class OatsEncryption
{
   //----------------------------------------------------------
   // Constants
   //----------------------------------------------------------

   /** Logger */
   private static Logger s_logger = Logger.getLogger(OatsEncryption.class);

   /** Prefix used to distinguish encrypted values from non-encrypted ones. */
   public static final String ENCRYPTED_VALUE_PREFIX = "{AES}";
   
   /** Key size in bytes. */
   private static final int CB_KEY = 16;

   /** Initialization vector size in bytes. */
   private static final int CB_IV = 16;
   
   /** Keystore password size in bytes. */
   private static final int CB_KEYSTORE_PASSWORD = 20;
   
   /** String encoding charset */
   private static final String DEFAULT_CHARSET = "UTF-8";

   /** Base64 string encoding charset */
   private static final String BASE64_CHARSET = "US-ASCII";
   
   /** Keystore entry */
   private static final String KEY_ALIAS = "oracle.oats.utilities.OATSEncryption";
   
   /** Name of JavaKeyStore keysotre type */
   private static final String KEYSTORE_PROVIDER_NAME = "jceks";

   //----------------------------------------------------------
   // Instance members
   //----------------------------------------------------------

   /** Location of the Java KeyStore that contains the encryption key. */
   private File m_fileKeystore;

   /** Password of the Java KeyStore. */
   private String keystorePassword;

   /** Configuration manager used to read/store config values. */
   private OatsConfigurationManager configManager;
   
   //----------------------------------------------------------
   // Methods
   //----------------------------------------------------------

   /**
    * Constructor
    *
    * @param ksFilename Keystore filename.
    * @throws OatsEncryptionException
    */
   OatsEncryption(OatsConfigurationManager configManager, 
                  final String ksFilename)
      throws OatsEncryptionException
   {
      this.configManager = configManager;
      this.keystorePassword = configManager.getSetting(SettingsConstants.OATS_SECURITY_KEYSTORE_INFO);
      m_fileKeystore = new File(ksFilename);
   }

   /**
    * Returns a string decrypted with the key retrieved from the KeyStore.
    *
    * @param input Base64-encoded string containing initialization vector and
    * the encrypted input value.
    * @return Decrypted string
    * @throws OatsEncryptionException
    */
   public String decrypt(String input) throws OatsEncryptionException 
   {
       // A null input gives null, and no keystore access happens.
       if (input==null) {
           return null;
       }
       
       try
       {
         // restore Base64 padding that may be missing from the input
         while ((input.length() % 4) != 0)
         {
            input += "=";
         }
         
         // get the encryption key from keystore
         Key           key              = getEncryptionKey();
         byte[]        inputBytes       = Base64.decode(input.getBytes(BASE64_CHARSET));
         byte[]        ivBytes          = new byte[CB_IV];
         // The first 16 bytes are the IV and the rest is ciphertext. If the decoded input is
         // shorter than 16 bytes, the copy throws, and the failure comes back as
         // OatsEncryptionException.
         int           cbEncrypted      = inputBytes.length - ivBytes.length;
         byte[]        encryptedBytes   = new byte[cbEncrypted];

         System.arraycopy(inputBytes    , 0, ivBytes        , 0, CB_IV);
         System.arraycopy(inputBytes    , ivBytes.length, encryptedBytes, 0, cbEncrypted);

         byte[] decryptedBytes = decryptBytes(encryptedBytes, key, ivBytes);
         return new String(decryptedBytes, DEFAULT_CHARSET);
       }
       catch (Exception e)
       {
          // Every failure is wrapped: a wrong key, bad padding, a bad keystore password or a
          // missing keystore file.
          throw new OatsEncryptionException(e);
       }
   }

   /**
    * Returns a string decrypted with the key retrieved from the KeyStore.
    *
    * @param cipherText Base64-encoded string containing initialization vector and
    * the encrypted input value.
    * @return Decrypted string
    * @throws OatsEncryptionException
    */
   public String decryptPrefixed(String cipherText)
      throws OatsEncryptionException
   {
      // A null value gives null. Any non-null value without the {AES} prefix is refused rather
      // than returned as plaintext.
      if (cipherText != null && cipherText.startsWith(ENCRYPTED_VALUE_PREFIX))
      {
         return decrypt(cipherText.substring(ENCRYPTED_VALUE_PREFIX.length()));
      }
      else if (cipherText == null)
      {
         return null;
      }
      else
      {
         throw new OatsEncryptionException("Trying to decrypt plaintext");
      }
   }

    /**
    * Encrypts a string using the encryption key retrieved from the keystore.
    *
    * @param plainText String to encrypt
    * @return Encrypted value prefixed with {AES}.  Null if input is null.
    * @throws OatsEncryptionException
    * 
    * @see #ENCRYPTED_VALUE_PREFIX
    */
   public String encryptPrefixed(String plainText)
      throws OatsEncryptionException 
   {
      if (plainText == null) {
         return null;
      }
      return ENCRYPTED_VALUE_PREFIX + encrypt(plainText);
   }

   /**
    * Encrypts a string using the encryption key retrieved from the keystore.
    *
    * @param input String to encrypt
    * @return Base64 encoded encrypted value.  Null if input is null.
    * @throws OatsEncryptionException
    */
   public String encrypt(String input) throws OatsEncryptionException 
   {
       if (input==null) {
           return null;
       }
       try
       {
         Key           key             = getEncryptionKey();
         // A fresh IV for each call means the same plaintext encrypts differently every time.
         byte[]        ivBytes         = randomBytes(CB_IV);
         byte[]        textBytes       = input.getBytes(DEFAULT_CHARSET);
         byte[]        encryptedBytes  = encryptBytes(textBytes, key, ivBytes);
         // PKCS5 always adds 1 to 16 bytes of padding. A 5-byte UTF-8 value therefore gives 16
         // ciphertext bytes, 32 bytes with the IV, and 44 Base64 characters.
         byte[]        finalBytes      = new byte[ivBytes.length + encryptedBytes.length];

         System.arraycopy(ivBytes       , 0, finalBytes, 0             , ivBytes.length);
         System.arraycopy(encryptedBytes, 0, finalBytes, ivBytes.length, encryptedBytes.length);
         
         return new String(Base64.encode(finalBytes), BASE64_CHARSET);
       }
       catch (Exception e)
       {
         throw new OatsEncryptionException(e);
       }
   }

   /**
    * Create a password-based encryption key and store in a Java KeyStore; the
    * keystore password is set to a randomly-generated value.
    *
    * @param ksFilename Keystore filename.
    * @param password Password used to generate the key.
    * @throws OatsEncryptionException
    */
   public void setEncryptionPassword(String ksFilename, String password)
      throws OatsEncryptionException 
   {
       try 
       {
         // This replaces the keystore and its password. Values encrypted under the old key can no
         // longer be decrypted.
         byte[] abKey = createPasswordBasedKey(password, CB_KEY);
         setEncryptionKey(ksFilename, abKey);
       }
       catch (OatsEncryptionException e) 
       {
          throw e;
       }
       catch(Exception e)
       {
          throw new OatsEncryptionException(e);
       }
   }

   /**
    * Create random password and store in the config file.
    *
    * @return New keystore password
    * @throws Exception 
    */
     private String createKeystorePassword() 
         throws Exception
     {
       byte[] passwordBytes   = randomBytes(CB_KEYSTORE_PASSWORD);
       String password        = new String(Base64.encode(passwordBytes), BASE64_CHARSET);

       setConfigProperty(SettingsConstants.OATS_SECURITY_KEYSTORE_INFO, password);
       keystorePassword = password; // keep a hold on this value in this class, too.
       return password;
     }

   /**
    * Derive an encryption key from a hash of a password.
    *
    * @param password Password used to generate the key.
    * @param cbKey Key size in bytes.
    * @return Encryption key.
    * @throws Exception
    */
   private byte[] createPasswordBasedKey(String password, int cbKey) 
      throws Exception
   {
       // hash the password
       byte[] abHash = PasswordUtils.hashPasswordBytes(password);

       // pick key bytes from the hash at a fixed stride
       byte[] abKey  = new byte[cbKey];
       int    cbHash = abHash.length;
       int    offset = 7919;
       int    index  = 0;
       for (int i=0; i<cbKey; i++) {
           index = (index + offset) % cbHash;
           abKey[i] = abHash[index];
       }

       return abKey;
   }

   /**
    * Decrypt the input value.
    *
    * @param input Value to be decrypted.
    * @param key Encryption key.
    * @param iv Initialization vector.
    * @return Decrypted value.
    * @throws Exception
    */
     private byte[] decryptBytes(byte[] input, Key key, byte[] iv)
             throws Exception
     {
         // The transformation, key and IV must match encryptBytes, or doFinal fails the padding
         // check.
         Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
         IvParameterSpec ivSpec = new IvParameterSpec(iv);
         cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
         return cipher.doFinal(input);
     }

   /**
    * Encrypt the input value.
    *
    * @param input Value to be encrypted.
    * @param key Encryption key.
    * @param ivBytes Initialization vector.
    * @return Encrypted value.
    * @throws Exception
    */
     private byte[] encryptBytes(byte[] input, Key key, byte[] ivBytes)
             throws Exception
     {
         Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
         IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
         cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
         return cipher.doFinal(input);
     }

   /**
    * If the current setting value is not encrypted then encrypt it.
    *
    * @param currentValue Current setting value.
    * @return Current setting value if it is encrypted or null, or the encrypted value of the 
    * current setting value if it is not encrypted.
    * @throws OatsEncryptionException
    */
   private String encryptIfNeeded(String currentValue) throws OatsEncryptionException {
       // Values that already carry the prefix are returned unchanged, so running this again does
       // not encrypt twice.
       // An absent value stays absent.
       if (currentValue == null || currentValue.startsWith(ENCRYPTED_VALUE_PREFIX) ) {
           // this password is fine - already encrypted
           return currentValue;
       }
       else {
           // or it was never encrypted, so store an encrypted value instead
           return ENCRYPTED_VALUE_PREFIX + encrypt(currentValue);
       }
   }
   

   /**
    * Encrypt password and update settings
    *
    * @param setting      Setting whose password to be encrypted
    * @param password     Password to be encrypted
    * @throws OatsEncryptionException
    */
   private void encryptPassword(String setting,
                                String password)
      throws OatsEncryptionException       
   {
      // Unlike encryptPasswordIfNeeded, this always encrypts, even a value that already carries
      // the prefix.
      String encryptedPassword = ENCRYPTED_VALUE_PREFIX + 
                                 encrypt(password);
      configManager.setSetting(setting, encryptedPassword);
   }

   /**
    * Encrypt password if needed and update settings
    *
    * @param setting      Setting whose password to be encrypted
    * @throws OatsEncryptionException
    */
   private void encryptPasswordIfNeeded(String setting)
      throws OatsEncryptionException       
   {
      String encryptedPassword = encryptIfNeeded(configManager.getSetting(setting));
      if (encryptedPassword != null)
         configManager.setSetting(setting, encryptedPassword);
   }

   /**
    * Returns the encryption key contained in Java KeyStore.
    *
    * @return Encryption key.
    * @throws Exception
    */
   private Key getEncryptionKey() 
       throws Exception 
   {
       // The keystore is loaded from disk on every encrypt and decrypt. A wrong password makes
       // load() throw. If the alias is absent, getKey() returns null, and the cipher init then
       // fails.
       final KeyStore keystore   = KeyStore.getInstance(KEYSTORE_PROVIDER_NAME);
       final String   ksPassword = getKeystorePassword();
       final File     ksFile     = getKeystoreFile();
       final FileInputStream   fisKeystore = new FileInputStream(ksFile);
       final Key      key;
       try {
           keystore.load(fisKeystore, ksPassword.toCharArray());
           key = keystore.getKey(KEY_ALIAS, ksPassword.toCharArray());
       }
       finally {
           fisKeystore.close();
       }
       return key;
   }

   /**
    * Returns a File instance that points to the Java KeyStore.
    *
    * @return File instance that points to the Java KeyStore.
    */
   private File getKeystoreFile() 
   {
       return m_fileKeystore;
   }

   /**
    * Returns the keystore password, which is stored in the config file.
    *
    * @return Keystore password.
    */
   private String getKeystorePassword() 
   {
       return keystorePassword;
   }

   /**
    * Generates the specified number of random bytes.
    *
    * @param cb Number of random bytes
    * @return Array of randomly-generated bytes.
    */
     private byte[] randomBytes(int cb)
             throws Exception
     {
         byte[] ab = new byte[cb];
         // A new generator instance is created on each call.
         SecureRandom srand = SecureRandom.getInstance("SHA1PRNG");
         srand.nextBytes(ab);
         return ab;
     }

     /**
      * Sets a property in the config; failures are logged and rethrown.
      *
      * @param name Name of property set in config
      * @param value Value to set on that property
      */
     private void setConfigProperty(String name, String value)
     {
         // A failure stops the caller, so no keystore is written under a password that
         // configuration does not hold.
         try {
                configManager.setSetting(name, value);
         }
         catch (Exception x) {
             s_logger.warn("Unable to set config property " + name, x);
             throw x;
         }
     }

   /**
    * Creates a Java KeyStore and places the given password bytes in it.
    *
    * @param ksFilename Keystore filename.
    * @param abKey Password bytes.
    * @throws Exception
    */
   private void setEncryptionKey(String ksFilename, byte[] abKey)
       throws Exception
   {
       SecretKeySpec keySpec = new SecretKeySpec(abKey, "AES");
       setEncryptionKey(ksFilename, keySpec);
   }

   /**
    * Creates a Java KeyStore and places the encryption key in it.
    *
    * @param ksFilename Keystore filename.
    * @param key Password bytes.
    * @throws Exception
    */
   private void setEncryptionKey(String ksFilename, Key key) 
       throws Exception 
   {
       // create the keystore
       KeyStore keystore   = KeyStore.getInstance(KEYSTORE_PROVIDER_NAME);
       // The new password is created before the file is written. The keystore stored below is
       // protected by it, and later reads use it through keystorePassword.
       String   ksPassword = createKeystorePassword();
       File     ksFile     = new File(ksFilename);

       // delete and then create the keystore file - force creation of
       // a workable keystore in case of earlier corruption
       ksFile.delete();
       // Loading with null creates an empty keystore in memory. Any earlier contents are
       // discarded.
       keystore.load(null, null);

       // add the encryption key
       keystore.setKeyEntry(KEY_ALIAS, key, ksPassword.toCharArray(), null);
       // The stream is closed even if store() throws.
       FileOutputStream fos = new FileOutputStream(ksFile);
       try {
           keystore.store(fos, ksPassword.toCharArray());
       }
       finally {
           fos.close();
       }
   }

   /**
    * If setting password is not already encrypted then ensure it is encyrpted
    *
    * @throws OatsEncryptionException
    */
   void encryptPasswordsIfNeeded() throws OatsEncryptionException
   {
      // encrypt the currently saved value. If the value is encrypted
      // then no changes will be made to the config setting (so we're idempotent!)
      encryptPasswordIfNeeded(SettingsConstants.OATS_ADMIN_PASSWORD);
      // The same idempotent check is applied to each of the three password settings in turn.
      encryptPasswordIfNeeded(SettingsConstants.OATS_CLUSTER_PASSWORD);
      encryptPasswordIfNeeded(SettingsConstants.OATS_CLUSTER_AGENT_PASSWORD);
   }

   /**
    * Encrypt specified password and update settings
    *
    * @throws OatsEncryptionException
    */
   void setEncryptedWlsSuperUserPasswords(String wlsSuperuserPassword)
      throws OatsEncryptionException
   {
      // The superuser password is used for both the admin password and the cluster password.
      encryptPassword(SettingsConstants.OATS_ADMIN_PASSWORD,
                      wlsSuperuserPassword);
      encryptPassword(SettingsConstants.OATS_CLUSTER_PASSWORD,
                      wlsSuperuserPassword);
   }
   
   /**
    * Encrypt specified password and update settings
    *
    * @param wlsAgentUserPassword   Password to encrypt
    * @throws OatsEncryptionException
    */
   void setEncryptedWlsAgentUserPassword(String wlsAgentUserPassword)
      throws OatsEncryptionException
   {
      encryptPassword(SettingsConstants.OATS_CLUSTER_AGENT_PASSWORD,
                      wlsAgentUserPassword);
   }

   public static void main(String[] args) {
      // Only calls OatsConfigurationManager.getInstance(). Any effect comes from that call.
      OatsConfigurationManager.getInstance();
   }
}
