/*
 * Converts SQL text into the statement tree that SqlBuilder writes back. The constructor tokenizes
 * the whole text at once into three parallel lists (kind letter, text, start offset) that end with
 * an 'e' token. parseStatement then walks the tokens through pos with recursive-descent methods,
 * one per precedence level: OR, AND, NOT, comparison, + - ||, * /, unary minus, primary. Each
 * parameter marker met is added, in order of appearance, to the list the caller passed in. Text
 * that is not a SELECT, or an INSERT or DELETE of that command type, comes back as RawSql.
 */
package MelriRo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tokenizer and recursive-descent parser of the SQL the provider rebuilds: SELECT (with UNION and
 * subqueries), INSERT ... VALUES or SELECT, and DELETE. Strings are '...' (with \ escapes or doubled quotes),
 * names may be quoted with ``, "" or []; comments, -- and /* ... *&#47;, are skipped.
 */
class SqlParser {
    /**
     * name() refuses these words, and isPlainName requires quoting for them. The padding spaces
     * make isReserved match whole words only, so SEL does not match inside SELECT.
     */
    private static final String RESERVED = " SELECT FROM WHERE GROUP BY HAVING ORDER LIMIT JOIN INNER LEFT RIGHT"
            + " FULL CROSS OUTER SEMI ON AS AND OR NOT IN IS LIKE UNION VALUES ASC DESC NULLS BETWEEN CASE WHEN THEN ELSE"
            + " END EXISTS NULL TRUE FALSE DISTINCT ";
    // token kinds: w word, q quoted name, s string, n number, p parameter, o operator, e end
    private final StringBuilder kinds = new StringBuilder();
    /**
     * Entry i of kinds, texts and starts describes the same token; the start offsets appear in
     * error messages.
     */
    private final List<String> texts = new ArrayList<>();
    private final List<Integer> starts = new ArrayList<>();
    private final String sql;
    private final List<ValueExpression> parameters;
    /**
     * Index of the current token, read by kind() and text() and advanced by accept and the parsing
     * methods.
     */
    private int pos;

    /**
     * Scans once from left to right; each branch consumes one token, or a run of whitespace or a
     * comment, and leaves i just after it. An unterminated string, quoted name or block comment
     * fails with its start offset.
     */
    SqlParser(String sql, List<ValueExpression> parameters) throws Exception {
        this.sql = sql;
        this.parameters = parameters;
        int length = sql.length();
        int i = 0;
        while (i < length) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                ++i;
            } else if (sql.startsWith("--", i) || sql.startsWith("/*", i)) {
                // A -- comment runs up to and including its newline, or to the end of the text
                // when there is none; a block comment must find its closing mark.
                int end = c == '-' ? sql.indexOf('\n', i) : sql.indexOf("*/", i + 2);
                if (end < 0 && c == '/') {
                    throw this.error("Unterminated comment", start);
                }

                i = end < 0 ? length : end + (c == '-' ? 1 : 2);
            } else if (c == '\'') {
                StringBuilder text = new StringBuilder();
                for (++i; ; ++i) {
                    if (i >= length) {
                        throw this.error("Unterminated string", start);
                    }

                    char d = sql.charAt(i);
                    // Inside a string, a backslash takes the next character literally and a
                    // doubled quote stands for one quote, so 'it''s' and 'it\'s' both give it's.
                    if (d == '\\' && i + 1 < length) {
                        d = sql.charAt(++i);
                    } else if (d == '\'') {
                        if (!sql.startsWith("''", i)) {
                            break;
                        }

                        ++i;
                    }

                    text.append(d);
                }

                this.add('s', text.toString(), start);
                ++i;
            } else if (c == '`' || c == '"' || c == '[') {
                char close = c == '[' ? ']' : c;
                StringBuilder text = new StringBuilder();
                // A doubled closing character inside a quoted name stands for one, so "a""b" reads
                // as a"b and [x]]y] as x]y; the loop stops at a closing character that is not
                // doubled.
                for (++i; i + 1 < length && (sql.charAt(i) != close || sql.charAt(i + 1) == close); ++i) {
                    text.append(sql.charAt(i));
                    i += sql.charAt(i) == close ? 1 : 0;
                }

                if (i >= length || sql.charAt(i) != close) {
                    throw this.error("Unterminated name", start);
                }

                this.add('q', text.toString(), start);
                ++i;
            } else if (Character.isLetter(c) || c == '_' || (c == '@' && i + 1 < length && Character.isLetter(sql.charAt(i + 1)))) {
                for (++i; i < length && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '$'); ++i) {
                }

