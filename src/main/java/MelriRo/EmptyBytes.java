package MelriRo;

/**
 * A shared empty byte array.
 */
class EmptyBytes
{
    /**
     * A zero-length array has no elements to change, so one instance can be shared by all callers.
     */
    public static final byte[] EMPTY = new byte[] { };
}
