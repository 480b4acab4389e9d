package MelriRo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs submitted jobs on at most maxThreads worker threads; a worker ends when the queue is empty.
 */
public class JobExecutor {

	private JobListener listener;
	private int maxThreads;
	private LinkedList<Job> queue = new LinkedList<Job>();
	private List<JobWorker> workers = new ArrayList<JobWorker>();

	public JobExecutor(JobListener listener, int maxThreads) {
		this.listener = listener;
		this.maxThreads = Math.max(1, maxThreads);
	}

	public synchronized void submit(Job job) {
		queue.addLast(job);
		cleanup();
		if (workers.size() < maxThreads) {
			JobWorker worker = new JobWorker(this, listener);
			workers.add(worker);
			worker.start();
		}
	}

	/** The next job, or null (and the caller stops) when none is queued. */
	synchronized Job take() {
		if (queue.isEmpty()) {
			workers.remove(Thread.currentThread());
			return null;
		}
		return queue.removeFirst();
	}

	/** Forgets workers that have ended. */
	public synchronized void cleanup() {
		workers.removeIf(worker -> !worker.isAlive());
	}
}
