/*
 * A daemon thread that pulls jobs from its JobExecutor until take returns null. It renames itself
 * after each job and reports each step to the listener.
 */
package MelriRo;

/**
 * A daemon thread running queued jobs until the queue is empty.
 */
public class JobWorker extends Thread {

	private JobExecutor executor;
	private JobListener listener;

	public JobWorker(JobExecutor executor, JobListener listener) {
		this.executor = executor;
		this.listener = listener;
		setDaemon(true);
	}

	@Override
	public void run() {
		listener.onThreadStarted(this);
		Job job;
		while ((job = executor.take()) != null) {
			setName(job.getName());
			listener.beforeExecute(this, job);
			try {
				job.execute(this);
			} catch (Exception ex) {
				// A failing job is reported and the loop goes on; afterExecute still runs for it.
				listener.onExecuteError(this, job, ex);
			}
			listener.afterExecute(this, job);
		}
		listener.onQueueExhausted(this);
		listener.onThreadStopping(this);
	}
}
