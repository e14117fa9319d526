/*
 * A generic ArrayList subtype that adds no members of its own.
 */
package NorriNor;

import java.util.ArrayList;

public class SqlList<T> extends ArrayList<T> {
}
