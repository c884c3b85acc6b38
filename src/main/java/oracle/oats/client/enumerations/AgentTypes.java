package oracle.oats.client.enumerations;

/**
 * Client Agent Types enumerated for usage by the OATS Architecture.
 */
public final class AgentTypes extends AbstractConstantEnum {

	/**
	 * The class is final and its constructor package-private, so outside this package the five
	 * constants below are the only instances. None of them carries an int value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Thin client agent for ROBOT technology
	 */
	public static final AgentTypes THIN = new AgentTypes();

	/**
	 * Java HTTP agent for Java HTTP technology
	 */
	public static final AgentTypes JHTTP = new AgentTypes();

	/**
	 * Disconnect capable thick client agent
	 */
	public static final AgentTypes THICK = new AgentTypes();

	/**
	 * Light weight thick client agent for Flash and Java Swing technologies
	 */
	public static final AgentTypes LITE = new AgentTypes();

	/**
	 * Java technology agent
	 */
	public static final AgentTypes JAVA = new AgentTypes();

	/**
	 * Hidden constructor
	 */
	AgentTypes() {
	}

}
