package MelriRo;

/**
 * A broken internal rule of the loss recovery.
 */
class AssertionFailure extends RuntimeException {

    public AssertionFailure(String message)
    {
        super(message);
    }
}
