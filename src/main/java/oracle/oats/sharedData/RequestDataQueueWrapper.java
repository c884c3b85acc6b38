/*
 * Sends shared-data requests over JMS and hands the replies to a SharedDataFetcher. start looks up
 * the connection factory and request queue by JNDI. It opens one non-transacted auto-acknowledge
 * session, a temporary reply queue, a producer, and a consumer whose listener is the fetcher.
 * sendRequest wraps each payload in an ObjectMessage whose reply-to is that queue, and finalize
 * closes everything. start must run first: until then m_session is null and sendRequest fails.
 */
package oracle.oats.sharedData;

import java.io.Serializable;
import java.util.concurrent.locks.ReentrantLock;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.oats.core.NodeConnectionSpec;
import oracle.oats.server.jndi.JndiLookup;

import org.apache.log4j.Logger;

public class RequestDataQueueWrapper {
    private static final Logger logger = Logger.getLogger(RequestDataQueueWrapper.class);
    
    public static final String JMS_CONNECTION_FACTORY = "oracle/oats/jms/ConnectionFactory";

    /**
     * Serializes start, sendRequest and finalize, because a JMS Session must not be used by more
     * than one thread at a time.
     */
    private final ReentrantLock sessionLock = new ReentrantLock();
    
    private MessageProducer m_sender;
    private MessageConsumer m_replyReceiver;

    private Session m_session;
    private SharedDataFetcher m_fetcher;
    private TemporaryQueue m_replyQueue;
    private Connection connection;
    InitialContext context;
    
    public RequestDataQueueWrapper(SharedDataFetcher fetcher) {
        m_fetcher = fetcher;
    }

    public void start(NodeConnectionSpec clusterConnectionSpec) throws NamingException, JMSException {
        sessionLock.lock();
        try {
            // If this call throws, the inner catches are not reached and finalize is not called.
            context = JndiLookup.createInitialContext(clusterConnectionSpec, false);

            try {
                ConnectionFactory connectionFactory = (ConnectionFactory) context.lookup(JMS_CONNECTION_FACTORY);
                connection = connectionFactory.createConnection(clusterConnectionSpec.getUsername(),
                        clusterConnectionSpec.getPassword());
                m_session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

                m_replyQueue = m_session.createTemporaryQueue();
                Queue sharedDataQueue = (Queue) context.lookup(SharedDataConstants.SHARED_DATA_REQUEST_QUEUE);
                m_sender = m_session.createProducer(sharedDataQueue);

                m_replyReceiver = m_session.createConsumer(m_replyQueue);
                // Replies arrive asynchronously on the provider's delivery thread and go to the
                // fetcher's onMessage, not back to sendRequest.
                m_replyReceiver.setMessageListener(m_fetcher);

                // Started last, so delivery to the listener begins only once the consumer and
                // listener are in place.
                connection.start();

            } catch (NamingException e) {
                // finalize locks sessionLock again, which ReentrantLock allows for the thread that
                // holds it. The fields are not cleared, so they still point to the closed objects.
                finalize(); // what was opened before the failure is closed
                throw e;

            } catch (JMSException e) {
                finalize();
                throw e;
            }
        } finally {
            sessionLock.unlock();
        }
    }

    public void sendRequest(Serializable message) throws SharedDataException {
        if(logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("Sending request: ").append(message).toString());
        }
        
        try {
            sessionLock.lock();
            
            try {
                ObjectMessage obj = m_session.createObjectMessage();
                // The reply-to header tells the reader of the request queue where to send the
                // response.
                obj.setJMSReplyTo(m_replyQueue);
                obj.setObject(message);
                m_sender.send(obj);
            } finally {
                sessionLock.unlock();    
            }
        } catch (JMSException e) {
            logger.error("Unable to send request", e);
            throw new SharedDataException(e);
        }
    }

    /**
     * Also runs when the object is garbage collected. Each close sits in the finally of the one
     * before, so a failure in one still lets the later ones run. The temporary queue is deleted
     * only after its consumer is closed, because JMS refuses to delete a temporary queue that
     * still has consumers.
     */
    @Override
    protected void finalize() {
        try {
            sessionLock.lock();
            
            try {
                try {
                    if (m_sender != null) {
                        m_sender.close();
                    }
                } finally {
                    try {
                        if (m_replyReceiver != null) {
                            m_replyReceiver.close();
                        }
                    } finally {
                        try {
                            if (m_replyQueue != null) {
                                m_replyQueue.delete();
                            }
                        } finally {
                            try {
                                if (m_session != null) {
                                    m_session.close();
                                }
                            } finally {
                                try {
                                    if (connection != null) {
                                        connection.close();
                                    }
                                } finally {
                                    if (context != null) {
                                        context.close();
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                sessionLock.unlock();
            }
        } catch(Exception e) {
            logger.warn("Errors during RequestDataQueueWrapper finalization", e);
        }
    }
}
