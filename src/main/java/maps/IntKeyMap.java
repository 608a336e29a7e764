package maps;

import java.util.HashMap;

/** The table of command values, keyed by the constant that selects them. */
public class IntKeyMap extends HashMap<Object, Object> {
    public IntKeyMap(int initialCapacity) {
        super(initialCapacity);
    }
}
