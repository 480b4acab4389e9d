package MelriRo;

/**
 * Told by a JobExecutor's workers what they do.
 */
public interface JobListener {

	void onThreadStarted(JobWorker worker);

	void onThreadStopping(JobWorker worker);

	void onQueueExhausted(JobWorker worker);

	void beforeExecute(JobWorker worker, Job job);

	void afterExecute(JobWorker worker, Job job);

	void onExecuteError(JobWorker worker, Job job, Exception ex);
}
