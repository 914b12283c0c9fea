/*
 * Lays the children out as one column at their preferred sizes, centred across and down in the
 * parent. preferredLayoutSize measures the column and layoutContainer reuses that measure to place
 * it, reading the parent's children again on each call.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the children top to bottom at their preferred sizes, each centred across, with the whole
 * block centred in the container.
 */
public class BzCenterLayout implements LayoutManager {

    /**
     * Nothing is kept per component, so registering and removing do nothing.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Dimension size = new Dimension(0, 0);
        for (Component c : parent.getComponents()) {
            Dimension d = c.getPreferredSize();
            size.width = Math.max(size.width, d.width);
            size.height += d.height;
        }
        Insets insets = parent.getInsets();
        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;
        return size;
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        Dimension block = preferredLayoutSize(parent);
        int width = parent.getWidth() - insets.left - insets.right;
        // block.height already includes both insets, so with a parent height of 100, a block of 40
        // and a top inset of 5 the column starts at y 35.
        int y = insets.top + (parent.getHeight() - block.height) / 2;
        for (Component c : parent.getComponents()) {
            Dimension d = c.getPreferredSize();
            c.setBounds(insets.left + (width - d.width) / 2, y, d.width, d.height);
            y += d.height;
        }
    }
}
