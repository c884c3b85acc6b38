package oracle.oats.utilities.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A path in a repository, "/Repository/work/space/name": the first segment names the repository,
 * the last one the file, and those between are the workspace. Paths are normalized ("." and ".."
 * segments are resolved); a path that starts with "/" is absolute.
 */
public final class RepositoryPath implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final boolean m_absolute;

	private final List<String> m_segments;

	RepositoryPath(boolean absolute, List<String> segments)
	{
		m_absolute = absolute;
		m_segments = Collections.unmodifiableList(segments);
	}

	static RepositoryPath parse(String path)
	{
		List<String> segments = new ArrayList<String>();
		for (String segment : path.split("/"))
		{
			if (segment.isEmpty() || segment.equals("."))
				continue;
			if (segment.equals("..") && !segments.isEmpty() && !segments.get(segments.size() - 1).equals(".."))
				segments.remove(segments.size() - 1);
			else if (!segment.equals("..") || !path.startsWith("/"))
				segments.add(segment);
		}
		return new RepositoryPath(path.startsWith("/"), segments);
	}

	public String getRepository()
	{
		return m_segments.isEmpty() ? null : m_segments.get(0);
	}

	/**
	 * @return the segments between the repository and the name, joined by '/'; null when the path
	 *         has no name below its repository.
	 */
	public String getWorkspace()
	{
		return m_segments.size() < 2 ? null : String.join("/", m_segments.subList(1, m_segments.size() - 1));
	}

	public String getFullScriptName()
	{
		return getName();
	}

	public String getName()
	{
		return m_segments.isEmpty() ? null : m_segments.get(m_segments.size() - 1);
	}

	/**
	 * @return the path without its last segment, or null for a path without segments.
	 */
	public RepositoryPath getParent()
	{
		return m_segments.isEmpty() ? null : new RepositoryPath(m_absolute, new ArrayList<String>(m_segments.subList(0, m_segments.size() - 1)));
	}

	/**
	 * @return an absolute path as it is, or a relative one below this path.
	 */
	public RepositoryPath resolve(String path)
	{
		return path.startsWith("/") ? parse(path) : parse(toString() + "/" + path);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof RepositoryPath && ((RepositoryPath) o).m_absolute == m_absolute
				&& ((RepositoryPath) o).m_segments.equals(m_segments);
	}

	@Override
	public int hashCode()
	{
		return m_segments.hashCode() + (m_absolute ? 1 : 0);
	}

	/**
	 * @return the normalized path; "." for an empty relative path.
	 */
	@Override
	public String toString()
	{
		String joined = String.join("/", m_segments);
		return m_absolute ? "/" + joined : (joined.isEmpty() ? "." : joined);
	}
}
