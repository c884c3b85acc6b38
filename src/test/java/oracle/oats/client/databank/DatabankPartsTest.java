/*
 * Tests the databank building blocks apart from a running script: CSV parsing into headers and
 * records, record counts through the lookupper for plain files and for a repository, reader
 * charset detection from a byte-order mark, the option string parser, and the resolving and
 * decrypting of database passwords. A test that sets the lookupper's storage manager resets it to
 * null in a finally block, because the setting is made through a static method and would otherwise
 * stay in place for later tests. The encryption test builds its value as PBECryptService reads
 * one: a PBKDF2 key from the salt, a 16-byte IV, then the AES/CBC text, all Base64-encoded.
 */
package oracle.oats.client.databank;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.oats.TestFiles;
import oracle.oats.common.databank.DatabankCreationException;
import oracle.oats.common.databank.DatabankEncryptionException;
import oracle.oats.common.databank.UsageMode;
import oracle.oats.common.databank.datasource.database.DatabasePassword;
import oracle.oats.common.databank.datasource.database.DatabasePassword.EncryptMethod;
import oracle.oats.utilities.EncryptInformation;
import standin.FileStorageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabankPartsTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void csvQuotesLineEndsAndShortRows() throws Exception
	{
		// The CSV mixes CRLF, lone CR and LF line ends, doubled quotes inside a quoted field, a
		// quoted newline, a row shorter than the header, and a trailing blank line.
		String csv = "a,\"b,c\",d\r\n\"x \"\"q\"\"\",\"two\nlines\",z\r\nshort\rlf,row,end\n\n";
		DatabankContents contents = new DatabankContents(new StringReader(csv));
		assertArrayEquals(new String[] { "a", "b,c", "d" }, contents.getHeaders());
		assertArrayEquals(new String[] { "x \"q\"", "two\nlines", "z" }, contents.getRecord(1));
		// A row with fewer fields is padded with empty strings to the header's width.
		assertArrayEquals(new String[] { "short", "", "" }, contents.getRecord(2));
		assertArrayEquals(new String[] { "lf", "row", "end" }, contents.getRecord(3));
		// The blank last line does not count as a record, so record 4 is null.
		assertNull(contents.getRecord(4));
		assertEquals(3, contents.getColumnIndex("d", 1));
		assertEquals(3, contents.getColumnIndex("none", 7));
		// A null header name gives -1.
		assertEquals(-1, contents.getColumnIndex(null, 0));
		DatabankContents repeated = new DatabankContents(new StringReader("a,a,b\n1,2,3\n"));
		// Repeated header names neither drop nor merge columns: all three values come back, and
		// "b" stays at index 3.
		assertArrayEquals(new String[] { "1", "2", "3" }, repeated.getRecord(1));
		assertEquals(3, repeated.getColumnIndex("b", 1));
	}

	@Test
	public void lookupperCountsRecordsOfFilesAndRepositories() throws Exception
	{
		File root = m_tmp.getRoot();
		// Lines end in CRLF with a blank line between records; a count of 3 shows that the blank
		// line is not counted and that the header is excluded.
		File csv = TestFiles.write(new File(root, "Repo/d/n.csv"), "h\r\n1\r\n\r\n2\r\n3");
		DatabankRecordCount count = DatabankLookupper.getInstance().lookup(null, csv.getPath(), null, true);
		assertEquals(3, count.getRecordCount());
		DatabankLookupper.getInstance().decrementRefCount(count);
		// After the reference count drops, a lookup with the returned key is expected to give back
		// the same count object.
		assertSame(count, DatabankLookupper.getInstance().lookup(null, csv.getPath(), count.getKey(), true));
		DatabankLookupper.setStorageManager(FileStorageManager.create(root));
		try
		{
			// With a storage manager set, a repository name plus a relative path resolves to the
			// same file under the root, root/Repo/d/n.csv.
			assertEquals(3, DatabankLookupper.getInstance().lookup("Repo", "d/n.csv", null, false).getRecordCount());
			assertSame(count, DatabankLookupper.getInstance().lookup(null, csv.getPath(), count.getKey(), true));
			DatabankContents contents = new DatabankContents("Repo", "d/n.csv");
			assertArrayEquals(new String[] { "h" }, contents.getHeaders());
			assertArrayEquals(new String[] { "1" }, contents.getRecord(1));
			// Reading past the end and then asking for record 1 again is expected to still return
			// the first record.
			contents.getRecord(4);
			assertArrayEquals(new String[] { "1" }, contents.getRecord(1));
			try
			{
				DatabankReadersFactory.getInstance().getReader("Repo", "d/missing.csv");
				fail();
			}
			catch (java.io.IOException e)
			{
				// A missing repository file is reported as an IOException naming both the
				// repository and the file.
				assertEquals("Cannot find the databank file (repos=Repo, file=d/missing.csv).", e.getMessage());
			}
		}
		finally
		{
			DatabankLookupper.setStorageManager(null);
		}
	}

	@Test
	public void readerCharsetFromByteOrderMark() throws Exception
	{
		String text = "h\u00e9,\u4e2d";
		// Each byte-order mark is paired with the charset of the text written after it; the empty
		// mark means no BOM at all, in which case the platform's file.encoding is expected.
		Object[][] boms = { { new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf }, "UTF-8" },
				{ new byte[] { (byte) 0xfe, (byte) 0xff }, "UTF-16BE" }, { new byte[] { (byte) 0xff, (byte) 0xfe }, "UTF-16LE" },
				{ new byte[] { 0, 0, (byte) 0xfe, (byte) 0xff }, "UTF-32BE" },
				{ new byte[] { (byte) 0xff, (byte) 0xfe, 0, 0 }, "UTF-32LE" }, { new byte[0], System.getProperty("file.encoding") } };
		for (Object[] bom : boms)
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bytes.write((byte[]) bom[0]);
			bytes.write(text.getBytes((String) bom[1]));
			Reader reader = DatabankReadersFactory.getInstance().getReader(new ByteArrayInputStream(bytes.toByteArray()));
			char[] read = new char[20];
			// The charset name serves as the assertion message, so a failure shows which mark was
			// misread; a single read of up to 20 characters is expected to return the whole text.
			assertEquals((String) bom[1], text, new String(read, 0, reader.read(read)));
		}
	}

	@Test
	public void optionsFromText() throws Exception
	{
		// Options are colon-separated key=value pairs; shuffle is expected to map to RANDOM_UNIQUE
		// and keep_same to SAME_RECORD, while next mode EXPLICIT and start index 1 come from
		// defaults.
		DatabankOptions options = DbOptionsHelper
				.stringToImprovedDBOptions("alias=Cust:select=shuffle:select-seed=42:whenout=keep_same:rangemin=2:rangemax=5");
		assertEquals("Cust", options.getAlias());
		assertEquals(UsageMode.SelectionMode.RANDOM_UNIQUE, options.getSelectionMode());
		assertEquals(42, options.getSeed());
		assertEquals(UsageMode.LoopingMode.SAME_RECORD, options.getLoopingMode());
		assertEquals(UsageMode.NextMode.EXPLICIT, options.getNextMode());
		assertTrue(options.isUseRange());
		assertEquals(2, options.getUsageMode().m_rangeMin);
		assertEquals(5, options.getRangeMaximum());
		assertEquals(1, options.getStartIndex());
		// An empty string yields null rather than default options.
		assertNull(DbOptionsHelper.stringToImprovedDBOptions(""));

		// Malformed values raise CLIException, whereas well-formed values in a combination that
		// random selection rejects raise DatabankCreationException below.
		for (String bad : new String[] { "whenout=never", "startindex=0", "select=random:select-seed=x" })
		{
			try
			{
				DbOptionsHelper.stringToImprovedDBOptions(bad);
				fail(bad);
			}
			catch (CLIException e)
			{
				// expected
			}
		}
		for (String bad : new String[] { "select=random:independentcursors=true", "select=random:whenout=stop_user" })
		{
			try
			{
				DbOptionsHelper.stringToImprovedDBOptions(bad);
				fail(bad);
			}
			catch (DatabankCreationException e)
			{
				// expected
			}
		}
	}

	@Test
	public void databasePasswordsResolve() throws Exception
	{
		assertEquals("pw", DatabaseUtil.resolveDatabasePassword(new DatabasePassword("pw", EncryptMethod.PLAIN)).getPassword());
		assertEquals("pass", DatabaseUtil.resolveDatabasePassword(new DatabasePassword("cGFzcw==", EncryptMethod.BASE64)).getPassword());
		byte[] obfuscated = "secret".getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < obfuscated.length; i++)
			obfuscated[i] ^= "oats".charAt(i % 4);
		DatabasePassword resolved = DatabaseUtil.resolveDatabasePassword(
				new DatabasePassword(java.util.Base64.getEncoder().encodeToString(obfuscated), EncryptMethod.OBFUSCATED));
		assertEquals(new DatabasePassword("secret", EncryptMethod.PLAIN), resolved);

		EncryptInformation info = new EncryptInformation();
		info.setSalt("s4lt");
		// The key derivation matches PBECryptService: the salt serves as both the password and the
		// salt, with 1000 iterations and a 128-bit key.
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec("s4lt".toCharArray(), "s4lt".getBytes(StandardCharsets.UTF_8), 1000, 128)).getEncoded();
		// A fixed IV keeps the test repeatable; it is written ahead of the cipher text because the
		// decrypt side takes the first 16 bytes as the IV.
		byte[] iv = new byte[16];
		Arrays.fill(iv, (byte) 7);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(iv);
		data.write(cipher.doFinal("dbpw".getBytes(StandardCharsets.UTF_8)));
		DatabasePassword encrypted = new DatabasePassword(java.util.Base64.getEncoder().encodeToString(data.toByteArray()),
				EncryptMethod.ENCRYPTED);
		assertEquals("dbpw", DatabaseUtil.decryptDatabasePassword(encrypted,
				DatabankEncryptionServiceProvider.createEncryptionService(info)).getPassword());
		try
		{
			// A null encryption service is expected to raise the "not initialized" error rather
			// than a NullPointerException.
			DatabaseUtil.decryptDatabasePassword(encrypted, null);
			fail();
		}
		catch (DatabankEncryptionException e)
		{
			assertEquals("Databank encryption is not initialized", e.getMessage());
		}
		// A different salt derives a different key, so decryption is expected to fail, and that
		// failure to surface as DatabankEncryptionException.
		info.setSalt("other");
		try
		{
			DatabaseUtil.decryptDatabasePassword(encrypted, DatabankEncryptionServiceProvider.createEncryptionService(info));
			fail();
		}
		catch (DatabankEncryptionException e)
		{
			assertEquals("Databank password decryption failed", e.getMessage());
		}
	}
}
