/*
 * Reports how many messages a named JMS queue or topic currently holds, using credentials from the
 * cluster configuration. Both public methods pass a fixed type string to one helper. That helper
 * opens a JMX connection per call, scans destination runtime beans for a name and type match, and
 * closes the connection before returning. Any failure, and a name with no match, surfaces as
 * OperationFailedException.
 */
package oracle.oats.server.jms;

import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import oracle.oats.core.Endpoint;
import oracle.oats.core.NodeConnectionSpec;
import oracle.oats.core.OatsConfigurationManager;
import oracle.oats.exception.OperationFailedException;
import oracle.oats.weblogic.SettingsConstants;

public class JMSAdmin {
    
    private JMSAdmin() {
        super();
    }
    
    public static int getTopicMessageCount(String topicName) throws OperationFailedException {
        // The type string must equal the bean's DestinationType attribute exactly, including case.
        return getMessageCount(topicName, "Topic");
    }
    
    public static int getQueueMessageCount(String queueName) throws OperationFailedException {
        return getMessageCount(queueName, "Queue");
    }

    /**
     * Reads the current message count of the named queue or topic from its JMS destination
     * runtime bean, in the server's domain runtime reached over JMX as weblogic/DataSource reaches
     * it.
     */
    private static int getMessageCount(String name, String destinationType) throws OperationFailedException {
        JMXConnector connector = null;
        try {
            NodeConnectionSpec cluster = OatsConfigurationManager.getInstance().getClusterConnectionSpec();
            // Only the first endpoint is contacted; an empty endpoint array throws, and the catch
            // below wraps it.
            Endpoint endpoint = cluster.getEndpoints()[0];
            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.SECURITY_PRINCIPAL, cluster.getUsername());
            env.put(Context.SECURITY_CREDENTIALS, cluster.getPassword());
            env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, SettingsConstants.POROTOCOLPROVIDER);
            connector = JMXConnectorFactory.connect(new JMXServiceURL(cluster.getUrl().substring(0, cluster.getUrl().indexOf("://")),
                    endpoint.getHostname(), endpoint.getPort(), SettingsConstants.JNDIROOT + SettingsConstants.MBEAN), env);
            MBeanServerConnection connection = connector.getMBeanServerConnection();
            for (ObjectName runtime : connection.queryNames(new ObjectName("com.bea:Type=JMSDestinationRuntime,*"), null)) {
                if (name.equals(connection.getAttribute(runtime, SettingsConstants.NAME))
                        && destinationType.equals(connection.getAttribute(runtime, "DestinationType"))) {
                    // The first matching bean wins; returning here still runs the finally block,
                    // so the connector is closed.
                    return ((Number) connection.getAttribute(runtime, "MessagesCurrentCount")).intValue();
                }
            }
        } catch (Exception e) {
            throw new OperationFailedException("Unable to read the message count of " + name + ": " + e);
        } finally {
            try {
                if (connector != null)
                    connector.close();
            } catch (Exception e) {
                // the count is read already
            }
        }
        // Reached only when no bean matched; it sits outside the try, so the catch does not rewrap
        // it.
        throw new OperationFailedException("No JMS " + destinationType.toLowerCase() + " named " + name);
    }

}
