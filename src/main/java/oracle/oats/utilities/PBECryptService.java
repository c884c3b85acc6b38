package oracle.oats.utilities;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.oats.util.Base64;

/**
 * Password-based decryption of values a script encrypted: an AES key derived (PBKDF2) from the
 * script's salt; the value is Base64 of the 16-byte IV followed by the AES/CBC cipher text.
 */
public class PBECryptService implements EncryptionService
{
	private static final int ITERATIONS = 1000;

	private final String m_salt;

	private PBECryptService(String salt)
	{
		m_salt = salt;
	}

	public static EncryptionService createPBECryptService(EncryptInformation info)
	{
		return new PBECryptService(info.getSalt());
	}

	public String decrypt(String text) throws Exception
	{
		byte[] data = Base64.decode(text.getBytes(StandardCharsets.US_ASCII));
		byte[] salt = m_salt.getBytes(StandardCharsets.UTF_8);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(m_salt.toCharArray(), salt, ITERATIONS, 128)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
		return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
	}

	public String deobfuscate(String text)
	{
		throw new UnsupportedOperationException("values encrypted with a password are not obfuscated");
	}
}
