package MelriRo;

/**
 * Receives the bytes a socket reads.
 */
public interface DataReceiver {

	/** @return false to stop receiving */
	boolean onData(byte[] data) throws Exception;
}
