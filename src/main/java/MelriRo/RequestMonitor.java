package MelriRo;

/**
 * Monitor of the request that started an operation.
 */
interface RequestMonitor {
}
