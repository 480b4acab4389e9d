package MelriRo;

/**
 * Collects rows of INSERT or DELETE statements and runs them together.
 */
public interface BatchUpdater {

    void addBatch(Command command, SqlQuery query) throws Exception;

    void addBatch(Command command, SqlQuery query, ParameterList parameters) throws Exception;

    int[] executeBatch() throws Exception;

    /** 1 when the row's statement succeeded, 0 when it failed. */
    int getBatchResult(int row);

    Exception getBatchError(int row);

    int getBatchSize();

    void clearBatch() throws Exception;
}
