package oracle.oats.sharedData;

import java.io.Serializable;

/**
 * Client side of shared queues and maps. Each operation travels as a request message keyed by its
 * request key, and a response carries the same key back. The timeout parameters of offer and put
 * have no unit defined in this interface, so match what the implementation expects.
 */
public interface ISharedDataFetcher {
	
	/** The time-out for pending request should not exist that time. */
    public static final long REQUEST_DEAD_TIMEOUT = 5 * 60 * 1000;

    /**
     * Set OATS path encryption
     * 
     * @param securedKey
     * @param encryptionType
     * @param encryptedPwd
     * @throws SharedDataException
     */
    void setOatsEncryption(String securedKey, String encryptionType, String encryptedPwd) throws SharedDataException;

    /**
     * Set the address and initial credentials for connection to JMS queue
     * @param serverAddress - server address, e.g. 127.0.0.1:1099
     * @param userName - OATS server user name
     * @param password - OATS server password
     * @throws SharedDataException
     */
    void setConnectionParameters(String serverAddress, String userName, String password) throws SharedDataException;
    
    /**
     * Creates the shared queue with the specified name, maximum size and lifetime 
     * if queue with such name does not exists. 
     * @param queueName name of the queue
     * @param maxSize maximum size of the queue
     * @param lifeTimeInMinutes lifetime of the queue 
     * @throws SharedDataException
     */
    void createQueue(String queueName, int maxSize, long lifeTimeInMinutes) throws SharedDataException;
    
    /**
     * Creates the shared map with the specified name, maximum size and lifetime 
     * if map with such name does not exists. 
     * @param mapName name of the map
     * @param maxSize maximum size of the map
     * @param lifeTimeInMinutes lifetime of the map 
     * @throws SharedDataException
     */
    void createMap(String mapName, int maxSize, long lifeTimeInMinutes) throws SharedDataException;
    
    /**
     * Adds the specified value as last element of a queue with specified name. Overrides 
     * the previous last element if needed.
     * @param queueName name of the queue
     * @param value object that should be added to the queue
     * @throws SharedDataException
     */
    void offerLast(String queueName, Serializable value, long timeout) throws SharedDataException;
    
    /**
     * Adds the specified value as first element of a queue with specified name. Overrides
     * the previous first element if needed.
     * @param queueName name of the queue
     * @param value object that should be added to the queue
     * @throws SharedDataException
     */
    void offerFirst(String queueName, Serializable value, long timeout) throws SharedDataException;
    
    /**
     * Clears the queue with specified name.
     * @param queueName name of the queue
     * @throws SharedDataException
     */
    void clearQueue(String queueName) throws SharedDataException;
    
    /**
     * Destroys the queue with specified name.
     * @param queueName name of the queue
     * @throws SharedDataException
     */
    void destroyQueue(String queueName) throws SharedDataException;
    
    /**
     * Puts the specified value with specified key in the map destination.
     * @param mapName name of the map
     * @param key key of the value to put. Should not be null
     * @param value the value to put. Should be serializable and not null
     * @throws SharedDataException
     */
    void putToMap(String mapName, String key, Serializable value, long timeout) throws SharedDataException;
    
    /**
     * Clears the map with specified name.
     * @param mapName name of the map
     * @throws SharedDataException
     */
    void clearMap(String mapName) throws SharedDataException;
    
    /**
     * Destroys the map with specified name.
     * @param mapName name of the map
     * @throws SharedDataException
     */
    void destroyMap(String mapName) throws SharedDataException;
    
    /**
     * Sends without waiting for the reply. Fetch the reply with receiveResponse, then drop the
     * request from the pending set with removePendingReq once it is no longer awaited.
     */
    void sendRequest(BasicReqDataMessage req) throws SharedDataException;
    
    /**
     * Receives the response of the specified request
     * @param req request for which response should be received
     * @return corresponding to the specified request response 
     */
    BasicRespData receiveResponse(BasicReqDataMessage req);
    
    /**
     * Removes the request from queue of pending requests
     * @param req request to remove
     */
    void removePendingReq(BasicReqDataMessage req);
}
