package MelriRo;

/**
 * What a propagation map is built for.
 */
enum PropagationMode {
	/** Values of columns compared to other columns or literals */
	ValuePropagation
}
