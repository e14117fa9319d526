/*
 * A serializable record of one catalog, holding only its name.
 */
package NorriNor;

import java.io.Serializable;

public class CatalogInfo implements Serializable {
    public String name;

    public String getName() {
        return name;
    }
}
