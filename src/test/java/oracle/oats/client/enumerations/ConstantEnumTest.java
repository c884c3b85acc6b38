/*
 * Checks that AbstractConstantEnum.toEnum maps a string form back to that same constant instance,
 * and that an unmatched name throws OperationFailedException.
 */
package oracle.oats.client.enumerations;

import static org.junit.Assert.*;

import oracle.oats.exception.OperationFailedException;

import org.junit.Test;

public class ConstantEnumTest
{
	@Test
	public void toEnumFindsConstantByItsStringForm() throws Exception
	{
		assertSame(AgentPacingTypes.V_PACING_RANDOM, AbstractConstantEnum.toEnum(AgentPacingTypes.class, "V_PACING_RANDOM"));
		assertEquals("JAVA", AgentTypes.JAVA.toString());
		assertSame(AgentTypes.JAVA, AbstractConstantEnum.toEnum(AgentTypes.class, AgentTypes.JAVA.toString()));
		try
		{
			// Reaching fail() means the unmatched lookup returned instead of throwing.
			AbstractConstantEnum.toEnum(AgentCachingTypes.class, "NO_SUCH");
			fail();
		}
		catch (OperationFailedException e)
		{
			// expected
		}
	}
}
