/*
 * Sends requests for shared maps and queues over JMS and matches each asynchronous reply to its
 * request by a request key. Before a request is sent, a blocking queue for its key is put in a
 * concurrent map. onMessage, running on the JMS delivery thread, puts each reply into the queue
 * registered under that reply's key. Callers either block in sendAndReceive until a deadline, or
 * call sendRequest and then poll receiveResponse themselves; clear and destroy requests are sent
 * without waiting for a reply. setOatsEncryption or setConnectionParameters must run before any
 * send, because it creates the sender that every send goes through.
 */
package oracle.oats.sharedData;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import oracle.oats.core.NodeConnectionSpec;

import org.apache.log4j.Logger;

public class SharedDataFetcher implements MessageListener,
		ISharedDataFetcher
{
	private static final Logger logger = Logger
			.getLogger(SharedDataFetcher.class);
	/**
	 * Maps a request key to the queue its reply is delivered into. An entry lives from just before
	 * the send until a reply is taken, the wait ends, or removePendingReq runs; onMessage logs and
	 * drops replies whose key has no entry.
	 */
	private final ConcurrentMap<String, BlockingQueue<BasicRespData>> m_pendingRequests = new ConcurrentHashMap<String, BlockingQueue<BasicRespData>>();
	/**
	 * Null until start runs; sendMessage goes through this field.
	 */
	private RequestDataQueueWrapper m_requestQueueSender;

	@Override
	public void setConnectionParameters(String address, String userName,
			String password) throws SharedDataException
	{
		setOatsEncryption(address, userName, password);
	}

	@Override
	public void setOatsEncryption(String address, String userName,
			String password) throws SharedDataException
	{
		// The caller's context class loader is saved and this class's loader is swapped in while
		// the connection is set up; the finally block puts the caller's loader back even when
		// setup fails.
		ClassLoader scriptLoader = Thread.currentThread()
				.getContextClassLoader();
		ClassLoader cl = SharedDataFetcher.class.getClassLoader();
		try
		{
			Thread.currentThread().setContextClassLoader(cl);

			NodeConnectionSpec clusterConnectionSpec = new NodeConnectionSpec(
					address, userName, password);

			start(clusterConnectionSpec);

		} catch (Exception e)
		{
			throw new SharedDataException(e);
		} finally
		{
			Thread.currentThread().setContextClassLoader(scriptLoader);
		}
	}

	protected void start(NodeConnectionSpec clusterConnectionSpec)
			throws SharedDataException
	{
		// Each call builds a new sender and replaces the field, passing this fetcher to it.
		m_requestQueueSender = new RequestDataQueueWrapper(this);
		try
		{
			m_requestQueueSender.start(clusterConnectionSpec);
		} catch (Exception e)
		{
			throw new SharedDataException(e);
		}
	}

	private void sendMessage(Serializable message) throws SharedDataException
	{
		m_requestQueueSender.sendRequest(message);
	}

	@Override
	public void sendRequest(BasicReqDataMessage req)
			throws SharedDataException
	{
		String requestKey = req.getRequestKey();
		BlockingQueue<BasicRespData> responsesQueue = new LinkedBlockingQueue<BasicRespData>();
		// The queue is registered before the send so that a reply arriving at once on the listener
		// thread finds it; put replaces any queue already held under the same key.
		m_pendingRequests.put(requestKey, responsesQueue);

		if (logger.isDebugEnabled())
			logger.debug("Sending request " + req);
		sendMessage(req);
	}

	@Override
	public BasicRespData receiveResponse(BasicReqDataMessage req)
	{
		BasicRespData response = null;
		try
		{
			BlockingQueue<BasicRespData> responsesQueue = m_pendingRequests
					.get(req.getRequestKey());

			// Precondition: sendRequest has run for this request and its entry is still present.
			// poll does not wait, so it returns null when no reply has arrived yet.
			response = responsesQueue.poll();
			return response;
		} finally
		{
			// The entry is removed only once a reply is taken, so an empty poll keeps the request
			// pending for another try; a caller that gives up must call removePendingReq.
			if (response != null)
				m_pendingRequests.remove(req.getRequestKey());
		}
	}

	@Override
	public void removePendingReq(BasicReqDataMessage req)
	{
		m_pendingRequests.remove(req.getRequestKey());
	}

	private BasicRespData sendAndReceive(BasicReqDataMessage req, long timeout,
			TimeUnit timeUnit) throws SharedDataException
	{
		// The wait is the larger of REQUEST_DEAD_TIMEOUT (converted to timeUnit) and the caller's
		// timeout, so a caller's timeout can only lengthen it. For example, if the constant
		// converts to 30000 ms, a timeout of 5000 waits 30000 and a timeout of 60000 waits 60000.
		long deadTimeout = timeUnit.convert(REQUEST_DEAD_TIMEOUT, TimeUnit.MILLISECONDS);
		deadTimeout = (deadTimeout >= timeout) ? deadTimeout : timeout;
		String requestKey = req.getRequestKey();
		BlockingQueue<BasicRespData> responsesQueue = new LinkedBlockingQueue<BasicRespData>();
		m_pendingRequests.put(requestKey, responsesQueue);
		try
		{
			if (logger.isDebugEnabled())
				logger.debug("Sending request " + req);
			sendMessage(req);
			try
			{
				// A timeout and an interrupt both return null, so callers cannot tell them apart.
				// The interrupt flag is set again so code further up the stack still sees it.
				BasicRespData response = responsesQueue.poll(deadTimeout,
						timeUnit);

				if (response == null)
				{
					if (logger.isDebugEnabled())
						logger.debug("Timed out request: " + req);
					return null;
				}
				return response;
			} catch (InterruptedException e)
			{
				logger.warn("Interrupted request: " + req);
				Thread.currentThread().interrupt();
				return null;
			}
		} finally
		{
			// Runs on every path, including a failed send, so a reply that arrives later is logged
			// as past the timeout and dropped.
			m_pendingRequests.remove(requestKey);
		}
	}

	/**
	 * Returns normally only when the reply's result is OK. No reply becomes NO_RESPONSE, and any
	 * other result is thrown with its name as the message. The cast expects the reply to be a
	 * BasicRespAddData.
	 */
	private void sendCreateData(BasicReqDataMessage req, long timeout)
			throws SharedDataException
	{
		BasicRespAddData response = (BasicRespAddData) sendAndReceive(req,
				timeout, TimeUnit.MILLISECONDS);
		if (response == null)
		{
			throw new SharedDataException(
					BasicRespAddData.Result.NO_RESPONSE.toString());
		}

		if (response.getResult() != BasicRespAddData.Result.OK)
		{
			throw new SharedDataException(response.getResult().toString());
		}
	}

	@Override
	public void createMap(String name, int maxSize, long lifeTimeInMinutes)
			throws SharedDataException
	{
		String key = UUID.randomUUID().toString();
		// The lifetime is narrowed to int. Because REQUEST_DEAD_TIMEOUT is passed as the timeout,
		// the wait is exactly that constant in milliseconds.
		BasicReqCreateMap request = new BasicReqCreateMap(key, name, (int) lifeTimeInMinutes);
		sendCreateData(request, REQUEST_DEAD_TIMEOUT);
	}

	@Override
	public void createQueue(String name, int maxSize, long lifeTimeInMinutes)
			throws SharedDataException
	{
		String key = UUID.randomUUID().toString();
		BasicReqCreateQueue request = new BasicReqCreateQueue(key, name,
				(int) lifeTimeInMinutes);
		sendCreateData(request, REQUEST_DEAD_TIMEOUT);
	}

	@Override
	public void offerLast(String name, Serializable value, long timeout)
			throws SharedDataException
	{
		String key = UUID.randomUUID().toString();
		BasicReqPutToQueue request = new BasicReqOfferLast(key, name, value);
		// The reply is awaited for at least REQUEST_DEAD_TIMEOUT milliseconds, even when timeout
		// is smaller.
		sendCreateData(request, timeout);
	}

	@Override
	public void offerFirst(String name, Serializable value, long timeout)
			throws SharedDataException
	{
		String key = UUID.randomUUID().toString();
		BasicReqPutToQueue request = new BasicReqOfferFirst(key, name, value);
		sendCreateData(request, timeout);
	}

	@Override
	public void clearQueue(String name) throws SharedDataException
	{
		String key = UUID.randomUUID().toString();
		BasicReqQueueData request = new BasicReqQueueData(key, name,
				BasicReqQueueData.QueueOperationType.CLEAR, 0L);
		// No pending entry is registered for this key, so the request gets no confirmation and
		// onMessage drops any reply to it.
		sendMessage(request);
	}

	@Override
	public void destroyQueue(String name) throws SharedDataException
	{
		String key = UUID.randomUUID().toString();
		BasicReqQueueData request = new BasicReqQueueData(key, name,
				BasicReqQueueData.QueueOperationType.DESTROY, 0L);
		sendMessage(request);
	}

	@Override
	public void clearMap(String name) throws SharedDataException
	{
		String key = UUID.randomUUID().toString();
		BasicReqMapData request = new BasicReqMapData(key, name,
				BasicReqMapData.MapRequestType.CLEAR);
		sendMessage(request);
	}

	@Override
	public void destroyMap(String name) throws SharedDataException
	{
		String key = UUID.randomUUID().toString();
		BasicReqMapData request = new BasicReqMapData(key, name,
				BasicReqMapData.MapRequestType.DESTROY);
		sendMessage(request);
	}

	@Override
	public void putToMap(String name, String key, Serializable value,
			long timeout) throws SharedDataException
	{
		String reqKey = UUID.randomUUID().toString();
		BasicReqPutToMap request = new BasicReqPutToMap(reqKey, name, key,
				value);
		sendCreateData(request, timeout);
	}

	/**
	 * Called by JMS for each reply, with this class's loader set as context loader while the
	 * object is read. Any failure, such as a non-object message or a reply of the wrong type, is
	 * logged and not rethrown.
	 */
	public void onMessage(Message message)
	{
		ClassLoader scriptLoader = Thread.currentThread()
				.getContextClassLoader();
		ClassLoader cl = SharedDataFetcher.class.getClassLoader();
		try
		{
			Thread.currentThread().setContextClassLoader(cl);
			BasicRespData response = (BasicRespData) ((ObjectMessage) message)
					.getObject();
			String key = response.getRequestKey();
			BlockingQueue<BasicRespData> queue = m_pendingRequests.get(key);
			// The queue is missing when the wait already ended, the request was removed, or the
			// request was sent without registering one.
			if (queue != null)
			{
				if (logger.isDebugEnabled())
					logger.debug("Received response " + response);
				// The queue is an unbounded LinkedBlockingQueue, so put does not block the
				// delivery thread.
				queue.put(response);
			} else
			{
				if (logger.isDebugEnabled())
					logger.debug("Received response past timeout period: "
							+ response);
			}
		} catch (Exception e)
		{
			logger.error("Error while processing shared data response", e);
		} finally
		{
			Thread.currentThread().setContextClassLoader(scriptLoader);
		}
	}
}
