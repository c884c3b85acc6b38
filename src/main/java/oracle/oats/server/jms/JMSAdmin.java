package oracle.oats.server.jms;

import oracle.oats.exception.OperationFailedException;

public class JMSAdmin {
    
    /**
     * A private constructor, since the class offers only static methods.
     */
    private JMSAdmin() {
        super();
    }
    
    public static int getTopicMessageCount(String topicName) throws OperationFailedException {
        return 0;
    }
    
    public static int getQueueMessageCount(String queueName) throws OperationFailedException {
        return 0;
    }

}
