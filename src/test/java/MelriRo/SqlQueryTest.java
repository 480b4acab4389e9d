/*
 * Parses SQL with SqlQuery and rebuilds it through HiveSqlBuilder as backtick-quoted text with
 * upper-case keywords. It also checks parameter binding, translation through
 * RemotingEventForwarder, and the text of syntax errors. The rebuild helper chains parse,
 * getStatement and toSql, so a failing case can come from either stage.
 */
package MelriRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

/** Parsing and rebuilding rules of the SQL parser and HiveSqlBuilder. */
public class SqlQueryTest {

    /**
     * The builder is given null; only the statement tree set here feeds toSql.
     */
    static String rebuild(String sql) throws Exception {
        HiveSqlBuilder builder = new HiveSqlBuilder(null);
        builder.setStatement(SqlQuery.parse(sql).getStatement());
        return builder.toSql();
    }

    @Test
    public void rebuildsStatements() throws Exception {
        // Identifiers gain backticks, keywords become upper case, an alias without AS gets one,
        // and the trailing semicolon is dropped; ?, @name and count(*) inside HAVING keep their
        // original form.
        assertEquals("SELECT DISTINCT `e`.`dept` AS `d`, COUNT(DISTINCT `e`.`id`, `x`) AS `n`, LEFT(`s`, 2), `o`.* FROM `hr`.`emp` `e` "
                + "LEFT OUTER JOIN `dept` `x` ON `e`.`dept` = `x`.`id`, `other` `o` WHERE (`a` >= 1 OR `b` NOT LIKE 'A%') "
                + "AND NOT `c` IN (1, -2.5e3) AND `d` IS NOT NULL AND `e` = ? AND `f` <> @name GROUP BY `e`.`dept` "
                + "HAVING count(*) > 1 ORDER BY `e`.`dept` DESC NULLS LAST, 2 LIMIT 10",
                rebuild("select distinct e.dept as d, COUNT(DISTINCT e.id, x) n, LEFT(s, 2), o.* from hr.emp e left outer join dept x on e.dept = x.id, "
                        + "other o where (a >= 1 or b not like 'A%') and not c in (1, -2.5e3) and d is not null "
                        + "and e = ? and f <> @name group by e.dept having count(*) > 1 order by e.dept desc nulls last, 2 limit 10;"));
        // quotes inside names and strings, and the escapes Hive reads
        assertEquals("SELECT `we``ird`, 'it\\'s \\\\ ok' FROM `t`", rebuild("SELECT [we`ird], 'it''s \\\\ ok' FROM \"t\""));
        // null and true are written as the keywords NULL and TRUE.
        assertEquals("INSERT INTO `t` (`a`, `b`) VALUES (1, NULL), (TRUE, 'x')", rebuild("INSERT INTO t (a, b) VALUES (1, null), (true, 'x')"));
        assertEquals("DELETE FROM `t` WHERE `id` = 1", rebuild("delete from t where id = 1"));
        // UPDATE is not parsed into a tree: it comes back as RawSql holding the untouched text,
        // with command type OTHER.
        SqlQuery update = SqlQuery.parse("UPDATE t SET a = 1");
        assertEquals(CommandType.OTHER, update.getCommandType());
        assertEquals("UPDATE t SET a = 1", ((RawSql) update.getStatement()).getText());
        // keywords read the same in any default locale
        Locale locale = Locale.getDefault();
        // Under a Turkish default locale, i upper-cases differently, so this catches keyword
        // matching that depends on Locale.getDefault.
        Locale.setDefault(new Locale("tr"));
        try {
            assertEquals("SELECT `id` FROM `t` INNER JOIN `u` ON `t`.`id` = `u`.`id` LIMIT 5", rebuild("select id from t inner join u on t.id = u.id limit 5"));
            assertEquals(CommandType.INSERT, SqlQuery.parse("insert into t values (1)").getCommandType());
        } finally {
            Locale.setDefault(locale);
        }

        ParameterList parameters = new ParameterList();
        parameters.add(new Parameter(null, ValueType.NUMBER, 5));
        parameters.add(new Parameter("name", ValueType.STRING, "O'Neil"));
        // Placeholders inside quotes or backticks are left alone; ? takes the unnamed parameter,
        // @name the named one, and the quote in O'Neil is backslash-escaped.
        assertEquals("SELECT '?', `@name` FROM t WHERE a = 5 AND b = 'O\\'Neil'",
                ProviderHelper.bindParameters("SELECT '?', `@name` FROM t WHERE a = ? AND b = @name", parameters));
    }

