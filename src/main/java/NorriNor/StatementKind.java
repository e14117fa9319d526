package NorriNor;

/**
 * The statements the parser builds.
 */
public enum StatementKind {
    SELECT, CREATE
}
