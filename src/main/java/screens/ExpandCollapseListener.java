/*
 * Receives expand and collapse calls; ScrollOffsetTask picks one by the sign of the offset.
 */
package screens;

public interface ExpandCollapseListener {
    void onCollapse();

    void onExpand();
}