    @Test
    public void readsCommentsAndNestedForms() throws Exception {
        // each form rebuilt; translated with quoting off, it translates again to the same text
        String[][] forms = {
            { "select a from t -- b\nwhere /* c */ b = 1", "SELECT `a` FROM `t` WHERE `b` = 1" },
            { "SELECT a FROM t WHERE b NOT BETWEEN 1 AND 5", "SELECT `a` FROM `t` WHERE `b` NOT BETWEEN 1 AND 5" },
            { "SELECT CASE WHEN a > 1 THEN 'x' ELSE 'y' END, case a when 1 then 2 end FROM t",
                "SELECT CASE WHEN `a` > 1 THEN 'x' ELSE 'y' END, CASE `a` WHEN 1 THEN 2 END FROM `t`" },
            { "SELECT CAST(a AS DECIMAL(5,2)) FROM t", "SELECT CAST(`a` AS DECIMAL(5, 2)) FROM `t`" },
            { "SELECT x.a FROM (SELECT a FROM t) x", "SELECT `x`.`a` FROM (SELECT `a` FROM `t`) `x`" },
            { "SELECT a FROM t WHERE a IN (SELECT b FROM u) AND EXISTS (SELECT 1 FROM v)",
                "SELECT `a` FROM `t` WHERE `a` IN (SELECT `b` FROM `u`) AND EXISTS (SELECT 1 FROM `v`)" },
            { "SELECT a FROM t UNION ALL SELECT b FROM u ORDER BY 1", "SELECT `a` FROM `t` UNION ALL SELECT `b` FROM `u` ORDER BY 1" },
            { "SELECT a || 'b' FROM t", "SELECT `a` || 'b' FROM `t`" },
            { "INSERT INTO t (a, b) SELECT c, d FROM u", "INSERT INTO `t` (`a`, `b`) SELECT `c`, `d` FROM `u`" },
            { "SELECT id, [Full Name], `order` FROM [HR Data].[staff list]", "SELECT `id`, `Full Name`, `order` FROM `HR Data`.`staff list`" } };
        RemotingEventForwarder translator = new RemotingEventForwarder();
        for (String[] form : forms) {
            assertEquals(form[1], rebuild(form[0]));
            String translated = translator.translate(form[0]);
            // Translation must be idempotent: feeding its output back in gives the same text.
            assertEquals(translated, translator.translate(translated));
        }
        // Unlike rebuild, translate leaves plain names such as id unquoted and only turns
        // bracketed names into backticked ones.
        assertEquals("SELECT id, `Full Name`, `order` FROM `HR Data`.`staff list`", translator.translate(forms[9][0]));

        StringBuilder kinds = new StringBuilder();
        // One letter per flag: C marks a CASE column, T a CAST and S a scalar subquery, while a
        // plain expression gets none.
        for (SelectColumn column : SqlQuery.parse("SELECT CASE WHEN a THEN 1 END, CAST(a AS INT), (SELECT 1), a + 1 FROM t").getSelect().getColumns())
            kinds.append(column.isCaseExpression() ? 'C' : '-').append(column.isCast() ? 'T' : '-').append(column.isSubquery() ? 'S' : '-').append(' ');
        assertEquals("C-- -T- --S --- ", kinds.toString());
    }

    @Test
    public void reportsSyntaxErrors() throws Exception {
        // Each bad statement, from a missing table name to an unclosed comment or subquery, must
        // fail with a message ending in the full input text.
        for (String sql : new String[] { "SELECT a FROM WHERE b = 1", "SELECT 'open", "SELECT a FROM t WHERE a NOT = 1", "DELETE FROM t x y",
                "SELECT a FROM t WHERE a BETWEEN 1", "SELECT /* a FROM t", "SELECT a FROM (SELECT a FROM t" }) {
            try {
                SqlQuery.parse(sql);
                fail(sql);
            } catch (ProviderException error) {
                assertTrue(error.getMessage(), error.getMessage().endsWith(": " + sql));
            }
        }
    }
}
