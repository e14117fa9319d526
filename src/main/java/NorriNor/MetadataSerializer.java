/*
 * serialize and deserialize form a pair: text from one only makes sense as input to the other.
 */
package NorriNor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Turns an info object into text for the MetaData column (Java serialization, Base64) and back.
 */
public class MetadataSerializer {
    public String serialize(Object value) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        // The object stream is closed before the bytes are taken, so everything it buffered has
        // been flushed into them.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public Object deserialize(String text) throws IOException, ClassNotFoundException {
        // Text that is not Base64 fails with IllegalArgumentException, and a class missing at
        // runtime gives ClassNotFoundException.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return in.readObject();
        }
    }
}
