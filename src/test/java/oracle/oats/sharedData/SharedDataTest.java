/*
 * Exercises shared queues and maps through SharedDataFetcher, which sends request objects and
 * reads their responses, and through the SharedDataServiceBean found by JNDI. It also checks JMS
 * message counts from JMSAdmin. All tests share one fetcher connected in @BeforeClass, and each
 * test uses its own queue and map names.
 */
package oracle.oats.sharedData;

import static org.junit.Assert.*;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageProducer;
import javax.jms.Session;

import oracle.oats.core.OatsHome;
import oracle.oats.exception.OperationFailedException;
import oracle.oats.server.jms.JMSAdmin;
import oracle.oats.server.jndi.JndiLookup;

import org.junit.BeforeClass;
import org.junit.Test;

public class SharedDataTest
{
	private static SharedDataFetcher s_fetcher;

	@BeforeClass
	public static void connect() throws Exception
	{
		OatsHome.prepare();
		s_fetcher = new SharedDataFetcher();
		s_fetcher.setConnectionParameters("t3://localhost:7001", "oats", "superpw");
	}

	/**
	 * Gives each request a fresh random key, so no two requests share one.
	 */
	private static String key()
	{
		return UUID.randomUUID().toString();
	}

	/** Sends a query and waits for the service's answer. */
	private static Serializable ask(BasicReqDataMessage request) throws Exception
	{
		// Polls every 10 ms for up to 10 s. A query answer gives its data. Any other answer is
		// cast to BasicRespAddData and gives its Result, so a missing queue returns NOT_EXIST
		// instead of a value.
		s_fetcher.sendRequest(request);
		long deadline = System.currentTimeMillis() + 10000;
		for (BasicRespData response = null; System.currentTimeMillis() < deadline; Thread.sleep(10))
			if ((response = s_fetcher.receiveResponse(request)) != null)
				return response instanceof BasicRespQueryData ? ((BasicRespQueryData) response).getData()
						: ((BasicRespAddData) response).getResult();
		throw new AssertionError("no response to " + request);
	}

	private static Serializable queue(String name, BasicReqQueueData.QueueOperationType type) throws Exception
	{
		return ask(new BasicReqQueueData(key(), name, type, 1000));
	}

	private static Serializable map(String name, String key, BasicReqMapData.MapRequestType type) throws Exception
	{
		return ask(new BasicReqMapData(key(), name, key, type, 1000));
	}

	@Test
	public void queuesAndMapsKeepOrderAndKeys() throws Exception
	{
		s_fetcher.createQueue("q", 10, 5);
		s_fetcher.offerLast("q", "a", 1000);
		s_fetcher.offerLast("q", "b", 1000);
		// offerFirst puts z ahead of a and b, so the queue reads z, a, b.
		s_fetcher.offerFirst("q", "z", 1000);
		s_fetcher.createMap("m", 10, 5);
		s_fetcher.putToMap("m", "k1", "v1", 1000);
		s_fetcher.putToMap("m", "k2", 2, 1000);

		// Trace: peeking leaves z, taking the head removes it, and taking the tail removes b. That
		// leaves length 1, with a at the tail.
		assertEquals("z", queue("q", BasicReqQueueData.QueueOperationType.PEEK_HEAD));
		assertEquals("z", queue("q", BasicReqQueueData.QueueOperationType.TAKE_HEAD));
		assertEquals("b", queue("q", BasicReqQueueData.QueueOperationType.TAKE_TAIL));
		assertEquals(1, queue("q", BasicReqQueueData.QueueOperationType.GET_LENGTH));
		assertEquals("a", queue("q", BasicReqQueueData.QueueOperationType.PEEK_TAIL));
		// WAITING names the value a, which is in the queue, and the answer is that value.
		assertEquals("a", ask(new BasicReqQueueData(key(), "q", "a", BasicReqQueueData.QueueOperationType.WAITING, 1000)));
		// Keys come back in insertion order, k1 then k2. The stored 2 must come back as an Integer
		// to equal the boxed 2.
		assertEquals(List.of("k1", "k2"), map("m", null, BasicReqMapData.MapRequestType.GET_KEYS));
		assertEquals(2, map("m", "k2", BasicReqMapData.MapRequestType.GET_BY_KEY));
		// REMOVE_BY_KEY returns the removed v1, leaving only k2.
		assertEquals("v1", map("m", "k1", BasicReqMapData.MapRequestType.REMOVE_BY_KEY));
		assertEquals(List.of("k2"), map("m", null, BasicReqMapData.MapRequestType.GET_KEYS));

		BasicReqQueueData waiting = new BasicReqQueueData(key(), "q", BasicReqQueueData.QueueOperationType.TAKE_TAIL, 10000);
		s_fetcher.sendRequest(waiting);
		queue("q", BasicReqQueueData.QueueOperationType.TAKE_HEAD);
		s_fetcher.offerLast("q", "late", 1000);
		assertEquals("late", ask(waiting));
		assertNull(queue("q", BasicReqQueueData.QueueOperationType.TAKE_HEAD));

		// The bean sees the same data as the fetcher: what it offers to q is read back by a
		// fetcher query, and it lists the map m.
		SharedDataServiceBean bean = JndiLookup.lookupEJB(SharedDataServiceBean.JNDI_NAME,
				SharedDataServiceBean.SharedDataServiceBeanRemote.class);
		bean.offerLast("q", "from bean");
		assertEquals("from bean", queue("q", BasicReqQueueData.QueueOperationType.PEEK_HEAD));
		assertTrue(bean.getMapNames().contains("m"));

		try
		{
			// Offering to a queue that was never created throws SharedDataException, whose message
			// is the result name NOT_EXIST.
			s_fetcher.offerLast("nope", "x", 1000);
			fail();
		}
		catch (SharedDataException e)
		{
			assertEquals("NOT_EXIST", e.getMessage());
		}
	}

