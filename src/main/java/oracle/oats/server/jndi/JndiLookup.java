/*
 * Builds JNDI initial contexts from a cluster connection spec and offers lookups that open a
 * context, read one binding and close it. Contexts handed out by createInitialContext can be
 * registered through a weak reference tied to a shared queue, which a daemon thread started at
 * class load consumes. stopCleanup ends that thread's blocking wait, after which it drains the
 * queue once and exits. The lookup methods use the configuration manager cached at class load, or
 * a default context when the configuration was unavailable then.
 */
package oracle.oats.server.jndi;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.oats.core.NodeConnectionSpec;
import oracle.oats.core.OatsConfigurationError;
import oracle.oats.core.OatsConfigurationManager;
import oracle.oats.core.SettingsConstants;

import org.apache.log4j.Logger;

public class JndiLookup {

    /**
     * Set as the initial context factory only when not running inside a container.
     */
    public static final String JNDI_NAMING_FACTORY = "weblogic.jndi.WLInitialContextFactory";
    public static final String JNDI_NAMING_PACKAGES = "weblogic.jndi.factories:weblogic.jndi";

    private static final Logger logger = Logger.getLogger(JndiLookup.class);

    /**
     * Cached once at class load and never reassigned; null means the configuration could not be
     * read, and the lookup methods then fall back to a default context.
     */
    private static OatsConfigurationManager OATS_CONFIGURATION_MANAGER;

    /**
     * Keeps each registered weak reference strongly reachable; a reference object that is itself
     * collected is never enqueued, so without this map its context would escape the cleanup
     * thread. The value is only a placeholder.
     */
    private static final ConcurrentMap<WeakReference<InitialContext>, Object> ctxCleanupRefs;
    private static final ReferenceQueue<InitialContext> ctxCleanupQueue;
    /**
     * Volatile because stopCleanup writes it from another thread while the cleanup thread reads
     * it.
     */
    private static volatile boolean runCtxCleanupThread;
    private static final Thread ctxCleanupThread;

    static {
        try {
            OATS_CONFIGURATION_MANAGER = OatsConfigurationManager.getInstance();
        } catch (OatsConfigurationError e) {
            logger.info("CONFIG: Default OATS container configuration is not available.");

            OATS_CONFIGURATION_MANAGER = null;
        }

        ctxCleanupRefs = new ConcurrentHashMap<WeakReference<InitialContext>, Object>(256);
        ctxCleanupQueue = new ReferenceQueue<InitialContext>();

        runCtxCleanupThread = true;

        // Drops each registered context's entry once its weak reference is enqueued, closing the
        // context if it is still reachable. It starts when the class loads.
        ctxCleanupThread = new Thread() {
            @Override
            public void run() {
                if (logger.isDebugEnabled())
                    logger.debug("Starting InitialContext cleanup thread");

                while (runCtxCleanupThread) {
                    try {
                        // Blocks until the collector enqueues a reference or the thread is
                        // interrupted.
                        WeakReference<InitialContext> ctxRef = (WeakReference<InitialContext>) ctxCleanupQueue.remove();
                        cleanupReference(ctxRef);
                    } catch (InterruptedException e) {
                        // Either branch leaves the main loop: an interrupt not caused by
                        // stopCleanup clears the flag here, while stopCleanup has cleared it
                        // already.
                        if (runCtxCleanupThread) {
                            if (logger.isDebugEnabled())
                                logger.info("Aborting InitialContext cleanup thread");

                            runCtxCleanupThread = false;
                        } else {
                            if (logger.isDebugEnabled())
                                logger.info("Stopping InitialContext cleanup thread");
                        }
                    }
                }

                while (true) {
                    try {
                        while (true) {
                            // Drain phase: each poll waits at most 1 ms, and a null result means
                            // the queue is empty, which ends it; an interrupt here restarts the
                            // drain.
                            WeakReference<InitialContext> ctxRef = (WeakReference<InitialContext>) ctxCleanupQueue.remove(1);
                            if (ctxRef != null) {
                                cleanupReference(ctxRef);
                            } else {
                                break;
                            }
                        }

                        break;
                    } catch (InterruptedException e) {
                        // do nothing, just loop
                    }
                }

                if (logger.isDebugEnabled())
                    logger.info("Exiting InitialContext cleanup thread");
            }

            private void cleanupReference(WeakReference<InitialContext> ctxRef) {
                InitialContext ctx = ctxRef.get();
                // The map entry is removed first, so the reference itself is no longer held and
                // can be collected.
                ctxCleanupRefs.remove(ctxRef);
                // A collected context is already gone and has nothing left to close.
                if (ctx == null)
                    return;

                try {
                    ctx.close();
                } catch (NamingException e) {
                    if (logger.isDebugEnabled())
                        logger.warn("Unable to close InitialContext " + ctx, e);
                }
            }

        };

        // A daemon, so that the cleanup thread's endless wait does not keep a program alive.
        ctxCleanupThread.setDaemon(true);
        ctxCleanupThread.start();
    }

