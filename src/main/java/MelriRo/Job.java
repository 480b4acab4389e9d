package MelriRo;

/**
 * A unit of work run by a JobExecutor's worker thread.
 */
public interface Job {

	String getName();

	void execute(JobWorker worker) throws Exception;
}
