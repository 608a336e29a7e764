package printer;

import java.util.HashMap;

/** The table of command values, keyed by the constant that selects them. */
final class LookupMap extends HashMap<Object, Object> {
}
