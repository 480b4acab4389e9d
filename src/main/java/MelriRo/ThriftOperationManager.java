package MelriRo;

import org.apache.hive.service.rpc.thrift.TCloseOperationReq;
import org.apache.hive.service.rpc.thrift.TColumn;
import org.apache.hive.service.rpc.thrift.TFetchOrientation;
import org.apache.hive.service.rpc.thrift.TFetchResultsReq;
import org.apache.hive.service.rpc.thrift.TFetchResultsResp;
import org.apache.hive.service.rpc.thrift.TOperationHandle;
import org.apache.hive.service.rpc.thrift.TRowSet;
import org.apache.hive.service.rpc.thrift.TStatusCode;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Operation manager processes incoming jobs sent to Thrift-cluster
 */
public class ThriftOperationManager implements JobListener {
	
	private int fetchSize;
	private int maxBuffered;
	private ProviderLogger logger;
	private boolean testMode;
	private MetadataContext config;
	private JobExecutor executor;
	private HiveConnection thriftClient;
	/**
	 * Maps each operation handle to its background fetcher. Lookups depend on TOperationHandle
	 * equality.
	 */
	private Hashtable<TOperationHandle, RowSetFetcher> operations;
	
	class RowSetFetcher implements Job {
		
		private int fetchSize;
		private int bufferSize;
		private boolean cancelled;
		private boolean exhausted;
		private Exception error;
		private TOperationHandle operationHandle;
		private HiveConnection client;
		private LinkedList<TRowSet> pendingRowSets;
		private Object lock = new Object();
		
		public RowSetFetcher(int fetchSize, int bufferSize, TOperationHandle operationHandle, HiveConnection client) {
			this.fetchSize = fetchSize;
			this.bufferSize = bufferSize;
			this.operationHandle = operationHandle;
			this.client = client;
			this.pendingRowSets = new LinkedList();
		}
		
		/**
		 * Pending row sets are handed out before an error is thrown or the end is reported, so
		 * rows fetched before a failure still arrive. Returns null at the end.
		 */
		public TRowSet takeRowSet() throws Exception {
			TRowSet rowSet = null;
			while (true) {
				synchronized(lock) {
					if (!pendingRowSets.isEmpty()) {
						rowSet = pendingRowSets.removeFirst();
					} else if (error != null) {
						throw error;
					} else if (exhausted) {
						break;
					} else {
						/* No row set pending yet. Need to wait until the fetch job delivers one */
						DriverUtil.waitFor(lock, 20);
						// The loop re-checks the queue, error and end state after each wait.
						continue;
					}
				}
				break;
			}
			return rowSet;
		}
		
		public TOperationHandle getOperationHandle() {
			return operationHandle;
		}
		
		public void cancel() {
			// The flag is set before the remote close; the fetch loop sees it at its next check.
			cancelled = true;
			closeRemote(operationHandle);
		}
		
		/**
		 * @see Job 
		 */
		@Override
		public String getName() {
			return DriverUtil.format("Job-{0}", new String[] { operationHandle.toString() });
		}
		
		/**
		 * @see Job
		 */
		@Override
		public void execute(JobWorker worker) throws Exception {
			try {
				while (true) {
					synchronized(lock) {
						// The producer stops on cancel and pauses once bufferSize row sets are
						// pending. The fetch below runs while holding the lock, so takeRowSet
						// waits during the remote call.
						if (cancelled) {
							break;
						} else if (pendingRowSets.size() >= bufferSize) {
							/* Too many row sets pending, waiting until one of them is fetched */
							DriverUtil.waitFor(lock, 20);
							continue;
						}
						/* Get a new row set from the operation handle */
						final TRowSet rowSet = fetchNextRowSet();
						// A missing or zero-row result is the end of data.
						if (rowSet == null) {
							exhausted = true;
							break;
						} else {
							pendingRowSets.addLast(rowSet);
						}
					}
				}
			} catch (Exception ex) {
				// The error is recorded before the finally block marks the end. takeRowSet checks
				// the error first, so a failure is not mistaken for a normal end.
				error = ex;
				throw ex;
			} finally {
				// Every exit, including cancel, marks the fetcher exhausted, so takeRowSet stops
				// waiting.
				exhausted = true;
			}
		}
		
		/**
		 * Closes the remote operation.
		 */
		private void closeRemote(TOperationHandle handle) {
			if ((handle != null) && (client != null)) {
				// Client calls are serialized on the client lock, which is shared with
				// fetchNextRowSet. A failed close is only logged, so cancel does not throw from
				// here.
				synchronized(client.getLock()) {							
					try {
						client.getClient().CloseOperation(new TCloseOperationReq(handle));
					} catch (Exception ex) {
						log(3, "Thrift",
								DriverUtil.format("Close operation {0} failed. Exception: {1}.", 
										new String[] { handle.toString(), DriverUtil.getErrorMessage(ex) })
								);						
					}
				}
			}			
		}
		
		/**
		 * Fetches a new row set from the underlying query
		 */
		private TRowSet fetchNextRowSet() throws Exception {
			TRowSet res = null;
			final Object obj = client.getLock();
			final TFetchResultsReq query = new TFetchResultsReq(operationHandle, 
					TFetchOrientation.FETCH_NEXT, fetchSize);
			TFetchResultsResp fetchResult;
			synchronized(obj) {
				fetchResult = client.getClient().FetchResults(query);
			}
			// Only ERROR_STATUS is treated as failure; other status codes go on to read results.
			if (fetchResult.getStatus().getStatusCode() == TStatusCode.ERROR_STATUS) {
				throw new ProviderException("HiveDataContext", fetchResult.getStatus().getErrorMessage());
			}
			res = fetchResult.getResults();
			/* If the current row set doesn't contain any rows, nullify it */
			if ((res != null) && (countRows(res) == 0)) {
				res = null;
			}
			return res;
		}
	}
		
