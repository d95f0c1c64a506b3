/*
 * Keeps a disk cache of thumbnails and fills it from one background worker. refresh resolves the
 * session services once, then either starts a ThumbComputer worker or rescans. A scan runs a
 * thumbnail query and files each result's entry either in the priority queue, when its key already
 * exists, or in the ordered bulk map. The worker takes priority entries first, then bulk, then
 * recycles retries, calls generate and refiles each entry by its outcome. resolvePath returns an
 * existing thumbnail's path and otherwise promotes the key, and every queue and map is guarded by
 * the lock on bulkEntries.
 */
package app.thumb.cache;

import app.core.AppEnvironment;
import app.core.Session;
import app.core.ServiceKeys;
import app.resources.ResourceProvider;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.server.item.layer.ItemLookup;
import app.core.tour.model.PoiDetails;
import app.core.server.item.query.ItemQuery;
import app.tour.query.QueryKeys;
import app.core.server.item.result.ResultSet;
import app.tour.result.ResultIterator;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.StringTokenizer;

/**
 * Base implementation of the thumbnail cache.
 * <p>컨텐츠의 썸네일 캐시
 *
 */
public abstract class ThumbnailCache implements ThumbnailLookup  {
	protected Session session;
	protected TourContext searcher;
	protected ItemLookup query;
	protected ResourceProvider provider;
	protected ThumbComputer computer;
	
	/**
	 * basePath is set only when configure gets a non-null directory, and cachePath is set on the
	 * first refresh.
	 */
	protected String basePath, cachePath;
	protected long startVersion;
	/**
	 * These hold -1 until configure runs.
	 */
	protected int thumbWidth = -1, thumbHeight = -1;
	/**
	 * Ordered through CacheEntry.compareTo, with the smallest useCount first. PriorityQueue is not
	 * thread-safe, so each access holds the bulkEntries lock.
	 */
	private final PriorityQueue<CacheEntry> priorityQueue = new PriorityQueue<CacheEntry>();
	/**
	 * Mirrors priorityQueue by key so that promote and the worker can find an entry without
	 * searching the queue.
	 */
	private final Map<String, CacheEntry> priorityEntries = Collections.synchronizedMap(new HashMap<String, CacheEntry>());	// from priorityQueue, use at priority scan
	/**
	 * The LinkedHashMap keeps insertion order, so the worker takes the oldest entry and can send
	 * an entry to the back by removing it and putting it again.
	 */
	private final Map<String, CacheEntry> bulkEntries = Collections.synchronizedMap(new LinkedHashMap<String, CacheEntry>());	// use at bulk scan
	/**
	 * Emptied back into bulkEntries only once the priority queue and the bulk map are both empty.
	 */
	private final Map<String, CacheEntry> retryEntries = Collections.synchronizedMap(new HashMap<String, CacheEntry>());		// failed entries waiting for retry
	
	protected abstract int getThumbWidth();
	
	protected abstract int getThumbHeight();
	
	public abstract long getVersion();
	
	protected abstract void onWorkerStop();
	
	protected abstract void onScanStart(int numCandidate);
	
	protected abstract void onScanFinish(int numCandidate, long saveStartVersion);
	
	protected abstract void onEntryStart(String key, long started);

	protected enum Priority {
		PRIORITY, BULK, FAILED;
	}

	/**
	 * Pause in milliseconds after each generated entry, which gives other threads time to run.
	 */
	protected int getSleepMillis() {
		return 5;
	}

	public String getBasePath() {
		return basePath;
	}
	
	protected abstract CacheEntry entryFor(PoiDetails poi);
	
	protected abstract void collectExisting(HashSet<String> collector);
	
	public void initialize(Session session, File baseDirectory) {
		configure( session, baseDirectory, getThumbWidth(), getThumbHeight());
	}
	
