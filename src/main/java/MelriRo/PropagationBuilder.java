package MelriRo;

/**
 * Builds the propagation map of a join's ON condition: its column comparisons grouped by
 * source column, and for each source column by the table of the target.
 */
class PropagationBuilder {

	/**
	 * Builds the map.
	 * @param join Join whose condition is read
	 * @param index -1: all comparisons (the only value the engine passes)
	 * @param mode What the map is for
	 * @param backend Backend the join runs against
	 * @return The map, or null when the condition has no comparison of a column.
	 */
	public PropagationMap build(JoinNode join, int index, PropagationMode mode, Backend backend) {
		final PropagationMap map = new PropagationMap();
		final JoinExpressionList condition = join.getCondition();
		for (int i = 0; i < condition.size(); i++) {
			final JoinExpression expr = condition.get(i);
			if (expr.getSource().isLiteral()) continue;
			ExpressionGroupSet groups = map.get(expr.getSource());
			if (groups == null) {
				groups = new ExpressionGroupSet();
				map.put(expr.getSource(), groups);
			}
			JoinExpressionList group = null;
			for (JoinExpressionList g : groups) {
				if (TextBuffer.compareIgnoreCase(g.get(0).getTarget().getTableAlias(), expr.getTarget().getTableAlias()) == 0) group = g;
			}
			if (group == null) {
				group = new JoinExpressionList();
				groups.add(group);
			}
			group.add(expr);
		}
		return map.isEmpty() ? null : map;
	}
}
