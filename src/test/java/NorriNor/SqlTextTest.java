/*
 * Tests SqlText.parse, which finds a command type and a target table in raw text, and
 * SqlGenerator, which renders statement trees built by hand back to quoted SQL. For text without a
 * command or without a table, parsing gives null rather than throwing. One generator is reused by
 * swapping its statement with setStatement before each generate call.
 */
package NorriNor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlTextTest {
    @Test
    void parsesASelectAndItsTable() {
        final SqlText text = SqlText.parse("SELECT a, (SELECT 1 FROM x) FROM s.t WHERE b = @p");
        assertEquals(SqlCommandType.SELECT, text.getCommandType());
        // The table comes from the outer FROM; neither the subquery's x nor the @p after WHERE may
        // take its place.
        assertEquals("s.t", text.getStatement().qualifiedName.getFullName());
    }

    @Test
    void textThatIsNoStatementGivesNullAndNeverThrows() {
        assertNull(SqlText.parse("hello").getStatement());
        assertNull(SqlText.parse("hello").getCommandType());
        // A SELECT with no FROM still has no statement, whereas the INSERT below gets its command
        // type.
        assertNull(SqlText.parse("SELECT 1").getStatement());
        assertNull(SqlText.parse("").getStatement());
        assertEquals(SqlCommandType.INSERT, SqlText.parse("INSERT INTO t VALUES (1)").getCommandType());
    }

    @Test
    void rendersInsertAndCreateTable() throws Exception {
        final InsertStatement insert = new InsertStatement(null);
        // The bare s and the quoted "t" both come out double-quoted in the generated text.
        insert.setTable(QualifiedName.parse("s.\"t\"").build());
        final SqlList<SqlElement> values = new SqlList<SqlElement>();
        values.add(new ColumnAssignment("a", new ParameterReference("@p0")));
        values.add(new ColumnAssignment("b", new ParameterReference("@p1")));
        insert.setValues(values);
        final SqlGenerator generator = SqlGenerator.create();
        generator.setStatement(insert);
        // Each ColumnAssignment gives its name to the column list and its ParameterReference to
        // VALUES, in the order they were added.
        assertEquals("INSERT INTO \"s\".\"t\" (\"a\", \"b\") VALUES (@p0, @p1)", generator.generate());

        final ColumnDefinition name = new ColumnDefinition();
        name.name = "a";
        name.dataType = "VARCHAR";
        // The length string is printed in parentheses as VARCHAR(200), and nullable left false
        // renders NOT NULL, while true on n renders nothing.
        name.length = "200";
        final ColumnDefinition count = new ColumnDefinition();
        count.name = "n";
        count.dataType = "INTEGER";
        count.nullable = true;
        final SqlList<ColumnDefinition> columns = new SqlList<ColumnDefinition>();
        columns.add(name);
        columns.add(count);
        final NewTableStatement create = new NewTableStatement(null);
        // With null catalog and schema only "t" is printed, with no leading dots.
        create.setTable(QualifiedName.of(null, null, "t").build());
        create.setColumns(columns);
        generator.setStatement(create);
        assertEquals("CREATE TABLE \"t\" (\"a\" VARCHAR(200) NOT NULL, \"n\" INTEGER)", generator.generate());

        // The generator renders only statements of the kinds built above; this parsed SELECT must
        // make generate throw DriverException.
        generator.setStatement(new SelectStatement(new Tokenizer("SELECT a FROM t"), StatementKind.SELECT));
        assertThrows(DriverException.class, generator::generate);
    }
}