	/**
	 * Constructor
	 * @param fetchSize Number of rows in a portion.
	 * @param maxBuffered Max pending row sets per operation.
	 * @param config Connection configuration.
	 * @param client Hive client connection.
	 */
	public ThriftOperationManager(int fetchSize, int maxBuffered, MetadataContext config, HiveConnection client) throws ConfigException {
		this.thriftClient = client;
		this.config = config;
		this.logger = config.getLogger();
		this.fetchSize = fetchSize;
		this.maxBuffered = maxBuffered;
		this.operations = new Hashtable();
		// Defaults to one worker thread.
		int maxThreads = DriverUtil.parseInt(config.getProperty("MaxThreads"), 1);
		// Either test-file property forces one thread and one buffered row set. In test mode,
		// closeOperation neither cancels nor removes the operation.
		if (!DriverUtil.isEmpty(config.getProperty("HTTPTestFile"))
			|| !DriverUtil.isEmpty(config.getProperty("GenerateHTTPTestFile"))) {
			maxThreads = 1;
			this.maxBuffered = 1;
			testMode = true;
		}
		this.executor = new JobExecutor(this, maxThreads);
	}
		
	/**
	 * Submits a new operation to the given handle.
	 * @param handle Operation handle to submit.
	 */
	public void submit(TOperationHandle handle) {
		// The job is submitted before the handle is mapped. Until the put, nextRowSet returns
		// null, which callers see the same as the end of data.
		final RowSetFetcher fetcher = new RowSetFetcher(fetchSize, maxBuffered, handle, thriftClient);
		executor.submit(fetcher);
		operations.put(handle, fetcher);
	}
	
	/**
	 * Requests retrieve of new portion of rows for the given operation.
	 * @param handle Operation handle to retrieve data for.
	 * @return Row set from the requested operation.
	 */
	public TRowSet nextRowSet(TOperationHandle handle) throws Exception {
		if (!operations.containsKey(handle)) {
			return null;
		} else {
			return operations.get(handle).takeRowSet();
		}
	}
	
	/**
	 * Closes the given operation (if it's still active)
	 * @param handle Operation to close
	 */
	public void closeOperation(TOperationHandle handle) {
		if (operations.containsKey(handle)) {
			if (!testMode) {
				operations.get(handle).cancel();
				operations.remove(handle);
			}
		}
		if (executor != null) {
			// Cleanup runs on every close, even for handles that are not registered.
			executor.cleanup();
		}
	}
	
	/**
	 * @see JobListener
	 */
	@Override
	public void onThreadStarted(JobWorker worker) {
		
	}
	
	/**
	 * @see JobListener
	 */
	@Override
	public void onThreadStopping(JobWorker worker) {
		
	}
	
	/**
	 * @see JobListener
	 */
	@Override
	public void onQueueExhausted(JobWorker worker) {
		
	}
	
	/**
	 * @see JobListener
	 */
	@Override
	public void beforeExecute(JobWorker worker, Job job) {
		
	}
	
	/**
	 * @see JobListener
	 */
	@Override
	public void afterExecute(JobWorker worker, Job job) {
		
	}
	
	/**
	 * @see JobListener
	 */
	@Override
	public void onExecuteError(JobWorker worker, Job job, Exception ex) {
		final TOperationHandle handle = ((RowSetFetcher)job).getOperationHandle();
		log(3, "Thrift",
				DriverUtil.format("Executing operation {0} failed. Exception: {1}.", 
						new String[] { handle.toString(), DriverUtil.getErrorMessage(ex) })
				);				
	}
	
	/**
	 * Logs a message
	 * @param level Message level.
	 * @param object Message source.
	 * @param msg Message.
	 */
	private void log(int level, String object, String msg) {
		if (logger != null) {
			logger.log(level, LogSource.GENERAL.named(object), msg);
		}
	}
	
	/**
	 * Counts number of rows in the rowSet
	 * @param rowSet Row set to get number of rows for.
	 * @return Number of rows in the given row set.
	 */
	private int countRows(TRowSet rowSet) {
		// The count comes from the value list of the first column, in column-based form. Without
		// columns, the row-based list is used. An unrecognized column type counts as zero rows.
		if (rowSet.getColumnsSize() > 0) {
			final TColumn col = rowSet.getColumns().get(0);
			if (col.isSetStringVal()) {
				return col.getStringVal().getValuesSize();
			} else if (col.isSetBinaryVal()) {
				return col.getBinaryVal().getValuesSize();
			} else if (col.isSetBoolVal()) {
				return col.getBoolVal().getValuesSize();
			} else if (col.isSetByteVal()) {
				return col.getByteVal().getValuesSize();
			} else if (col.isSetDoubleVal()) {
				return col.getDoubleVal().getValuesSize();
			} else if (col.isSetI16Val()) {
				return col.getI16Val().getValuesSize();
			} else if (col.isSetI32Val()) {
				return col.getI32Val().getValuesSize();
			} else if (col.isSetI64Val()) {
				return col.getI64Val().getValuesSize();
			} else {
				return 0;
			}		
		} else {
			return rowSet.getRows().size();
		}
	}	
}