	public void configure(Session session, File baseDirectory, int width, int height) {
		this.thumbWidth = width;
		this.thumbHeight = height;
		this.session = session;
		if (baseDirectory != null) {
			// For example, a base directory /data with a 120x90 size gives /data/thumbs120x90.
			this.basePath = baseDirectory.getAbsolutePath() + File.separator + "thumbs"+thumbWidth+"x"+thumbHeight;
		
			File baseDir = new File(basePath);
			if (!baseDir.exists()) {
				baseDir.mkdirs();	// create
			}

			// create languages dirs
			String languages = this.session.getParameter( "languages");
			// Each comma-separated language gets its own subdirectory. For example, "en,ko"
			// creates thumbs120x90/en and thumbs120x90/ko.
			StringTokenizer st = new StringTokenizer(languages, ",");
			while (st.hasMoreTokens()) {
				String dirpath = basePath+File.separator+st.nextToken();
				File dir = new File (dirpath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
		}
	}
	
	@Override
	public void refresh() {

		// The services are looked up only on the first refresh, when searcher is still null.
		if (searcher == null) {	
			searcher = session.getTourContext();
			query = searcher.getLayers();
			provider = (ResourceProvider)session.get( ServiceKeys.RESOURCES);
			cachePath = ((AppEnvironment)session.get( ServiceKeys.ENVIRONMENT)).getStoragePath() + File.separator + "NC";
		}
		
		// At most one worker runs at a time. It clears computer when it ends, so a later refresh
		// starts a new one, while a refresh during its run rescans on the caller's thread.
		if (computer == null) {
			computer = new ThumbComputer();
			new Session.Worker(computer, "ThumbComputer").start();
		}
		else {
			computer.computeThumbs();
		}
	}
	
	/**
	 * Describes one thumbnail to build. generate reports its outcome by setting done or raising
	 * failCount, and the worker refiles the entry from those two fields.
	 */
	protected static abstract class CacheEntry implements Comparable<CacheEntry> {
		protected String key;
		protected File file;
		protected String relativePath;
		protected boolean done = false;
		protected int failCount = 0;
		/**
		 * Starts at 1 and is raised when a scan finds the key already present or when promote hits
		 * a queued entry.
		 */
		private int useCount;
		
		protected CacheEntry( String key, File file, String relativePath) {
			this.key = key;
			this.file = file;
			this.relativePath = relativePath;
			this.useCount = 1;
		}
		protected abstract void generate();
		@Override
		public int compareTo(CacheEntry other) {
			// The subtraction puts a lower useCount first, so poll returns the least-used entry.
			return useCount - other.useCount;
		}
	}
	
	/**
	 * Static setter the worker uses to clear the outer cache's reference when it exits.
	 */
	private static ThumbComputer setComputer(ThumbnailCache tc, ThumbComputer computer) {
		tc.computer = computer;
		return computer;
	}
	
	protected class ThumbComputer implements Session.Task {

		private boolean stopped = false;

		public void computeThumbs() {
			synchronized (bulkEntries) {

				// The version is captured before the query runs and is handed to onScanFinish.
				startVersion = getVersion();

				//쿼리 새로 실행
				final ItemQuery thumbQuery = query.createQuery();
				thumbQuery.params().put(QueryKeys.THUMBNAIL, true);
				ResultSet result;
				try {
					result = searcher.query( thumbQuery);
				} catch (TourException e) {
					e.printStackTrace();
					return;
				}
				// 쿼리 시작
				onScanStart(result.size());

				HashSet<String> existing = new HashSet<String>();
				// Keys already present are collected up front, so each result needs only one set
				// lookup.
				collectExisting(existing);

				ResultIterator iter = result.iterator();
				while (!stopped && iter.hasNext()) {
					PoiDetails poi = iter.next();

					CacheEntry entry = entryFor(poi);
					 if (entry != null) {
						 // Known keys go to the priority queue with a useCount of 2, and new keys
						 // go to the end of the bulk map.
						 if (existing.contains(entry.key)) {
							 priorityEntries.put(entry.key, entry);
							 entry.useCount += 1;
							 priorityQueue.offer(entry);
						 }
						 else {
							 bulkEntries.put(entry.key,  entry);
						 }
					 }
					try {
						// A zero-length sleep lets other threads run during a long scan.
						Thread.sleep(0);
					}
					catch (InterruptedException e) {
					}
				}
				
				onScanFinish(result.size(), startVersion);
			}
		}

		@Override
		public void run() {

			computeThumbs();

			boolean done = false;
			// Work is picked under the lock but generated outside it, so promote is not blocked
			// while an image is decoded. The loop ends when all three collections are empty.
			while (!stopped && !done) {
				CacheEntry entry = null;
				Priority priority = null;
				synchronized (bulkEntries) {
					if (!priorityQueue.isEmpty()) {
						entry = priorityQueue.poll();
						priority = Priority.PRIORITY;
					}
					else if (bulkEntries.size() != 0) {
						String key = bulkEntries.keySet().iterator().next();
						entry = bulkEntries.get(key);
						priority = Priority.BULK;
					}
					else if (retryEntries.size() != 0) {
						// Retries get another pass only after all fresh work is gone. failCount
						// carries over because the same entry objects are reused.
						bulkEntries.putAll(retryEntries);
						retryEntries.clear();
						String key = bulkEntries.keySet().iterator().next();
						entry = bulkEntries.get(key);
						priority = Priority.BULK;
					}
					else {
						done = true;
					}
				}
				if (entry != null) {
					long started = System.currentTimeMillis();
					entry.generate();
					// Called after generate returns, with the time taken just before it.
					onEntryStart(entry.key,  started);
					synchronized (bulkEntries) {
						// done is checked first, so a written entry is removed even if its fail
						// counter also rose.
						if (entry.done) {
							if (priority == Priority.PRIORITY) {
								priorityEntries.remove(entry.key);			
							}
							else {
								bulkEntries.remove(entry.key);				
							}
						}
						else if (entry.failCount != 0) {
							// entries that failed five times are dropped
							if (priority == Priority.PRIORITY) {
								CacheEntry removed = priorityEntries.remove(entry.key);	
								removed.useCount = 1;
								// useCount goes back to 1, and the entry is dropped once failCount
								// reaches exactly 5. With one increment per attempt, that is on
								// the fifth failure.
								if (entry.failCount != 5) {
									retryEntries.put(entry.key,  removed);
								}
							}
							else {
								bulkEntries.remove(entry.key);				
								entry.useCount = 1;
								if (entry.failCount != 5) {
									retryEntries.put(entry.key,  entry);
								}
							}
						}
						else if (priority == Priority.PRIORITY) {
							// For an entry that is neither done nor failed, a priority entry goes
							// back into the queue and a bulk entry moves to the back of the map.
							priorityQueue.offer(entry);
						}
						else if (priority == Priority.BULK) {
							bulkEntries.remove(entry.key);
							bulkEntries.put(entry.key,  entry);
						}
					}
					try {
						Thread.sleep(getSleepMillis());
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			onWorkerStop();
			// Clearing the reference lets the next refresh start a new worker.
			setComputer(ThumbnailCache.this, null);
		}
	}

	@Override
	public String resolvePath(String fileName, String pathPrefix, String fallback) {

		String allPath = getBasePath()+fileName;
		File thumbFile = new File(allPath);
		if (thumbFile.exists()) {
			// pathPrefix, basePath and fileName are joined with no separators added.
			return pathPrefix + getBasePath()+fileName;
		}
		else {
			// A missing file promotes fallback, not fileName, so fallback has to be the entry key.
			promote( fallback);
			return null;
		}

	}

	/**
	 * Moves the entry with the given key into the priority queue.
	 * @param fileKey	key of the entry
	 */
	protected void promote(String fileKey) {
		synchronized (bulkEntries) {
			// A PriorityQueue does not reorder an element whose useCount changes, so the entry is
			// taken out, bumped and offered again.
			CacheEntry entry = priorityEntries.remove(fileKey);
			if (entry != null) {
				priorityQueue.remove(entry);
				entry.useCount += 1;
				priorityEntries.put(fileKey, entry);
				priorityQueue.offer(entry);
				return;
			}
			entry = bulkEntries.remove(fileKey);
			if (entry != null) {
				// Entries moved from bulk or retry keep their current useCount, and a key found in
				// none of the three collections is ignored.
				priorityEntries.put(fileKey, entry);
				priorityQueue.offer(entry);
				return;
			}
			entry = retryEntries.remove(fileKey);
			if (entry != null) {
				priorityEntries.put(fileKey, entry);
				priorityQueue.offer(entry);
				return;
			}
		}
	}

}
