/*
 * Turns a statement object into SQL text: a caller creates a generator, sets the statement, then
 * calls generate, which branches on whether the statement is an insert or a table definition and
 * throws a statement error for anything else. Identifiers are wrapped in double quotes with
 * embedded double quotes doubled, and qualified names join their non-null parts with dots.
 * StatusTable uses it to render its insert query.
 */
package NorriNor;

/**
 * Renders the INSERT and CREATE TABLE statements built in code as SQL text.
 */
public class SqlGenerator {
    private SqlStatement statement;

    public static SqlGenerator create() {
        return new SqlGenerator();
    }

    public void setStatement(SqlStatement statement) {
        this.statement = statement;
    }

    public String generate() throws Exception {
        final StringBuilder sql = new StringBuilder();
        if (statement instanceof InsertStatement) {
            final InsertStatement insert = (InsertStatement) statement;
            final StringBuilder values = new StringBuilder();
            sql.append("INSERT INTO ").append(formatName(insert.qualifiedName)).append(" (");
            // Column names and values go into two buffers in step, so the i-th column lines up
            // with the i-th value; columns a and b holding the literal O'Neil and a parameter
            // named p1 give INSERT INTO "t" ("a", "b") VALUES ('O''Neil', p1).
            for (int i = 0; i < insert.values.size(); i++) {
                final ColumnAssignment assignment = (ColumnAssignment) insert.values.get(i);
                if (i > 0) {
                    sql.append(", ");
                    values.append(", ");
                }
                sql.append(quote(assignment.column));
                if (assignment.value instanceof Literal) {
                    values.append("'").append(((Literal) assignment.value).value.replace("'", "''")).append("'");
                } else {
                    // A value that is not a Literal is cast to ParameterReference and written as
                    // its bare name, without quotes.
                    values.append(((ParameterReference) assignment.value).name);
                }
            }
            return sql.append(") VALUES (").append(values).append(")").toString();
        }
        if (statement instanceof NewTableStatement) {
            final NewTableStatement create = (NewTableStatement) statement;
            sql.append("CREATE TABLE ").append(formatName(create.qualifiedName)).append(" (");
            for (int i = 0; i < create.columns.size(); i++) {
                final ColumnDefinition def = create.columns.get(i);
                sql.append(i > 0 ? ", " : "").append(quote(def.name)).append(" ").append(def.dataType);
                // With a null length no parentheses are written; with a length of 255 the column
                // is written as "Name" VARCHAR(255).
                if (def.length != null) {
                    sql.append("(").append(def.length).append(")");
                }
                if (!def.nullable) {
                    sql.append(" NOT NULL");
                }
            }
            return sql.append(")").toString();
        }
        throw ErrorFactory.create(ErrorArea.STMT, "Unable to generate SQL for this statement.");
    }

    /**
     * Each non-null part in double quotes, joined by ".".
     */
    public String formatName(QualifiedName name) {
        final StringBuilder buf = new StringBuilder();
        // Null parts are skipped, and a dot is written only after a part has been written, so a
        // name with schema s, table t and no catalog gives "s"."t".
        for (String part : new String[] {name.getCatalog(), name.getSchema(), name.getName()}) {
            if (part != null) {
                buf.append(buf.length() > 0 ? "." : "").append(quote(part));
            }
        }
        return buf.toString();
    }

    /**
     * Doubling an embedded quote keeps a name such as a"b one identifier, written as "a""b".
     */
    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
