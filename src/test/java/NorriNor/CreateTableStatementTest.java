/*
 * Tests CreateTableStatement both through SqlText.parse and by building it directly from a
 * Tokenizer. They check that the object kind is read, including two-word kinds such as LOCAL VIEW
 * and DERIVED VIEW, along with the IF EXISTS flag and one- to three-part names. They also check
 * that clone keeps these values, and that a missing name, an INDEX or a four-part name throws
 * DriverException.
 */
package NorriNor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CreateTableStatementTest {
    private static CreateTableStatement parse(String sql) {
        // SqlText.parse turns a parse failure into a null statement, so a text that fails here
        // shows up as a NullPointerException in the caller rather than as a parse error.
        return (CreateTableStatement) SqlText.parse(sql).getStatement();
    }

    @Test
    void parsesEveryKindThroughSqlText() {
        final CreateTableStatement local = parse("CREATE LOCAL VIEW IF EXISTS c.s.v1");
        assertEquals("LOCAL VIEW", local.getTableType());
        assertTrue(local.isIfExists());
        assertEquals("v1", local.name);
        assertEquals("c.s.v1", local.qualifiedName.getFullName());
        assertEquals("c", local.qualifiedName.getCatalog());
        assertEquals("s", local.qualifiedName.getSchema());

        final CreateTableStatement table = parse("CREATE TABLE t");
        assertEquals("TABLE", table.getTableType());
        assertFalse(table.isIfExists());
        assertEquals("t", table.qualifiedName.getFullName());
        // A quoted name is stored without its quotes.
        assertEquals("My View", parse("CREATE VIEW \"My View\"").name);
        final CreateTableStatement derived = parse("CREATE DERIVED VIEW s.v");
        assertEquals("DERIVED VIEW", derived.getTableType());
        assertEquals("s", derived.qualifiedName.getSchema());
        assertNull(derived.qualifiedName.getCatalog());
    }

    @Test
    void cloneKeepsKindTypeFlagAndNames() {
        final CreateTableStatement copy = (CreateTableStatement) parse("CREATE LOCAL VIEW IF EXISTS c.s.v1").clone();
        assertEquals(StatementKind.CREATE, copy.getKind());
        assertEquals("LOCAL VIEW", copy.getTableType());
        assertTrue(copy.isIfExists());
        assertEquals("v1", copy.name);
        assertEquals("c.s.v1", copy.qualifiedName.getFullName());
    }

    @Test
    void refusesAMissingNameOrAnotherObjectKind() {
        // The constructor is called directly because SqlText.parse would catch the exception and
        // hide it.
        final Exception ended = assertThrows(DriverException.class,
                () -> new CreateTableStatement(new Tokenizer("CREATE TABLE"), StatementKind.CREATE));
        assertTrue(ended.getMessage().contains("Expected table name but statement ended prematurely."));
        final Exception index = assertThrows(DriverException.class,
                () -> new CreateTableStatement(new Tokenizer("CREATE INDEX x"), StatementKind.CREATE));
        assertTrue(index.getMessage().contains("Expected VIEW but found INDEX"));
        assertThrows(DriverException.class, () -> new CreateTableStatement(new Tokenizer("CREATE TABLE a.b.c.d"), StatementKind.CREATE));
    }
}
