/*
 * Paints a two-layer bevelled border around a component and reports insets that match it. The
 * setters store the bevel types, widths and side switches, which every paint and inset query reads
 * again. width() sums the widths of the bevels that are present, and getBorderInsets gives that
 * sum on each enabled side. paintBorder draws the outer bevel first and then the inner one from
 * where the outer stopped.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * An outer and an inner bevel, each of type 0 (none), 1 (lowered) or 2 (raised) and drawn as lines
 * of its own width. A side that is switched off draws nothing and takes no inset.
 */
public class BzBorder extends AbstractBorder {
    private int outerBevelType = 0;
    private int innerBevelType = 0;
    private int outerBorderWidth = 1;
    private int innerBorderWidth = 1;
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    private boolean topEnabled = true;
    private boolean bottomEnabled = true;

    public void setOuterBevelType(int value) { outerBevelType = value; }
    public void setInnerBevelType(int value) { innerBevelType = value; }
    public void setOuterBorderWidth(int value) { outerBorderWidth = value; }
    public void setInnerBorderWidth(int value) { innerBorderWidth = value; }
    public void setLeftEnabled(boolean value) { leftEnabled = value; }
    public void setRightEnabled(boolean value) { rightEnabled = value; }
    public void setTopEnabled(boolean value) { topEnabled = value; }

    /**
     * Thickness of one enabled side, where a bevel of type 0 adds nothing: outer type 2 with width
     * 3 and inner type 0 with width 5 gives 3.
     */
    private int width() {
        return (outerBevelType == 0 ? 0 : outerBorderWidth) + (innerBevelType == 0 ? 0 : innerBorderWidth);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Disabled sides get 0, so with only the top enabled and a width of 3 the result is
        // Insets(3, 0, 0, 0).
        int w = width();
        return new Insets(topEnabled ? w : 0, leftEnabled ? w : 0, bottomEnabled ? w : 0, rightEnabled ? w : 0);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        Insets i = getBorderInsets(c);
        insets.set(i.top, i.left, i.bottom, i.right);
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // The outer bevel starts at the edge (offset 0) and returns where it ended, so the inner
        // bevel's lines begin just inside it.
        int offset = paintBevel(c, g, x, y, width, height, outerBevelType, outerBorderWidth, 0);
        paintBevel(c, g, x, y, width, height, innerBevelType, innerBorderWidth, offset);
    }

    private int paintBevel(Component c, Graphics g, int x, int y, int width, int height,
                           int type, int lineWidth, int offset) {
        // A missing bevel passes the offset through unchanged, which leaves the inner bevel at the
        // edge when the outer type is 0.
        if (type == 0) return offset;
        Color background = c.getBackground();
        Color light = background.brighter();
        Color dark = background.darker();
        // Lowered (1) puts the dark shade on top and left and the light one on bottom and right;
        // any other non-zero type gets the reverse.
        Color topLeft = type == 1 ? dark : light;
        Color bottomRight = type == 1 ? light : dark;
        // Each pass draws one ring one pixel further in. A disabled side keeps its edge at the
        // component's edge, so the other lines run all the way to it; with x 0, width 10 and the
        // right side enabled, pass 1 puts the right line at 8.
        for (int i = offset; i < offset + lineWidth; i++) {
            int left = x + (leftEnabled ? i : 0);
            int top = y + (topEnabled ? i : 0);
            int right = x + width - 1 - (rightEnabled ? i : 0);
            int bottom = y + height - 1 - (bottomEnabled ? i : 0);
            g.setColor(topLeft);
            if (topEnabled) g.drawLine(left, top, right, top);
            if (leftEnabled) g.drawLine(left, top, left, bottom);
            g.setColor(bottomRight);
            if (bottomEnabled) g.drawLine(left, bottom, right, bottom);
            if (rightEnabled) g.drawLine(right, top, right, bottom);
        }
        return offset + lineWidth;
    }
}
