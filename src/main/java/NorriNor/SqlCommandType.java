/*
 * The leading SQL keywords that SqlText.parse checks to classify a text.
 */
package NorriNor;

public enum SqlCommandType {
    SELECT, INSERT, UPDATE, DELETE, CREATE, DROP
}
