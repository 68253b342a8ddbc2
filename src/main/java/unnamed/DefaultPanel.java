package unnamed;

/**
 * A tree node that stands for a run of text content.
 */
public final class DefaultPanel extends TreeNode {
}
