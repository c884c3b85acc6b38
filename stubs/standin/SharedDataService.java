/*
 * STAND-IN for the application server's JMS service and its shared-data service, which these
 * machines lack. Not part of the library: compiled for the tests and the run commands only.
 * It embeds a real JMS broker (ActiveMQ, in this VM, not persistent), consumes the request queue
 * and answers each request to its JMSReplyTo with the same request key: BasicRespAddData with its
 * Result for create, offer and put (NOT_EXIST when the queue or map is missing), BasicRespQueryData
 * for queries. It keeps the named queues and maps, each living for the lifetime (in minutes) it was
 * created with, forever when that is 0 or less; queries wait up to their timeout, in milliseconds,
 * for a value. It is the SharedDataServiceBean too, over the same queues and maps.
 */
package standin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;

import oracle.oats.sharedData.BasicReqCreateData;
import oracle.oats.sharedData.BasicReqCreateMap;
import oracle.oats.sharedData.BasicReqMapData;
import oracle.oats.sharedData.BasicReqOfferFirst;
import oracle.oats.sharedData.BasicReqPutToMap;
import oracle.oats.sharedData.BasicReqPutToQueue;
import oracle.oats.sharedData.BasicReqQueueData;
import oracle.oats.sharedData.BasicRespAddData;
import oracle.oats.sharedData.BasicRespAddData.Result;
import oracle.oats.sharedData.BasicRespData;
import oracle.oats.sharedData.BasicRespQueryData;
import oracle.oats.sharedData.BasicSharedDataMessage;
import oracle.oats.sharedData.SharedDataServiceBean;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;

public final class SharedDataService implements SharedDataServiceBean.SharedDataServiceBeanRemote, MessageListener
{
	public static final Queue REQUEST_QUEUE = new ActiveMQQueue("RequestSharedDataQueue");

	private static SharedDataService s_service;

