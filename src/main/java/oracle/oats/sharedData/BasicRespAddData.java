/*
 * Response to an add or put that reports its outcome as a Result value.
 */
package oracle.oats.sharedData;

public class BasicRespAddData extends BasicRespData{
	private static final long	serialVersionUID	= 1L;

	public enum Result{
    	OK, TIMEOUT, DESTROY, NOT_EXIST, EXCEED_MAX_AMOUNT, EXCEED_MAX_CAPACITY, NO_RESPONSE
    }
	
	/**
	 * The constructor always overwrites this, but a caller may pass null.
	 */
	private Result m_result = null;

	public BasicRespAddData(String requestKey, Result result){
		super(requestKey);
		this.m_result = result;
	}
	
	public Result getResult(){
		return this.m_result;
	}
	
	protected String toStringInternal(){
		// Example: ("r", OK) prints as BasicRespAddData[r,OK].
		return new StringBuilder(String.valueOf(super.toStringInternal())).append(",").append(m_result).toString();
	}
}
