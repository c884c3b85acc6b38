package oracle.oats.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The install folder the tests run against (-Doats.home): the shipped config/ files, initialized
 * by the init tool as a user would.
 */
public final class OatsHome
{
	private static boolean s_prepared;

	public static synchronized File prepare() throws Exception
	{
		File home = new File(System.getProperty("oats.home"));
		if (!s_prepared)
		{
			copyConfig(home);
			if (run(OatsConfigurationManager.class, home.getPath(), "superpw", "agentpw").exitCode != 0)
				throw new IllegalStateException("init tool failed");
			s_prepared = true;
		}
		return home;
	}

	public static void copyConfig(File home) throws IOException
	{
		Path config = home.toPath().resolve("config");
		Files.createDirectories(config);
		for (File f : new File("config").listFiles())
			Files.copy(f.toPath(), config.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
		Files.deleteIfExists(config.resolve("oats.keystore"));
	}

	/** Output and exit code of a program's main, started as its own java process. */
	public static class Result
	{
		public int exitCode;
		public String output;
	}

	public static Result run(Class<?> main, String... args) throws Exception
	{
		return runWith(new String[] { "-Doats.home=" + System.getProperty("oats.home") }, main, args);
	}

	public static Result runWith(String[] jvmArgs, Class<?> main, String... args) throws Exception
	{
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.addAll(Arrays.asList(jvmArgs));
		command.add(main.getName());
		command.addAll(Arrays.asList(args));
		File output = File.createTempFile("run", ".txt");
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		Result r = new Result();
		// a program that does not end by itself fails the run
		r.exitCode = p.waitFor(60, TimeUnit.SECONDS) ? p.exitValue() : -999;
		p.destroyForcibly();
		r.output = new String(Files.readAllBytes(output.toPath()));
		output.delete();
		return r;
	}
}