	private final BrokerService m_broker = new BrokerService();
	private final ActiveMQConnectionFactory m_factory = new ActiveMQConnectionFactory("vm://oats-standin?create=false");
	private Session m_replySession;
	private MessageProducer m_replies;
	private final ExecutorService m_workers = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "shared-data-standin");
		thread.setDaemon(true);
		return thread;
	});

	private final Map<String, LinkedList<Serializable>> m_queues = new LinkedHashMap<String, LinkedList<Serializable>>();
	private final Map<String, Map<String, Serializable>> m_maps = new LinkedHashMap<String, Map<String, Serializable>>();
	private final Map<Object, Long> m_deadlines = new IdentityHashMap<Object, Long>();

	/**
	 * @return the service, started with its broker on first use.
	 */
	public static synchronized SharedDataService get() throws Exception
	{
		if (s_service == null)
		{
			SharedDataService service = new SharedDataService();
			service.start();
			s_service = service;
		}
		return s_service;
	}

	/**
	 * @return the broker, or null while the service has not started.
	 */
	public static synchronized BrokerService runningBroker()
	{
		return s_service == null ? null : s_service.m_broker;
	}

	public ConnectionFactory getConnectionFactory()
	{
		return m_factory;
	}

	private void start() throws Exception
	{
		m_broker.setBrokerName("oats-standin");
		m_broker.setPersistent(false);
		m_broker.setUseJmx(false);
		m_broker.start();
		m_broker.waitUntilStarted();
		m_factory.setTrustedPackages(Arrays.asList("oracle.oats.sharedData", "java.lang", "java.util"));
		Connection connection = m_factory.createConnection();
		m_replySession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		m_replies = m_replySession.createProducer(null);
		connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(REQUEST_QUEUE).setMessageListener(this);
		connection.start();
	}

	public void onMessage(Message message)
	{
		try
		{
			// Requests are answered in the order they come; only a query that has to wait for a
			// value waits on a thread of its own.
			final Serializable request = ((ObjectMessage) message).getObject();
			final Destination replyTo = message.getJMSReplyTo();
			BasicRespData response = answer(request, false);
			if (response != null)
				reply(replyTo, response);
			else
				m_workers.execute(() -> {
					try
					{
						reply(replyTo, answer(request, true));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void reply(Destination replyTo, BasicRespData response) throws Exception
	{
		synchronized (m_replies)
		{
			m_replies.send(replyTo, m_replySession.createObjectMessage(response));
		}
	}

	/**
	 * @return the answer; null when a query would have to wait and mayWait is false.
	 */
	BasicRespData answer(Serializable request, boolean mayWait) throws InterruptedException
	{
		String key = ((BasicSharedDataMessage) request).getRequestKey();
		if (request instanceof BasicReqCreateData)
		{
			BasicReqCreateData create = (BasicReqCreateData) request;
			return new BasicRespAddData(key, create(create instanceof BasicReqCreateMap, create.getName(), create.getLifeTime()));
		}
		if (request instanceof BasicReqPutToQueue)
		{
			BasicReqPutToQueue offer = (BasicReqPutToQueue) request;
			return new BasicRespAddData(key, offer(offer.getName(), offer.getValue(), offer instanceof BasicReqOfferFirst));
		}
		if (request instanceof BasicReqPutToMap)
		{
			BasicReqPutToMap put = (BasicReqPutToMap) request;
			return new BasicRespAddData(key, put(put.getName(), put.getKey(), put.getValue()));
		}
		if (request instanceof BasicReqQueueData)
			return queueQuery(key, (BasicReqQueueData) request, mayWait);
		return mapQuery(key, (BasicReqMapData) request, mayWait);
	}

	private synchronized Result create(boolean map, String name, int lifeTimeInMinutes)
	{
		expire();
		if (map)
			m_maps.putIfAbsent(name, new LinkedHashMap<String, Serializable>());
		else
			m_queues.putIfAbsent(name, new LinkedList<Serializable>());
		Object container = map ? m_maps.get(name) : m_queues.get(name);
		if (lifeTimeInMinutes > 0)
			m_deadlines.put(container, System.currentTimeMillis() + lifeTimeInMinutes * 60000L);
		return Result.OK;
	}

	private synchronized Result offer(String name, Serializable value, boolean first)
	{
		expire();
		LinkedList<Serializable> queue = m_queues.get(name);
		if (queue == null)
			return Result.NOT_EXIST;
		if (first)
			queue.addFirst(value);
		else
			queue.addLast(value);
		notifyAll();
		return Result.OK;
	}

	private synchronized Result put(String name, String key, Serializable value)
	{
		expire();
		Map<String, Serializable> map = m_maps.get(name);
		if (map == null)
			return Result.NOT_EXIST;
		map.put(key, value);
		notifyAll();
		return Result.OK;
	}

	private synchronized BasicRespData queueQuery(String key, BasicReqQueueData query, boolean mayWait) throws InterruptedException
	{
		long deadline = deadline(query.getTimeout());
		while (true)
		{
			expire();
			LinkedList<Serializable> queue = m_queues.get(query.getName());
			if (queue == null)
				return new BasicRespAddData(key, Result.NOT_EXIST);
			switch (query.getType())
			{
				case GET_LENGTH:
					return new BasicRespQueryData(key, queue.size());
				case CLEAR:
					queue.clear();
					return new BasicRespAddData(key, Result.OK);
				case DESTROY:
					m_deadlines.remove(m_queues.remove(query.getName()));
					return new BasicRespAddData(key, Result.OK);
				default:
					if (query.getType() == BasicReqQueueData.QueueOperationType.WAITING ? queue.contains(query.getDesiredValue())
							: !queue.isEmpty())
						return new BasicRespQueryData(key, take(queue, query));
			}
			if (deadline > System.currentTimeMillis() && !mayWait)
				return null;
			if (!await(deadline))
				return new BasicRespQueryData(key, null);
		}
	}

	private static Serializable take(LinkedList<Serializable> queue, BasicReqQueueData query)
	{
		switch (query.getType())
		{
			case TAKE_HEAD:
				return queue.removeFirst();
			case PEEK_HEAD:
				return queue.getFirst();
			case TAKE_TAIL:
				return queue.removeLast();
			case PEEK_TAIL:
				return queue.getLast();
			default: // WAITING: the value is there
				return query.getDesiredValue();
		}
	}

	private synchronized BasicRespData mapQuery(String key, BasicReqMapData query, boolean mayWait) throws InterruptedException
	{
		long deadline = deadline(query.getTimeout());
		while (true)
		{
			expire();
			Map<String, Serializable> map = m_maps.get(query.getName());
			if (map == null)
				return new BasicRespAddData(key, Result.NOT_EXIST);
			switch (query.getType())
			{
				case GET_KEYS:
					return new BasicRespQueryData(key, new ArrayList<String>(map.keySet()));
				case CLEAR:
					map.clear();
					return new BasicRespAddData(key, Result.OK);
				case DESTROY:
					m_deadlines.remove(m_maps.remove(query.getName()));
					return new BasicRespAddData(key, Result.OK);
				default:
					if (map.containsKey(query.getKey()))
						return new BasicRespQueryData(key, query.getType() == BasicReqMapData.MapRequestType.REMOVE_BY_KEY
								? map.remove(query.getKey()) : map.get(query.getKey()));
			}
			if (deadline > System.currentTimeMillis() && !mayWait)
				return null;
			if (!await(deadline))
				return new BasicRespQueryData(key, null);
		}
	}

	private static long deadline(long timeout)
	{
		long now = System.currentTimeMillis();
		return timeout > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + timeout;
	}

	/** Waits for a change until the deadline; false once it has passed. */
	private boolean await(long deadline) throws InterruptedException
	{
		long left = deadline - System.currentTimeMillis();
		if (left <= 0)
			return false;
		wait(Math.min(left, 1000));
		return true;
	}

	/** Drops the queues and maps whose lifetime is over. */
	private void expire()
	{
		long now = System.currentTimeMillis();
		m_queues.values().removeIf(queue -> m_deadlines.getOrDefault(queue, Long.MAX_VALUE) <= now);
		m_maps.values().removeIf(map -> m_deadlines.getOrDefault(map, Long.MAX_VALUE) <= now);
		m_deadlines.values().removeIf(deadline -> deadline <= now);
	}

	public synchronized List<String> getQueueNames()
	{
		expire();
		return new ArrayList<String>(m_queues.keySet());
	}

	public synchronized List<String> getMapNames()
	{
		expire();
		return new ArrayList<String>(m_maps.keySet());
	}

	public synchronized List<Serializable> getQueueData(String name)
	{
		expire();
		return m_queues.containsKey(name) ? new ArrayList<Serializable>(m_queues.get(name)) : null;
	}

	public synchronized Map<String, Serializable> getMapData(String name)
	{
		expire();
		return m_maps.containsKey(name) ? new LinkedHashMap<String, Serializable>(m_maps.get(name)) : null;
	}

	public Result createQueue(String name)
	{
		return create(false, name, 0);
	}

	public void offerLast(String name, Serializable value)
	{
		offer(name, value, false);
	}

	public void offerFirst(String name, Serializable value)
	{
		offer(name, value, true);
	}

	public Result createMap(String name)
	{
		return create(true, name, 0);
	}

	public void putToMap(String name, String key, Serializable value)
	{
		put(name, key, value);
	}
}