	@Test
	public void clearAndDestroyTakeEffect() throws Exception
	{
		s_fetcher.createQueue("cq", 10, 5);
		s_fetcher.offerLast("cq", "a", 1000);
		// clearQueue empties cq but keeps it, so its length reads 0. After destroyQueue the same
		// query is answered with the NOT_EXIST result, which ask returns in place of data.
		s_fetcher.clearQueue("cq");
		assertEquals(0, queue("cq", BasicReqQueueData.QueueOperationType.GET_LENGTH));
		s_fetcher.destroyQueue("cq");
		assertEquals(BasicRespAddData.Result.NOT_EXIST, queue("cq", BasicReqQueueData.QueueOperationType.GET_LENGTH));

		s_fetcher.createMap("cm", 10, 5);
		s_fetcher.putToMap("cm", "k", "v", 1000);
		s_fetcher.clearMap("cm");
		// Clearing leaves an empty key list. After destroyMap, a put fails just as it does for an
		// unknown queue.
		assertEquals(List.of(), map("cm", null, BasicReqMapData.MapRequestType.GET_KEYS));
		s_fetcher.destroyMap("cm");
		try
		{
			s_fetcher.putToMap("cm", "k", "v", 1000);
			fail();
		}
		catch (SharedDataException e)
		{
			assertEquals("NOT_EXIST", e.getMessage());
		}
	}

	@Test
	public void messageCountsFollowTheBroker() throws Exception
	{
		// Three messages are sent before the connection starts, which JMS allows for sending.
		// Receiving waits until start is called.
		ConnectionFactory factory = (ConnectionFactory) JndiLookup.lookup(RequestDataQueueWrapper.JMS_CONNECTION_FACTORY);
		Connection connection = factory.createConnection();
		try
		{
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(session.createQueue("counted"));
			for (int i = 0; i < 3; i++)
				producer.send(session.createTextMessage("m" + i));
			assertEquals(3, JMSAdmin.getQueueMessageCount("counted"));
			connection.start();
			assertNotNull(session.createConsumer(session.createQueue("counted")).receive(5000));
			// The count may lag behind the receive, so the loop polls every 20 ms for up to 5 s
			// before the final check.
			long deadline = System.currentTimeMillis() + 5000;
			while (JMSAdmin.getQueueMessageCount("counted") != 2 && System.currentTimeMillis() < deadline)
				Thread.sleep(20);
			assertEquals(2, JMSAdmin.getQueueMessageCount("counted"));

			session.createProducer(session.createTopic("news")).send(session.createTextMessage("t"));
			// A message published to topic news counts 0.
			assertEquals(0, JMSAdmin.getTopicMessageCount("news"));
			try
			{
				JMSAdmin.getTopicMessageCount("counted");
				fail();
			}
			catch (OperationFailedException e)
			{
				// a queue, no topic, has that name
			}
		}
		finally
		{
			// Closing the connection in finally also closes its sessions, producers and consumers.
			connection.close();
		}
	}
}
