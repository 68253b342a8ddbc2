package unnamed;

/**
 * A tree node that holds a display label and the attribute list it refers to.
 */
public final class ListEntry extends TreeNode {
   public String label;
   public AttributeList target;
}
