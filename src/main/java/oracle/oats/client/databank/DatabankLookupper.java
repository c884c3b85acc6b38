/*
 * Caches one DatabankRecordCount per databank under a reference count, so callers that look up the
 * same unchanged file share one instance. lookup reuses the entry stored under the given key only
 * while the file's last-modified time still equals the cached one; otherwise it builds a new entry
 * and stores it under repository + "*" + filename. decrementRefCount queues entries whose count
 * reaches zero, and the next lookup that builds an entry first runs garbageCollect to drop those
 * still at zero. The map lock guards the counts and the cache, and the garbage list is only
 * touched while that lock is held.
 */
package oracle.oats.client.databank;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.oats.server.jndi.JndiLookup;
import oracle.oats.services.StorageManager.ILocationInfo;
import oracle.oats.services.StorageManager.IStorageManager;
import oracle.oats.services.StorageManager.StorageException;
import oracle.oats.services.StorageManager.StorageManager;

public class DatabankLookupper {
	
	/**
	 * Created on the first getInstance call; that method is synchronized, so only one instance is
	 * made.
	 */
	private static DatabankLookupper g_instance;
	/**
	 * Set by setStorageManager or filled lazily from JNDI by getStorageManager, then shared by
	 * every caller.
	 */
	private static IStorageManager g_defaultStorageManager = null;
	
	/**
	 * Keys are repository + "*" + filename, e.g. "R*a.csv"; a null repository gives "null*a.csv".
	 */
	private Map<String, DatabankReferer> m_files = new HashMap<String, DatabankReferer>();
	/**
	 * Record counts whose reference count reached zero, waiting for the next garbageCollect.
	 */
	private List<DatabankRecordCount> m_garbage = new ArrayList<DatabankRecordCount>();

	private DatabankLookupper() {
	}
	
	public static synchronized DatabankLookupper getInstance() {
		if(g_instance == null) {
			g_instance = new DatabankLookupper();
		}
		return g_instance;
	}
	
	public DatabankRecordCount lookup(String repository, String filename, String key, boolean useAbsolutePath) 
		    throws IOException {
		synchronized (m_files) {
			DatabankRecordCount contents;
			// The key must be one stored earlier, such as a record count's own key; a null or
			// unknown key skips reuse and always builds a new entry.
			DatabankReferer referer = (key == null) ? null : m_files.get(key);
			if(!useAbsolutePath){
				if(referer != null) {
					contents = referer.getDatabankRecordCount();
					//Scenario : Someone tries to create a databank with the same name in the same
					//           repository while the databank record counter
					//           is still alive after the last caller has disconnected.
					ILocationInfo file = null;
					try {
						// Existence and modification time come from the storage manager for the
						// repository; a storage error becomes an IOException with the same
						// message.
						file = getStorageManager().exists(repository, filename);
					} catch (StorageException e) {
						throw new IOException(e.getMessage());
					}
					if(file != null) {
						if(file.lastModified() == contents.lastModified()) {
							referer.incrementRefCount();
							return contents;
						}
					}
					else {
						// A cached entry whose file no longer exists in storage fails here instead
						// of being rebuilt.
						throw new IOException("Cannot find the databank file (repos="+ 
							repository + ", file=" + filename + ").");
					}
				}
				// GC before generating a new databank
				garbageCollect();
				// A changed file also falls through to here; the new entry replaces the old one
				// under the same key, and decrementRefCount no longer finds the old one.
				String fileKey = repository + "*" + filename;
				referer = new DatabankReferer(new DatabankRecordCount(repository, filename, fileKey));
				referer.incrementRefCount();
				
				m_files.put(fileKey, referer);
				
				return referer.getDatabankRecordCount();
			}else{
				if(referer != null) {
					try {
						// This branch checks a local file path instead of asking the storage
						// manager.
						File file = new File(filename);
						if(filename != null && filename.trim().length() != 0){
							if(!file.exists())
								throw new IOException("dataBank file not exist with the file name:" + filename);
							if(file.lastModified() == referer.getDatabankRecordCount().lastModified()) {
								referer.incrementRefCount();
								return referer.getDatabankRecordCount();
							}
						}
						else{
							throw new IOException("could not get content from an empty file name!");
						}
					} catch (IOException e) {
						throw new IOException(e.getMessage());
					}
				}
				// GC before generating a new databank
				garbageCollect();
				String fileKey = repository + "*" + filename;
				// This constructor takes no repository, though the key still includes it.
				referer = new DatabankReferer(new DatabankRecordCount(filename, fileKey));
				referer.incrementRefCount();
				
				m_files.put(fileKey, referer);
				
				return referer.getDatabankRecordCount();
			}
		}
	}
	
	private void garbageCollect() {
		synchronized (m_garbage) {
			Iterator<DatabankRecordCount> iter = m_garbage.iterator();
			while(iter.hasNext()) {
				DatabankRecordCount contents = iter.next();
				// Only the released entry itself goes; one looked up again since, or a newer one
				// under its key, stays.
				DatabankReferer referer = m_files.get(contents.getKey());
				if (referer != null && referer.getDatabankRecordCount() == contents && referer.getRefCount() == 0)
					m_files.remove(contents.getKey());
			}
			// Entries kept because they were looked up again leave the list; they return when
			// their count drops to zero again.
			m_garbage.clear();
		}
	}
	
	/**
	 * Only the record count currently stored under its own key is counted down; a replaced or
	 * unknown one is ignored.
	 */
	public void decrementRefCount(DatabankRecordCount contents) {
		synchronized (m_files) {
			DatabankReferer referer = m_files.get(contents.getKey());
			if(referer != null && referer.getDatabankRecordCount() == contents) {
				referer.decrementRefCount();
				// At zero the entry stays cached, and lookup can still return it until the next
				// garbage collection removes its key, if it is still at zero then.
				if(referer.getRefCount() == 0) {
					m_garbage.add(contents);
				}
			}
		}
	}
	
	public static void setStorageManager(IStorageManager storage) {
		g_defaultStorageManager = storage;
	}
	

	/**
	 * The JNDI lookup runs while the static is null; a null result leaves it null, so the next
	 * call tries again.
	 */
	public static IStorageManager getStorageManager() 
		throws IOException {
		
		if (g_defaultStorageManager == null) {
			g_defaultStorageManager = JndiLookup.lookupEJB(StorageManager.JNDI_NAME, StorageManager.StorageManagerRemote.class);
		}
		if (g_defaultStorageManager != null)
			return g_defaultStorageManager;
		else
			throw new IOException("Cannot access the Storage Manager.");
	}

	
	
	/**
	 * Pairs a record count with how many lookups hold it; it has no locking of its own and callers
	 * change it only under the map lock. The count starts at 0 and lookup raises it to 1 for a new
	 * entry.
	 */
	class DatabankReferer {
		private int m_refCount;
		private DatabankRecordCount m_databankRecordCount;
		
		public DatabankReferer(DatabankRecordCount dbRcdCount) {
			m_databankRecordCount = dbRcdCount;
		}
		
		public void incrementRefCount() {
			m_refCount++;
		}
		
		public void decrementRefCount() {
			m_refCount--;
		}
		
		public int getRefCount() {
			return m_refCount;
		}

		public DatabankRecordCount getDatabankRecordCount() {
			return m_databankRecordCount;
		}
	}
}
