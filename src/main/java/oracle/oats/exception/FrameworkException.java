/*
 * Carries a numeric area and error code alongside a localized message whose bundle name,
 * description and optional message parts go to the superclass. Public constructors fix the bundle
 * to the framework one, and protected ones let subclasses name another. The EJB annotation makes a
 * container pass the exception to clients unwrapped and roll back the current transaction.
 */
package oracle.oats.exception;

import java.util.Locale;

import javax.ejb.ApplicationException;

import oracle.oats.i18n.FrameworkResources;

@ApplicationException(rollback = true)
public class FrameworkException extends AbstractInternationalizedException {

    private static final long serialVersionUID = 1L;

    public static final int EMPIRIX_UNKNOWN = 0x00;
    public static final int EMPIRIX_ELOAD = 0x01;
    public static final int EMPIRIX_CONSOLE = 0x02;
    public static final int EMPIRIX_DATASOURCE = 0x03;
    public static final int EMPIRIX_SERVER = 0x04;

    private int m_area;

    /**
     * Held as a long although every constructor takes an int, so stored values always fit in int
     * range.
     */
    private long m_errorCode;

    public FrameworkException(int area, int errorCode, String description,
            Throwable cause) {
        // Delegates with null message parts, for descriptions that take no arguments.
        this(area, errorCode, description, null, cause);
    }

    public FrameworkException(int area, int errorCode, String description,
            Object[] messageParts, Throwable cause) {
        super(FrameworkResources.RESOURCE_BUNDLE, description, messageParts,
                cause);

        this.m_area = area;
        this.m_errorCode = errorCode;
    }

    protected FrameworkException(String rb, int area, int errorCode,
            String description, Throwable cause) {
        this(rb, area, errorCode, description, null, cause);
    }

    protected FrameworkException(String rb, int area, int errorCode,
            String description, Object[] messageParts, Throwable cause) {
        super(rb, description, messageParts, cause);

        this.m_area = area;
        this.m_errorCode = errorCode;
    }

    public int getArea() {
        return this.m_area;
    }

    public long getErrorCode() {
        return this.m_errorCode;
    }

    /**
     * Prints both sample exceptions' descriptions for a Japanese and then an English locale; the
     * second carries one message argument.
     */
    public static void main(String[] args) throws Exception {
        FrameworkException fe = new FrameworkException(EMPIRIX_ELOAD,
                EMPIRIX_UNKNOWN, "ALERT_DETAILS", null);
        FrameworkException fe2 = new FrameworkException(EMPIRIX_ELOAD,
                EMPIRIX_UNKNOWN, "ERROR_IN_BLAH", new String[] { "Argument 1" },
                null);
        Locale loc = new Locale("ja");
        System.out.println(fe.getErrorDescription(loc));
        System.out.println(fe2.getErrorDescription(loc));

        loc = new Locale("en");
        System.out.println(fe.getErrorDescription(loc));
        System.out.println(fe2.getErrorDescription(loc));
    }
}
