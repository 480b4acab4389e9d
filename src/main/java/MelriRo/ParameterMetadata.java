package MelriRo;

/**
 * What a provider knows of a command's parameters; Hive describes none.
 */
public class ParameterMetadata {
}
