/*
 * Exercises the asset layer of scripts: AssetSerializer writes an asset list to XML, reads it back
 * from a file, a JWG archive stream or raw bytes, and updates it in place. LegacyDBInfoReader
 * parses old vars elements. JwgFile and LocationUtil resolve archives and relative paths, and
 * OatsFileMetadataFactory classifies files by what they hold. Each test writes real files and
 * archives with TestFiles into its own temporary folder before reading them. The shared SERIALIZER
 * fills in the factory methods the serializer calls, here building JwgFileAsset and
 * JwgDatabaseAsset.
 */
package oracle.oats.client.script;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.oats.TestFiles;
import oracle.oats.client.databank.DataBankInfo;
import oracle.oats.client.script.metadata.OatsFileMetadata;
import oracle.oats.client.script.metadata.OatsFileMetadataFactory;
import oracle.oats.common.databank.datasource.database.DatabasePassword;
import oracle.oats.common.databank.datasource.database.QueryInfo;
import oracle.oats.exception.LocationException;
import oracle.oats.exception.MalformedDocumentException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssetsTest
{
	/**
	 * JUnit makes a new folder before each test and deletes it after, so files written by one test
	 * never show up in another test's listFiles.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** The serializer as a caller supplies it. */
	private static final AssetSerializer SERIALIZER = new AssetSerializer()
	{
		protected ILocation createRepositoryLocation(String repository, String category, String fileName)
		{
			return null;
		}

		// Builds a file asset from the type name found in the document, then copies every optional
		// attribute onto it one by one.
		protected IAsset createAsset(String type, String alias, ILocation location, Map<String, String> optAttribs)
		{
			JwgFileAsset asset = new JwgFileAsset(alias, location, JwgFileAsset.typeFromString(type));
			for (Map.Entry<String, String> attr : optAttribs.entrySet())
				asset.setOptionalAttribute(attr.getKey(), attr.getValue());
			return asset;
		}

		// A database asset takes the optional attributes map whole, together with the parsed
		// query.
		protected IAsset createAsset(String type, String alias, QueryInfo queryInfo, Map<String, String> optAttribs)
		{
			return new JwgDatabaseAsset(alias, queryInfo, optAttribs, JwgFileAsset.typeFromString(type));
		}
	};

	/**
	 * The URL, password and statement hold XML-special characters (&, <, >, a quote), so the round
	 * trip below also checks that the stored document escapes and restores them.
	 */
	private static QueryInfo query()
	{
		QueryInfo query = new QueryInfo();
		query.setDriver("org.h2.Driver");
		query.setUrl("jdbc:h2:mem:x;a=1&b=<2>");
		query.setUsername("sa");
		query.setPassword("p&\"w", DatabasePassword.EncryptMethod.BASE64);
		query.setStatement("select * from t where a < 3");
		return query;
	}

	@Test
	public void assetsRoundTripThroughFileJwgAndBytes() throws Exception
	{
		File dir = m_tmp.getRoot();
		File csv = TestFiles.write(new File(dir, "data/d.csv"), "a\n1\n");
		JwgFileAsset file = new JwgFileAsset("d", new RelativeLocation("data/d.csv", dir), IAsset.Type.DATABANK);
		file.setOptionalAttribute("recno", "0");
		// The set finds the clone only if it is equal to the original and has the same hash code.
		assertTrue(new HashSet<IAsset>(List.of(file)).contains(file.clone()));
		JwgDatabaseAsset db = new JwgDatabaseAsset("db", query(), null, IAsset.Type.DATABANK);
		AssetList list = new AssetList();
		list.add(file);
		list.add(db);
		// Points at the script folder itself; the read below finds two assets, db and d, so this
		// third one does not come back from the stored file.
		list.add(new JwgFileAsset("here", new RelativeLocation(".", dir), IAsset.Type.DATABANK));
		File config = new File(dir, "assets.xml");
		SERIALIZER.storeAssetConfiguration(config.getPath(), list);

		AssetList read = SERIALIZER.readAssetConfiguration(config);
		assertEquals(2, read.getAll().length);
		assertEquals(db, read.getAsset(IAsset.Type.DATABANK, "db"));
		// The relative location read back must resolve to the same CSV; canonical paths make ./
		// segments or linked folders in the temporary path irrelevant.
		assertEquals(csv.getCanonicalPath(), new File(((ILocalLocation) ((JwgFileAsset) read.getAsset(IAsset.Type.DATABANK, "d")).getLocation())
				.getAbsolutePath()).getCanonicalPath());

		// The same list, rendered as XML text, becomes the assets.xml entry of a JWG archive and
		// is read straight from the archive's stream, with dir passed along for relative paths.
		String xml = SERIALIZER.getAssetConfigurationAsXmlString(config.getPath(), list);
		File jwg = TestFiles.jar(new File(dir, "s.jwg"), "script.java", "class S {}", "assets.xml", xml);
		try (InputStream in = new FileInputStream(jwg))
		{
			assertEquals(db, SERIALIZER.readAssetConfigurationFromJWGStream(in, dir).getAsset(IAsset.Type.DATABANK, "db"));
		}
		// updateAssetConfiguration rewrites the stored file: lib is added and db removed, and
		// reading the file's bytes back shows both changes.
		AssetList added = new AssetList();
		added.add(new JwgFileAsset("lib", new AbsoluteLocation(csv), IAsset.Type.GENERICJAR));
		AssetList removed = new AssetList();
		removed.add(db);
		SERIALIZER.updateAssetConfiguration(config.getPath(), added, removed);
		AssetList updated = SERIALIZER.readAssetConfigurationFromData(Files.readAllBytes(config.toPath()), dir);
		assertNull(updated.getAsset(IAsset.Type.DATABANK, "db"));
		assertNotNull(updated.getAsset(IAsset.Type.GENERICJAR, "lib"));

		// With no relative descriptors, the buffer holds just db, in a form
		// readAssetConfigurationFromData accepts.
		byte[] relative = SERIALIZER.storeRelativeAssetsInBuffer(new ArrayList<RelativeAssetDescriptor>(), java.util.List.of(db));
		assertEquals(db, SERIALIZER.readAssetConfigurationFromData(relative, dir).getAsset(IAsset.Type.DATABANK, "db"));
	}

	@Test
	public void badAssetDocumentsAreRejected() throws Exception
	{
		// Each document must fail with MalformedDocumentException: a wrong root element, an
		// unknown asset type, and a database databank with no query details; fail(bad) names
		// whichever one was wrongly accepted.
		for (String bad : new String[] { "<nothing/>", "<assets><asset type=\"weird\" alias=\"a\" local=\"true\"/></assets>",
				"<assets><asset type=\"databank\" alias=\"a\" local=\"true\" sourceType=\"database\"/></assets>" })
		{
			try
			{
				SERIALIZER.readAssetConfigurationFromData(bad.getBytes("UTF-8"), m_tmp.getRoot());
				fail(bad);
			}
			catch (MalformedDocumentException e)
			{
				// expected
			}
		}
	}

	@Test
	public void legacyReaderFromStreamAndString() throws Exception
	{
		// Four vars elements yield only two databanks: of the two files named cust.csv only the
		// first stays, and the bare <vars/> gives none. recno -3 reads as 1, and " TRUE " with
		// spaces and capitals still counts as true.
		String xml = "<script><vars filename=\"dir/cust.csv\" recno=\"-3\"/><vars filename=\"b.csv\" alias=\"B\" recno=\"4\""
				+ " useAbsolutePath=\" TRUE \"/><vars filename=\"again/cust.csv\"/><vars/></script>";
		LegacyDBInfoReader fromStream = new LegacyDBInfoReader("repo");
		fromStream.loadFromStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		LegacyDBInfoReader fromString = new LegacyDBInfoReader("repo");
		fromString.loadFromXMLString(xml);
		// Stream and string input must parse the same way, so both readers face the same checks.
		for (LegacyDBInfoReader reader : new LegacyDBInfoReader[] { fromStream, fromString })
		{
			assertEquals(2, reader.getDatabankInfos().size());
			// Without an alias, the alias comes from the file's base name: dir/cust.csv becomes
			// cust, and the other entry is B.
			for (DataBankInfo info : reader.getDatabankInfos())
				if (info.getAlias().equals("cust"))
				{
					assertEquals("dir/cust.csv", info.getDatabankFileName());
					assertEquals(1, info.getDatabankRecordIndex());
				}
				else
				{
					assertEquals(4, info.getDatabankRecordIndex());
					assertTrue(info.isUseAbsolutePath());
				}
		}
	}

	/**
	 * A repository location for the equality check below; the anonymous subclass fills in isLocal,
	 * getFile and isEmpty with fixed answers.
	 */
	private static ILocation repositoryLocation(String repository, String categories, String file)
	{
		return new RepositoryLocation(repository, categories, file)
		{
			public boolean isLocal() { return false; }
			public File getFile() { return null; }
			public boolean isEmpty() { return false; }
		};
	}

	@Test
	public void jwgFileAndLocationsOnFolders() throws Exception
	{
		File base = m_tmp.newFolder("base");
		File script = TestFiles.jar(new File(base, "Login/Login.jwg"), "a", "b");
		// JwgFile.get accepts either the Login folder or the Login.jwg archive inside it, and both
		// resolve to the archive's path.
		assertEquals(script.getCanonicalPath(), JwgFile.get(script.getParentFile()).getAbsolutePath());
		assertEquals(script.getCanonicalPath(), JwgFile.get(script).getAbsolutePath());
		File notZip = TestFiles.write(new File(base, "x.jwg"), "no zip");
		// Rejected with LocationException: a .jwg that is not a zip, a file without the .jwg
		// extension, and null.
		for (File bad : new File[] { notZip, new File(base, "x.txt"), null })
		{
			try
			{
				JwgFile.get(bad);
				fail(String.valueOf(bad));
			}
			catch (LocationException e)
			{
				// expected
			}
		}
		AbsoluteLocation inner = new AbsoluteLocation(script);
		AbsoluteLocation baseLoc = new AbsoluteLocation(base);
		assertTrue(LocationUtil.isInnerLocation(inner, baseLoc));
		// toRelative gives a slash-separated path below the base; a base spelled with new/..
		// normalizes to the same folder and gives the same answer.
		assertEquals("Login/Login.jwg", LocationUtil.toRelative(inner, baseLoc).getRelativePath());
		assertEquals("Login/Login.jwg", LocationUtil.toRelative(inner, new AbsoluteLocation(new File(base, "new/..").getPath())).getRelativePath());
		// A relative path string is not a valid AbsoluteLocation.
		assertFalse(new AbsoluteLocation("Login/Login.jwg").isValid());
		// The four locations collapse to two: an AbsoluteLocation built from a File equals one
		// built from the same path string, and repository locations that differ only in letter
		// case are equal.
		assertEquals(2, new HashSet<ILocation>(List.of(inner, new AbsoluteLocation(script.getPath()),
				repositoryLocation("Repo", "data", "a.csv"), repositoryLocation("REPO", "Data", "A.csv"))).size());
		File other = m_tmp.newFolder("other");
		// Outside the base, toRelative climbs with ..: from base/Login it goes up two levels to
		// the temporary root, then into other; getAbsolutePath turns that back into the real
		// folder.
		RelativeLocation outer = LocationUtil.toRelative(new AbsoluteLocation(other), new AbsoluteLocation(new File(base, "Login")));
		assertEquals("../../other", outer.getRelativePath());
		assertEquals(other.getCanonicalPath(), new File(outer.getAbsolutePath()).getCanonicalPath());
		assertFalse(LocationUtil.isInnerLocation(new AbsoluteLocation(other), baseLoc));
	}

	@Test
	public void fileMetadataAndFilter() throws Exception
	{
		File dir = m_tmp.getRoot();
		OatsFileMetadataFactory factory = OatsFileMetadataFactory.getInstance(OatsFileMetadataFactory.FactoryType.Filesystem);
		// The .mom and .wg files are empty yet still classified, so these answers do not depend on
		// their content.
		assertEquals(OatsFileMetadata.OatsFileContentsType.MomScript,
				factory.getOatsFileMetadata(TestFiles.write(new File(dir, "a.mom"), "")).getContentsType());
		assertEquals(OatsFileMetadata.OatsFileType.WgFile, factory.getOatsFileMetadata(TestFiles.write(new File(dir, "a.wg"), "")).getFileType());
		// A JWG holding script.xml is a Java agent script; one holding module.properties is an OSE
		// script, whose metadata lists the archive's base name o, the version from version.txt and
		// the module entries.
		File java = TestFiles.jar(new File(dir, "j.jwg"), "script.xml", "<script/>");
		assertEquals(OatsFileMetadata.OatsFileContentsType.JavaAgentScript, factory.getOatsFileMetadata(java).getContentsType());
		File ose = TestFiles.jar(new File(dir, "o.jwg"), "module.properties", "module.id.1=http;version=1.2.0\nrecorder=web\n", "version.txt",
				"version=9.1.0\n");
		OatsFileMetadata oseData = factory.getOatsFileMetadata(ose);
		assertEquals(OatsFileMetadata.OatsFileContentsType.OseScript, oseData.getContentsType());
		assertTrue(oseData.toString(), oseData.toString().contains("OatsScriptMetadata[o, 9.1.0, [http;version=1.2.0]]"));
		// Without version.txt the version defaults to 9.0.0; an unparsable version makes
		// appearsValid false.
		File noVersion = TestFiles.jar(new File(dir, "n.jwg"), "module.properties", "module.id.1=web\n");
		assertTrue(factory.getOatsFileMetadata(noVersion).toString().contains("9.0.0"));
		File badVersion = TestFiles.jar(new File(dir, "b.jwg"), "module.properties", "module.id.1=web\n", "version.txt", "version=x\n");
		assertFalse(factory.getOatsFileMetadata(badVersion).appearsValid());
		// A zip with a .selfcontained entry is a self-contained script with one script per folder:
		// Main is listed with its own version, and Lib falls back to 9.0.0. A zip without that
		// entry gives no metadata at all.
		File zip = TestFiles.jar(new File(dir, "z.zip"), ".selfcontained", "Main.zip", "Main/module.properties",
				"module.id.1=http\n", "Main/version.txt", "version=9.2.0\n", "Lib/module.properties", "module.id.1=http\n");
		OatsFileMetadata zipData = factory.getOatsFileMetadata(zip);
		assertEquals(OatsFileMetadata.OatsFileContentsType.OseSelfContainedScript, zipData.getContentsType());
		assertTrue(zipData.toString(), zipData.toString().contains("OatsScriptMetadata[Main, 9.2.0, [http]], OatsScriptMetadata[Lib, 9.0.0"));
		assertNull(factory.getOatsFileMetadata(TestFiles.jar(new File(dir, "plain.zip"), "a", "b")));

		// The filter asks for JWG files with OSE contents. Of the eight files in the folder it
		// keeps o.jwg, n.jwg and b.jwg, b.jwg despite its bad version, and it drops j.jwg as a
		// Java agent script.
		File[] oseScripts = dir.listFiles(factory.createFileFilter(Set.of(OatsFileMetadata.OatsFileType.JwgFile),
				Set.of(OatsFileMetadata.OatsFileContentsType.OseScript)));
		assertEquals(3, oseScripts.length);
	}
}
