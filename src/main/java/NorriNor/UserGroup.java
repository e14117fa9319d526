/*
 * An empty class with no fields or methods of its own.
 */
package NorriNor;

public class UserGroup {
}
