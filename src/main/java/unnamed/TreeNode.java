/*
 * Node of a tree whose children sit in a Vector in insertion order, with a type that setType keeps
 * non-negative.
 */
package unnamed;

import java.util.Vector;

// Tree node holding its child nodes in a vector.
public class TreeNode {
    Vector children;
    int type;

    public TreeNode() {
        children = new Vector();
    }

    public final void addChild(TreeNode v) {
        children.addElement(v);
    }

    /**
     * Returns null instead of throwing when i is out of range.
     */
    public final TreeNode getChild(int i) {
        if (i < 0 || i >= children.size()) {
            return null;
        }
        return (TreeNode) children.elementAt(i);
    }

    /**
     * A negative type throws IllegalArgumentException and leaves the old type in place.
     */
    public final void setType(int type) {
        checkNonNegative(type);
        this.type = type;
    }

    public final void checkNonNegative(int i) {
        if (i < 0) {
            throw new IllegalArgumentException();
        } else {
            return;
        }
    }
}