    public static InitialContext createInitialContext() throws NamingException {
        return createInitialContext(true);
    }

    public static InitialContext createInitialContext(boolean registerForCleanup) throws NamingException {
        // Reads the configuration manager afresh rather than the cached field, so this path does
        // not fall back to a default context.
        return createInitialContext(OatsConfigurationManager.getInstance().getClusterConnectionSpec(), registerForCleanup);
    }

    public static InitialContext createInitialContext(NodeConnectionSpec connectionSpec) throws NamingException {
        return createInitialContext(connectionSpec, true);
    }

    public static InitialContext createInitialContext(NodeConnectionSpec connectionSpec, boolean registerForCleanup)
            throws NamingException {
        InitialContext ctx = null;

        try {
            ctx = createInitialContextInternal(connectionSpec);
        } finally {
            // only register the context for cleanup if we actually created it
            if (registerForCleanup && ctx != null) {
                // The reference is created with the cleanup queue, so the collector enqueues it
                // for the cleanup thread. The map holds only the weak reference, not the context,
                // so the context can be collected.
                ctxCleanupRefs.put(new WeakReference<InitialContext>(ctx, ctxCleanupQueue), Boolean.TRUE);
            }
        }

        return ctx;
    }

    public static Object lookup(String name) {
        try {
            // Failures are logged and mapped to null, so callers cannot tell a failed lookup from
            // a null binding.
            return lookupWithException(name);
        } catch (NamingException e) {
            logger.error("Unable to lookup " + name, e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T lookup(String name, Class<T> type) {
        try {
            // A fresh context is built per call and closed in the finally below, so it is never
            // registered for cleanup.
            InitialContext ctx = (OATS_CONFIGURATION_MANAGER == null)
                    ? createDefaultInitialContext()
                    : createInitialContextInternal(OATS_CONFIGURATION_MANAGER.getClusterConnectionSpec());
            try {
                Object temp = ctx.lookup(name);
                // An object of the wrong type yields null rather than a ClassCastException.
                if (temp == null || !type.isInstance(temp)) {
                    return null;
                } else {
                    return (T) temp;
                }
            } finally {
                try {
                    ctx.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
        } catch (NamingException e) {
            logger.error("Unable to lookup " + name + ", class " + type.getName(), e);
            return null;
        }
    }

    public static <T> T lookupEJB(String ejbName, Class<T> type) {
        try {
            return lookupEJBWithException(ejbName, type);
        } catch (NamingException e) {
            // Unlike lookup, this swallows the failure without logging.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T lookupEJBWithException(String ejbName, Class<T> type) throws NamingException {
        // For example, "Cart" with type com.x.CartRemote gives "Cart#com/x/CartRemote".
        String fullName = ejbName + "#" + type.getName().replace('.', '/');
        InitialContext ctx = (OATS_CONFIGURATION_MANAGER == null)
                ? createDefaultInitialContext()
                : createInitialContextInternal(OATS_CONFIGURATION_MANAGER.getClusterConnectionSpec());

        try {
            // The cast is unchecked under erasure, so a wrong type fails with ClassCastException
            // at the caller's assignment, not here.
            return (T) ctx.lookup(fullName);
        } finally {
            try {
                ctx.close();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public static Object lookupWithException(String name) throws NamingException {
        InitialContext ctx = (OATS_CONFIGURATION_MANAGER == null)
                ? createDefaultInitialContext()
                : createInitialContextInternal(OATS_CONFIGURATION_MANAGER.getClusterConnectionSpec());

        try {
            return ctx.lookup(name);
        } finally {
            try {
                ctx.close();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * The flag is cleared before the interrupt so the thread sees a requested stop; the thread is
     * created only in the static block, so cleanup cannot be restarted.
     */
    public static void stopCleanup() {
        runCtxCleanupThread = false;
        ctxCleanupThread.interrupt();
    }

    private static InitialContext createInitialContextInternal(NodeConnectionSpec connectionSpec) throws NamingException {
        // Hashtable rejects null values, so a spec with a null URL, user name or password throws
        // NullPointerException here.
        Hashtable<String, String> props = new Hashtable<String, String>(4);

        props.put(Context.PROVIDER_URL, connectionSpec.getUrl());

        // Inside a container the factory is omitted so the container's own default factory
        // applies.
        if (!SettingsConstants.OATS_RUNNING_IN_CONTAINER)
            props.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_NAMING_FACTORY);

        props.put(Context.SECURITY_PRINCIPAL, connectionSpec.getUsername());
        props.put(Context.SECURITY_CREDENTIALS, connectionSpec.getPassword());

        return new InitialContext(props);
    }

    private static InitialContext createDefaultInitialContext() throws NamingException {
        // Takes its environment from system properties and application resource files, as JNDI
        // defines for a no-argument InitialContext.
        return new InitialContext();
    }
}
