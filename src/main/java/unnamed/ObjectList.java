package unnamed;

import java.util.Vector;

/**
 * A Vector subclass with no added members, used as a distinct list type.
 */
public final class ObjectList extends Vector {
}