                this.add(c == '@' ? 'p' : 'w', sql.substring(start, i), start);
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < length && Character.isDigit(sql.charAt(i + 1)))) {
                for (++i; i < length && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '.'
                        || ((sql.charAt(i) == '+' || sql.charAt(i) == '-') && Character.toUpperCase(sql.charAt(i - 1)) == 'E')); ++i) {
                }

                this.add('n', sql.substring(start, i), start);
            } else if (c == '?') {
                this.add('p', "?", start);
                ++i;
            } else {
                // Operators are single characters except the listed pairs, so <= is one token
                // while ( , . and ; each stand alone.
                String two = i + 1 < length ? sql.substring(i, i + 2) : "";
                boolean pair = two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||");
                i += pair ? 2 : 1;
                this.add('o', sql.substring(start, i), start);
            }
        }

        // The end token lets kind() at the end and the lookahead at pos + 1 read a real entry
        // instead of running past the lists.
        this.add('e', "", length);
    }

    private void add(char kind, String text, int start) {
        this.kinds.append(kind);
        this.texts.add(text);
        this.starts.add(start);
    }

    private Exception error(String message, int at) {
        return QueryErrors.create("SqlParser", message + " at position {0}: {1}", new Object[]{at, this.sql});
    }

    private char kind() {
        return this.kinds.charAt(this.pos);
    }

    private String text() {
        return this.texts.get(this.pos);
    }

    /**
     * Only word tokens match, case-insensitively, so a quoted "SELECT" is a name and not a
     * keyword.
     */
    private boolean isWord(String word) {
        return this.kind() == 'w' && this.text().equalsIgnoreCase(word);
    }

    /**
     * Consumes the token when it is that word or exactly that operator; otherwise pos is left
     * unchanged.
     */
    private boolean accept(String token) {
        if (this.isWord(token) || (this.kind() == 'o' && this.text().equals(token))) {
            ++this.pos;
            return true;
        }

        return false;
    }

    private void expect(String token) throws Exception {
        if (!this.accept(token)) {
            throw this.error("Expected " + token + " but found '" + this.text() + "'", this.starts.get(this.pos));
        }
    }

    private String name() throws Exception {
        if (this.kind() == 'q' || (this.kind() == 'w' && !isReserved(this.text()))) {
            return this.texts.get(this.pos++);
        }

        throw this.error("Expected a name but found '" + this.text() + "'", this.starts.get(this.pos));
    }

    /** Whether a name reads back unquoted: an identifier that is no keyword. */
    static boolean isPlainName(String name) {
        // For example, Name_1 is plain, while 1abc and group are not.
        return name.matches("[\\p{L}_][\\p{L}\\p{Nd}_$]*") && !isReserved(name);
    }

    private static boolean isReserved(String word) {
        return RESERVED.contains(" " + word.toUpperCase(Locale.ROOT) + " ");
    }

    /**
     * After AS a name is required. Without AS, an unreserved word or quoted name is taken as the
     * alias, so in FROM t WHERE the keyword WHERE ends the table.
     */
    private String alias() throws Exception {
        if (this.accept("AS") || this.kind() == 'q' || (this.kind() == 'w' && !isReserved(this.text()))) {
            return this.name();
        }

        return null;
    }

    /**
     * Text starting with SELECT is parsed whatever the command type. One trailing ; is allowed,
     * and any token after it fails.
     */
    SqlStatement parseStatement(CommandType type) throws Exception {
        SqlStatement statement;
        if (this.isWord("SELECT")) {
            statement = this.select();
        } else if (type == CommandType.INSERT) {
            statement = this.insert();
        } else if (type == CommandType.DELETE) {
            statement = this.delete();
        } else {
            return new RawSql(this.sql);
        }

        this.accept(";");
        if (this.kind() != 'e') {
            throw this.error("Unexpected '" + this.text() + "'", this.starts.get(this.pos));
        }

        return statement;
    }

    private SelectStatement select() throws Exception {
        this.expect("SELECT");
        SelectStatement select = new SelectStatement();
        select.distinct = this.accept("DISTINCT");
        do {
            Expression expression = this.expression();
            // * and t.* take no alias.
            String alias = expression instanceof AllColumns ? null : this.alias();
            select.columns.add(toColumn(expression, alias));
        } while (this.accept(","));

        if (this.accept("FROM")) {
            select.table = this.table(true);
            // Each join keyword or comma adds one more table, with its ON condition when ON
            // follows.
            for (String type = this.joinType(); type != null; type = this.joinType()) {
                TableReference table = this.table(true);
                select.joins.add(new SelectStatement.Join(type, table, this.accept("ON") ? this.expression() : null));
            }
        }

        if (this.accept("WHERE")) {
            select.where = this.expression();
        }

        if (this.accept("GROUP")) {
            this.expect("BY");
            do {
                select.groupBy.add(this.expression());
            } while (this.accept(","));
        }

        if (this.accept("HAVING")) {
            select.having = this.expression();
        }

        // After UNION, the rest of the text, including any ORDER BY and LIMIT, is parsed as the
        // next member. Those clauses therefore land on the last member, and this select returns
        // without them.
        if (this.accept("UNION")) {
            select.union = this.accept("ALL") ? "UNION ALL" : "UNION";
            select.unionSelect = this.select();
            return select;
        }

        if (this.accept("ORDER")) {
            this.expect("BY");
            do {
                Expression expression = this.expression();
                String direction = this.accept("ASC") ? "ASC" : (this.accept("DESC") ? "DESC" : null);
                String nulls = null;
                if (this.accept("NULLS")) {
                    // NULLS followed by anything other than FIRST becomes NULLS LAST, and a LAST
                    // word that follows is consumed.
                    nulls = this.accept("FIRST") ? "NULLS FIRST" : "NULLS LAST";
                    this.accept("LAST");
                }

                // The position is the item's index in the list: 0 for the first, 1 for the next,
                // and so on.
                select.orderBy.add(new SortItem(expression, direction, nulls, select.orderBy.size()));
            } while (this.accept(","));
        }

        if (this.accept("LIMIT")) {
            if (this.kind() != 'n') {
                throw this.error("Expected a number after LIMIT", this.starts.get(this.pos));
            }

            // The number token's text is converted as an integer.
            select.limit = Integer.valueOf(this.texts.get(this.pos++));
        }

        return select;
    }

    /**
     * Folds the alias into the column. A function is copied with the alias as its label, and a
     * plain column is copied when it has an alias. Any other expression, e.g. a + 1 AS total, is
     * wrapped in a ColumnReference with no table or name.
     */
    private static SelectColumn toColumn(Expression expression, String alias) {
        if (expression instanceof FunctionColumn) {
            FunctionColumn function = (FunctionColumn) expression;
            return alias == null ? function : new FunctionColumn(function.getName(), alias, function.getArguments(), function.isAggregate(), null);
        } else if (expression instanceof AllColumns || (expression instanceof ColumnReference && alias == null)) {
            return (SelectColumn) expression;
        } else if (expression instanceof ColumnReference) {
            return new ColumnReference(((ColumnReference) expression).getTable(), ((ColumnReference) expression).getName(), alias, null);
        }

        return new ColumnReference(null, null, alias, expression);
    }

    /**
     * Returns "," or the join words met followed by JOIN, e.g. LEFT OUTER JOIN; returns null when
     * no JOIN follows.
     */
    private String joinType() {
        if (this.accept(",")) {
            return ",";
        }

        StringBuilder type = new StringBuilder();
        for (String word : new String[]{"INNER", "LEFT", "RIGHT", "FULL", "CROSS", "OUTER", "SEMI"}) {
            if (this.accept(word)) {
                type.append(word).append(' ');
            }
        }

        return this.accept("JOIN") ? type.append("JOIN").toString() : null;
    }

    /**
     * FROM clauses pass true, which allows a derived table (SELECT ...) and a table function
     * name(args); INSERT and DELETE targets pass false.
     */
    private TableReference table(boolean allowFunction) throws Exception {
        if (allowFunction && this.atSubquery()) {
            TableReference derived = new TableReference(null, null, null);
            derived.subquery = this.subquery();
            derived.alias = this.alias();
            return derived;
        }

        List<String> parts = new ArrayList<>();
        do {
            parts.add(this.name());
        } while (this.accept("."));

        // All parts name the table: a.b.c gives catalog a, schema b and table c.
        TableReference table = this.qualifier(parts, parts.size());
        if (allowFunction && this.accept("(")) {
            table.function = new FunctionColumn(table.getName(), this.arguments());
        }

        table.alias = this.alias();
        return table;
    }

    /** Whether ( SELECT follows. */
    private boolean atSubquery() {
        // Two-token lookahead, so a parenthesized ordinary expression is not taken for a subquery.
        return this.kind() == 'o' && this.text().equals("(") && this.kinds.charAt(this.pos + 1) == 'w' && this.texts.get(this.pos + 1).equalsIgnoreCase("SELECT");
    }

    private SelectStatement subquery() throws Exception {
        this.expect("(");
        SelectStatement select = this.select();
        this.expect(")");
        return select;
    }

    private NodeList<Expression> arguments() throws Exception {
        NodeList<Expression> arguments = new NodeList<>();
        if (!this.accept(")")) {
            do {
                arguments.add(this.expression());
            } while (this.accept(","));

            this.expect(")");
        }

        return arguments;
    }

    /**
     * After the rows are parsed, each named column is bound by position to its value in the first
     * row. Binding stops at the shorter of the two lists, so (a, b, c) VALUES (1, 2) binds only a
     * and b.
     */
    private InsertStatement insert() throws Exception {
        this.expect("INSERT");
        this.expect("INTO");
        InsertStatement insert = new InsertStatement(this.table(false));
        if (this.accept("(")) {
            do {
                insert.columns.add(new ColumnReference(this.name(), null));
            } while (this.accept(","));

            this.expect(")");
        }

        if (this.isWord("SELECT")) {
            insert.select = this.select();
            return insert;
        }

        this.expect("VALUES");
        do {
            this.expect("(");
            NodeList<Expression> row = this.arguments();
            insert.rows.add(row.toArray(new Expression[0]));
        } while (this.accept(","));

        // The do-while loop above guarantees at least one row here.
        Expression[] first = insert.rows.get(0);
        for (int index = 0; index < insert.columns.size() && index < first.length; ++index) {
            ((ColumnReference) insert.columns.get(index)).setBinding(first[index]);
        }

        return insert;
    }

    /**
     * The table is a plain name here, with no derived table or function; WHERE is optional.
     */
    private DeleteStatement delete() throws Exception {
        this.expect("DELETE");
        this.expect("FROM");
        DeleteStatement delete = new DeleteStatement(this.table(false));
        if (this.accept("WHERE")) {
            delete.where = this.expression();
        }

        return delete;
    }

    /**
     * OR binds loosest and groups to the left: a OR b OR c becomes OR(OR(a, b), c); and() does the
     * same for AND.
     */
    private Expression expression() throws Exception {
        Expression left = this.and();
        while (this.accept("OR")) {
            left = new Operation("OR", left, this.and());
        }

        return left;
    }

    private Expression and() throws Exception {
        Expression left = this.not();
        while (this.accept("AND")) {
            left = new Operation("AND", left, this.not());
        }

        return left;
    }

    private Expression not() throws Exception {
        // Recursive, so NOT NOT a nests two operations.
        return this.accept("NOT") ? new Operation("NOT", this.not()) : this.comparison();
    }

    private Expression comparison() throws Exception {
        Expression left = this.additive();
        // Takes at most one comparison, so a = b = c stops after a = b.
        if (this.kind() == 'o' && "= <> != < > <= >=".contains(this.text())) {
            String operator = this.texts.get(this.pos++);
            return new Operation(operator, left, this.additive());
        }

        if (this.accept("IS")) {
            // IS [NOT] NULL becomes a one-operand operation whose operator holds the whole phrase.
            String operator = this.accept("NOT") ? "IS NOT NULL" : "IS NULL";
            this.expect("NULL");
            return new Operation(operator, left);
        }

        // A NOT here prefixes LIKE, BETWEEN or IN, so a NOT IN (1, 2) gives operator "NOT IN" with
        // operands [a, 1, 2].
        String not = this.accept("NOT") ? "NOT " : "";
        if (this.accept("LIKE")) {
            return new Operation(not + "LIKE", left, this.additive());
        } else if (this.accept("BETWEEN")) {
            Expression low = this.additive();
            this.expect("AND");
            // The bounds are parsed as additive expressions, so the AND between them is not taken
            // as a logical AND.
            return new Operation(not + "BETWEEN", left, low, this.additive());
        } else if (this.accept("IN")) {
            // The subquery becomes the second operand of the IN operation.
            if (this.atSubquery()) {
                return new Operation(not + "IN", left, this.subquery());
            }

            this.expect("(");
            NodeList<Expression> operands = this.arguments();
            operands.add(0, left);
            return new Operation(not + "IN", operands.toArray(new Expression[0]));
        } else if (!not.isEmpty()) {
            throw this.error("Expected LIKE, IN or BETWEEN after NOT", this.starts.get(this.pos));
        }

        return left;
    }

    private Expression additive() throws Exception {
        Expression left = this.multiplicative();
        while (this.kind() == 'o' && (this.text().equals("+") || this.text().equals("-") || this.text().equals("||"))) {
            String operator = this.texts.get(this.pos++);
            left = new Operation(operator, left, this.multiplicative());
        }

        return left;
    }

    private Expression multiplicative() throws Exception {
        Expression left = this.unary();
        while (this.kind() == 'o' && (this.text().equals("*") || this.text().equals("/"))) {
            String operator = this.texts.get(this.pos++);
            left = new Operation(operator, left, this.unary());
        }

        return left;
    }

    private Expression unary() throws Exception {
        // Recursive, so - - a nests two negations.
        return this.accept("-") ? new Operation("-", this.unary()) : this.primary();
    }

    /**
     * The subquery check comes before the plain-parenthesis check, because both start with (.
     */
    private Expression primary() throws Exception {
        char kind = this.kind();
        String text = this.text();
        int start = this.starts.get(this.pos);
        if (this.atSubquery()) {
            return new Operation("()", this.subquery());
        } else if (this.accept("EXISTS")) {
            // The subquery is wrapped in "()" so that it is written as EXISTS (SELECT ...).
            return new Operation("EXISTS", new Operation("()", this.subquery()));
        } else if (this.accept("CASE")) {
            return this.caseExpression();
        } else if (this.accept("(")) {
            Expression inner = this.expression();
            this.expect(")");
            return new Operation("()", inner);
        } else if (this.accept("*")) {
            return new AllColumns(null);
        } else if (kind == 's' || kind == 'n') {
            ++this.pos;
            // String and number literals keep their token text; the number is not converted here.
            return new ValueExpression(new Value(kind == 's' ? ValueType.STRING : ValueType.NUMBER, text));
        } else if (kind == 'p') {
            ++this.pos;
            // A parameter has a null value and its marker text, and it is added to the caller's
            // list in order of appearance.
            ValueExpression parameter = new ValueExpression((Value) null);
            parameter.marker = text;
            this.parameters.add(parameter);
            return parameter;
        } else if (this.accept("NULL")) {
            return new ValueExpression(new Value(ValueType.NULL, null));
        } else if (this.accept("TRUE") || this.accept("FALSE")) {
            // text was read before accept, and Boolean.valueOf ignores case, so true, TRUE and
            // True all give true.
            return new ValueExpression(new Value(ValueType.BOOLEAN, Boolean.valueOf(text)));
        } else if (kind != 'w' && kind != 'q') {
            throw this.error("Unexpected '" + text + "'", start);
        }

        // A word directly followed by ( is a function call; COUNT(DISTINCT a) becomes COUNT with
        // one argument, the pseudo-function "distinct" holding a.
        if (kind == 'w' && this.kinds.charAt(this.pos + 1) == 'o' && this.texts.get(this.pos + 1).equals("(")) {
            this.pos += 2;
            if (text.equalsIgnoreCase("CAST")) {
                return this.cast();
            } else if (this.accept("DISTINCT")) {
                NodeList<Expression> distinct = new NodeList<>();
                distinct.add(new FunctionColumn("distinct", this.arguments()));
                return new FunctionColumn(text, distinct);
            }

            return new FunctionColumn(text, this.arguments());
        }

        // In a dotted name the last part is the column and the parts before it are its table; a
        // trailing .* returns AllColumns of that table instead.
        List<String> parts = new ArrayList<>();
        parts.add(this.name());
        while (this.accept(".")) {
            if (this.accept("*")) {
                return new AllColumns(this.qualifier(parts, parts.size()));
            }

            parts.add(this.name());
        }

        return new ColumnReference(this.qualifier(parts, parts.size() - 1), parts.get(parts.size() - 1), null, null);
    }

    /** CASE [operand] WHEN ... THEN ... [ELSE ...] END: operands are the operand or null, the WHEN and THEN pairs, the ELSE. */
    private Expression caseExpression() throws Exception {
        NodeList<Expression> operands = new NodeList<>();
        // A null first operand marks a searched CASE WHEN, and an expression marks CASE x WHEN;
        // either way the WHEN expressions stay at odd indexes.
        operands.add(this.isWord("WHEN") ? null : this.expression());
        this.expect("WHEN");
        do {
            operands.add(this.expression());
            this.expect("THEN");
            operands.add(this.expression());
        } while (this.accept("WHEN"));

        if (this.accept("ELSE")) {
            operands.add(this.expression());
        }

        this.expect("END");
        return new Operation("CASE", operands.toArray(new Expression[0]));
    }

    /** CAST(operand AS type[(size, ...)]) after its opening parenthesis: the operator names the type, the operands follow it. */
    private Expression cast() throws Exception {
        NodeList<Expression> operands = new NodeList<>();
        operands.add(this.expression());
        this.expect("AS");
        // For example, CAST(a AS DECIMAL(10, 2)) gives operator "CAST AS DECIMAL" with operands
        // [a, 10, 2].
        String type = this.name();
        if (this.accept("(")) {
            operands.addAll(this.arguments());
        }

        this.expect(")");
        return new Operation("CAST AS " + type, operands.toArray(new Expression[0]));
    }

    /** The table of the first count name parts, [catalog.][schema.]table, or null. */
    private TableReference qualifier(List<String> parts, int count) {
        // With parts [s, t, c] and count 2, the schema is s and the table is t (no catalog); count
        // 3 makes s the catalog, t the schema and c the table.
        return count == 0 ? null : new TableReference(count > 2 ? parts.get(count - 3) : null, count > 1 ? parts.get(count - 2) : null, parts.get(count - 1));
    }
}
