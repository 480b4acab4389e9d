/*
 * Works out which columns are tied together by equality join conditions, so that criteria can be
 * propagated between them. The constructor runs propagateCriteria, which threads one CriteriaMap
 * through propagate for each join in list order. propagate handles nested joins first, asks the
 * PropagationBuilder for a value-propagation map and links each source column to its non-literal
 * equality targets. The consolidated map is kept for getPropagation, or null when nothing was
 * linked or the optimizer option turns propagation off.
 */
package MelriRo;

class PropagationList extends java.util.ArrayList<PropagationMap> {

    private CriteriaMap propagation;

    public PropagationList(java.util.List<JoinNode> joins, PropagationBuilder builder, Backend backend) throws Exception {
        propagateCriteria(joins, builder, backend);
    }

    private CriteriaMap propagate(JoinNode join, PropagationBuilder builder, Backend backend, CriteriaMap baseExpressions) throws Exception {
        // The nested join is handled first so its links are already in the map; processing then
        // continues with the join of the nested join's container instead of the node that was
        // passed in.
        if (join.hasNestedJoin()) {
            JoinNode nestedJoin = join.getNestedJoin();
            baseExpressions = propagate(nestedJoin, builder, backend, baseExpressions);
            join = nestedJoin.getContainer().getJoin();
        }

        PropagationMap propagate = builder.build(join, -1, PropagationMode.ValuePropagation, backend);

        // A null map means this join contributes nothing, so the map built so far, possibly still
        // null, is returned unchanged.
        if (propagate == null) {
            return baseExpressions;
        }

        for (ColumnRef sourceCol : propagate.keySet()) {
            // The map is created lazily, so it stays null until some join yields at least one
            // source column.
            if (baseExpressions == null) {
                baseExpressions = new CriteriaMap();
            }
            baseExpressions.link(sourceCol, sourceCol);

            ExpressionGroupSet targetExpressions = propagate.get(sourceCol);

            for (java.util.Iterator i = targetExpressions.iterator(); i.hasNext();) {
                for (JoinExpression join_expr : (JoinExpressionList) i.next()) {
                    ColumnRef targetExpr = join_expr.getTarget();

                    if (targetExpr.isLiteral()) {
                        continue;
                    }

                    // Only equality joins between different columns are linked.
                    if (join_expr.getOperator().equals(Operator.EQUAL)) {
                        if (sourceCol.compare(targetExpr) != 0) {
                            baseExpressions.link(targetExpr, sourceCol);
                        }
                    }
                }
            }
        }

        return baseExpressions;
    }

    private void propagateCriteria(java.util.List<JoinNode> joins, PropagationBuilder builder, Backend backend) throws Exception {
        if (OptimizerOptions.disableCriteriaPropagation) {
            return;
        }

        CriteriaMap expressions = null;

        for (JoinNode join : joins) {
            expressions = propagate(join, builder, backend, expressions);
        }
        if (expressions != null) {
            expressions.consolidate();
            if (OptimizerOptions.debug) {
                if (expressions.size() > 0) {
                    System.out.println("ON criteria propagation (equal source columns) -->>");
                }
                for (java.util.HashSet exprs : expressions) {
                    StringBuilder sb = new StringBuilder();
                    for (ColumnRef expr : (java.util.HashSet<ColumnRef>) exprs) {
                        sb.append(expr.getTableAlias()).append(".").append(expr.getColumn().getName()).append(" : ");
                    }
                    System.out.println(sb);
                }
            }
        }
        // An empty map is stored as null, so callers get null both when propagation is turned off
        // and when no join linked anything.
        propagation = expressions != null && expressions.size() != 0 ? expressions : null;
    }

    public CriteriaMap getPropagation() {
        return propagation;
    }
}
