/*
 * Names a module together with an optional version and compares instances by both. It prints
 * itself as the module name, with ";version=" and the version appended only when a version is
 * given.
 */
package oracle.oats.client.script.metadata;

import java.util.Objects;

import oracle.oats.utilities.osgi.Version;

/**
 * A module a script needs, with the version it names, if any.
 */
public class ModuleMetadata
{
	private final String m_module;
	private final Version m_version;

	public ModuleMetadata(String module, Version version)
	{
		m_module = module;
		m_version = version;
	}

	@Override
	public boolean equals(Object o)
	{
		// m_version may be null and is compared with Objects.equals, but m_module is dereferenced
		// directly and must not be null.
		return o instanceof ModuleMetadata && m_module.equals(((ModuleMetadata) o).m_module)
				&& Objects.equals(m_version, ((ModuleMetadata) o).m_version);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(m_module, m_version);
	}

	@Override
	public String toString()
	{
		return m_version == null ? m_module : m_module + ";version=" + m_version;
	}
}
