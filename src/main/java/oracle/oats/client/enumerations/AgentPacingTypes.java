/*
 * Defines four fixed pacing constants, each wrapping an integer code from -2 to 1 through the
 * superclass constructor; the package-private constructor keeps new values inside this package.
 */
package oracle.oats.client.enumerations;

public class AgentPacingTypes extends AbstractConstantEnum {

	private static final long serialVersionUID = 1L;

	AgentPacingTypes(int val) {
		super(val);
	}

	public static final AgentPacingTypes V_PACING_NONE = new AgentPacingTypes(-2);

	public static final AgentPacingTypes V_PACING_RANDOM = new AgentPacingTypes(-1);

	public static final AgentPacingTypes V_PACING_RANDOM_MINMAXED_AROUND_RECORDED = new AgentPacingTypes(0);

	public static final AgentPacingTypes V_PACING_100PCT_RECORDED = new AgentPacingTypes(1);

}
