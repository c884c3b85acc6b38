package oracle.oats.core;

/**
 * Thrown if the {@link OatsConfigurationManager} encounters an error on startup
 * and is unable to initialize.
 */
public class OatsConfigurationError extends Error {
	/**
	 * Being an Error, it needs no throws clause. getInstance uses it to wrap a stored startup
	 * failure.
	 */
	private static final long serialVersionUID = 1L;

	public OatsConfigurationError(){
		super();
	}
	public OatsConfigurationError(String message,Throwable cause){
		super(message,cause);
	}
	public OatsConfigurationError(String message){
		super(message);
	}
	public OatsConfigurationError(Throwable cause){
		super(cause);
	}

}
