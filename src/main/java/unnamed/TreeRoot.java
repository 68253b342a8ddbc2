package unnamed;

import java.util.Vector;

// Holder for the root of a TreeNode tree.
public final class TreeRoot {
    /**
     * Stays null until a caller assigns it, so users must check it.
     */
    TreeNode root = null;

    public TreeRoot() {
        // the vector created here is not kept
        new Vector();
    }
}
