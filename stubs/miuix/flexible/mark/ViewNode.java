package miuix.flexible.mark;

/**
 * Stand-in for the vendor UI SDK's mark tree node (outside code that no registry serves): a node of the view tree
 * that a mark template describes. A ViewList is the node that holds other nodes; no caller reads a member of the
 * node itself.
 */
public class ViewNode {
}
