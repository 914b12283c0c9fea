/*
 * Draws a line chart of point series inside the rectangle given to paint, with margins, a grid,
 * tick marks and labels on both axes, a canvas border, an optional crosshair and a border. Data
 * lives in Lines, an ordered list of Line objects, each holding Point2D values plus width, colour
 * and visibility. On every paint the X and Y limits are worked out first, from the stored values
 * or from the visible points when the auto flags are set, and the results are written back into
 * the fields. Those limits then feed mark generation, drawGrid and drawLines, which all map values
 * to pixels through xLpToDp and yLpToDp.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.border.Border;

public class LineChart extends Chart {

    public float getMinX() {
        return minX;
    }
    public void setMinX(float newMinX) {
        minX = newMinX;
    }

    public float getMaxX() {
        return maxX;
    }
    public void setMaxX(float newMaxX) {
        maxX = newMaxX;
    }

    public float getMinY() {
        return minY;
    }
    public void setMinY(float newMinY) {
        minY = newMinY;
    }

    public float getMaxY() {
        return maxY;
    }
    public void setMaxY(float newMaxY) {
        maxY = newMaxY;
    }

    /**
     * When true, each paint replaces minX with the smallest X over all visible lines that hold
     * points; the other three auto flags work the same way for their own limit.
     */
    public boolean isAutoMinX() {
        return autoMinX;
    }
    public void setAutoMinX(boolean newAutoMinX) {
        autoMinX = newAutoMinX;
    }

    public boolean isAutoMaxX() {
        return autoMaxX;
    }
    public void setAutoMaxX(boolean newAutoMaxX) {
        autoMaxX = newAutoMaxX;
    }

    public boolean isAutoMinY() {
        return autoMinY;
    }
    public void setAutoMinY(boolean newAutoMinY) {
        autoMinY = newAutoMinY;
    }

    public boolean isAutoMaxY() {
        return autoMaxY;
    }
    public void setAutoMaxY(boolean newAutoMaxY) {
        autoMaxY = newAutoMaxY;
    }

    public Color getGridColor() {
        return gridColor;
    }
    public void setGridColor(Color newGridColor) {
        gridColor = newGridColor;
    }

    public boolean isGridEnabled() {
        return gridEnabled;
    }
    public void setGridEnabled(boolean newGridEnabled) {
        gridEnabled = newGridEnabled;
    }

    public int getAxisMarksLength() {
        return axisMarksLength;
    }
    public void setAxisMarksLength(int newAxisMarksLength) {
        axisMarksLength = newAxisMarksLength;
    }

    public Color getAxisMarksColor() {
        return axisMarksColor;
    }
    public void setAxisMarksColor(Color newAxisMarksColor) {
        axisMarksColor = newAxisMarksColor;
    }

    /**
     * When true, paint ignores marksX and builds marks from the current X range and the plot width
     * instead.
     */
    public boolean isAutoMarksX() {
        return autoMarksX;
    }
    public void setAutoMarksX(boolean newAutoMarksX) {
        autoMarksX = newAutoMarksX;
    }

    public boolean isAutoMarksY() {
        return autoMarksY;
    }
    public void setAutoMarksY(boolean newAutoMarksY) {
        autoMarksY = newAutoMarksY;
    }

    public Marks getMarksX() {
        return marksX;
    }
    /**
     * A null argument is replaced with a new empty Marks, so marksX is never left null by this
     * setter.
     */
    public void setMarksX(Marks newMarksX) {
        if (newMarksX == null) {
            newMarksX = new Marks();
        }
        marksX = newMarksX;
    }

    /**
     * One series: the points are joined in list order, so the order of insertion is the drawing
     * order, not the X order.
     */
    public static class Line {

        public int getWidth() {
            return width;
        }
        public void setWidth(int newWidth) {
            width = newWidth;
        }

        public Color getColor() {
            return color;
        }
        public void setColor(Color newColor) {
            color = newColor;
        }

        public boolean isVisible() {
            return visible;
        }
        public void setVisible(boolean newVisible) {
            visible = newVisible;
        }

        public void addPoint(Point2D newPoint) {
            points.add(newPoint);
        }

        public void insertPoint(int index, Point2D newPoint) {
            points.add(index, newPoint);
        }

        public Point2D getPoint(int index) {
            return (Point2D) points.get(index);
        }

        public void setPoint(int index, Point2D newPoint) {
            points.set(index, newPoint);
        }

        public void removePoint(int index) {
            points.remove(index);
        }

        /**
         * Removes n points from start onward, going from the highest index down so earlier
         * removals do not shift the indices still to be removed; n of 0 or less removes nothing.
         */
        public void removePoints(int start, int n) {
            for (int i = start+n-1; i >= start; --i) {
                points.remove(i);
            }
        }

        public void removeAllPoints() {
            points.clear();
        }

        public int getCount() {
            return points.size();
        }

        /**
         * Returns {minX, maxX, minY, maxY} over all points, as a new array each call; an empty
         * line gives all zeros, which is why paint only calls it for lines that hold points.
         */
        public float[] getMinMaxXY() {
            float[] result = new float[]{0F,0F,0F,0F};
            int n = getCount();
            if (n == 0) return result;
            result[0] = result[1] = (float) (getPoint(0).getX());
            result[2] = result[3] = (float) (getPoint(0).getY());
            for (int i = 1; i < n; ++i) {
                Point2D point = getPoint(i);
                float x = (float) point.getX();
                float y = (float) point.getY();
                if (x < result[0]) result[0] = x;
                if (x > result[1]) result[1] = x;
                if (y < result[2]) result[2] = y;
                if (y > result[3]) result[3] = y;
            }
            return result;
        }

        private int width = 1;
        private Color color = Color.RED;
        private boolean visible = true;
        private final ArrayList points = new ArrayList();
    }

    public Lines getLines() {
        return lines;
    }

    /**
     * A null argument is replaced with a new empty Lines, so getLines never returns null after
     * this setter.
     */
    public void setLines(Lines newLines) {
        if (newLines == null) {
            newLines = new Lines();
        }
        lines = newLines;
    }

    /**
     * Ordered list of the chart's lines; the index order is the order drawLines paints them, so a
     * later line is drawn over an earlier one.
     */
    public static class Lines {
        public int getCount() {
            return list.size();
        }

        public Line get(int index) {
            return (Line) list.get(index);
        }

        public void set(int index, Line newLine) {
            list.set(index, newLine);
        }

        public void remove(int index) {
            list.remove(index);
        }

        public void removeAll() {
            list.clear();
        }

        public void add(Line newLine) {
            list.add(newLine);
        }

        public void insert(int index, Line newLine) {
            list.add(index, newLine);
        }

        /**
         * Swaps two lines, which changes which of them is painted on top.
         */
        public void exchange(int index1, int index2) {
            Object temp = list.get(index1);
            list.set(index1, list.get(index2));
            list.set(index2, temp);
        }

        private final ArrayList list = new ArrayList();
    }

    /**
     * Paints nothing at all when the width or height is zero or less. Every inner drawing step
     * gets the rectangle shrunk by the four margins.
     */
    public void paint(Graphics g, int x, int y, int w, int h) {
        if (w <= 0) return;
        if (h <= 0) return;
        super.paint(g, x, y, w, h);

        // Working copies of the limits; they start as the stored values and only the axes with an
        // auto flag set are overwritten below.
        float tmpMinX = minX;
        float tmpMaxX = maxX;
        float tmpMinY = minY;
        float tmpMaxY = maxY;
        // Auto bounds come only from visible lines that hold points. If there is none, result
        // stays null and the stored limits are used as they are.
        if (getLines().getCount() > 0 && (autoMinX || autoMaxX || autoMinY || autoMaxY)) {
            float[] result = null;
            // Combines the bounds of every visible line with points, e.g. lines spanning X 0..10
            // and 5..20 give X 0..20.
            for (int i = getLines().getCount()-1; i >= 0; --i) {
                Line line = getLines().get(i);
                if (line.isVisible() && line.getCount() > 0) {
                    float[] tempResult = line.getMinMaxXY();
                    // The first qualifying line's array becomes the accumulator; getMinMaxXY
                    // returns a fresh array, so widening it does not touch the line.
                    if (result == null) {
                        result = tempResult;
                    }
                    if (result[0] > tempResult[0]) result[0] = tempResult[0];
                    if (result[1] < tempResult[1]) result[1] = tempResult[1];
                    if (result[2] > tempResult[2]) result[2] = tempResult[2];
                    if (result[3] < tempResult[3]) result[3] = tempResult[3];
                }
            }
            if (result != null) {
                if (autoMinX) tmpMinX = result[0];
                if (autoMaxX) tmpMaxX = result[1];
                if (autoMinY) tmpMinY = result[2];
                if (autoMaxY) tmpMaxY = result[3];
                // A flat auto range would make the value-to-pixel divisor zero, so it is widened
                // by one, e.g. all Y values 5 give the range 5..6.
                if (autoMinX || autoMaxX) {
                    if (tmpMinX == tmpMaxX) tmpMaxX = tmpMinX+1;
                }
                if (autoMinY || autoMaxY) {
                    if (tmpMinY == tmpMaxY) tmpMaxY = tmpMinY+1;
                }
            }
        }
        // The computed limits are stored, so after a paint with auto flags set the getters return
        // the auto values, not the ones last passed to the setters.
        minX = tmpMinX;
        maxX = tmpMaxX;
        minY = tmpMinY;
        maxY = tmpMaxY;

        Marks tmpMarksX = marksX;
        if (autoMarksX) {
            // Marks are generated for the plot area width, that is w minus the left and right
            // margins.
            tmpMarksX = generateMarks(tmpMinX, tmpMaxX, w-getMarginLeft()-getMarginRight());
        }

        Marks tmpMarksY = marksY;
        if (autoMarksY) {
            tmpMarksY = generateMarks(tmpMinY, tmpMaxY, h-getMarginTop()-getMarginBottom());
        }

        // Drawing order: grid and labels first, then the canvas border, then the lines over them,
        // then the crosshair.
        drawGrid(g, tmpMarksX, tmpMarksY,
                tmpMinX, tmpMaxX, tmpMinY, tmpMaxY,
                x+getMarginLeft(), y+getMarginTop(), w-getMarginLeft()-getMarginRight(), h-getMarginTop()-getMarginBottom());

        drawCanvasBorder(g, x+getMarginLeft(), y+getMarginTop(), w-getMarginLeft()-getMarginRight(), h-getMarginTop()-getMarginBottom());

        drawLines(g, x+getMarginLeft(), y+getMarginTop(), w-getMarginLeft()-getMarginRight(), h-getMarginTop()-getMarginBottom(),
                tmpMinX, tmpMaxX, tmpMinY, tmpMaxY);

        if (isCrosshairEnabled()) {
            drawCrosshair(g, x+getMarginLeft(), y+getMarginTop(), w-getMarginLeft()-getMarginRight(), h-getMarginTop()-getMarginBottom());
        }

        // The border is painted last over the full rectangle, outside the margins, so nothing else
        // covers it.
        Border border = getBorder();
        if (border != null) {
            border.paintBorder(this, g, x, y, w, h);
        }
    }

    private void drawCanvasBorder(Graphics g, int x, int y, int w, int h) {
        if (w <= 0) return;
        if (h <= 0) return;
        g.setColor(gridColor);
        g.drawRect(x, y, w, h);
    }

    /**
     * Draws grid lines, ticks and labels only for marks whose value lies inside the given range;
     * the font is switched to the chart's font and restored at the end.
     */
    private void drawGrid(Graphics g, Marks marksX, Marks marksY,
                                      float minX, float maxX, float minY, float maxY,
                                      int x, int y, int w, int h) {
        if (w <= 0) return;
        if (h <= 0) return;
        Font savedFont = g.getFont();
        g.setFont(getFont());
        Graphics2D g2 = (Graphics2D) g;
        int n = marksX.getCount();
        for (int i = 0; i < n; ++i) {
            Mark mark = marksX.get(i);
            if (mark.getValue() < minX) continue;
            if (mark.getValue() > maxX) continue;
            int tempX = xLpToDp(mark.getValue(), x, w, minX, maxX);
            if (gridEnabled) {
                g.setColor(gridColor);
                // X grid lines run the full plot height; the tick hangs below the bottom edge by
                // axisMarksLength pixels.
                g.drawLine(tempX, y, tempX, y+h);
            }
            g.setColor(axisMarksColor);
            g.drawLine(tempX, y+h, tempX, y+h+axisMarksLength);
            TextLayout layout = new TextLayout(mark.getText(), g2.getFont(), g2.getFontRenderContext());
            g.setColor(getForeground());
            // The label is centred on the tick and its baseline is placed 3 pixels plus the text
            // height below the tick's end.
            g.drawString(mark.getText(), (int) (tempX-layout.getBounds().getWidth()/2), (int) (y+h+axisMarksLength+3+layout.getBounds().getHeight()));
        }
        n = marksY.getCount();
        for (int i = 0; i < n; ++i) {
            Mark mark = marksY.get(i);
            if (mark.getValue() < minY) continue;
            if (mark.getValue() > maxY) continue;
            int tempY = yLpToDp(mark.getValue(), y, h, minY, maxY);
            if (gridEnabled) {
                g.setColor(gridColor);
                g.drawLine(x, tempY, x+w, tempY);
            }
            g.setColor(axisMarksColor);
            // Y ticks point left from the plot's left edge.
            g.drawLine(x, tempY, x-axisMarksLength, tempY);
            TextLayout layout = new TextLayout(mark.getText(), g2.getFont(), g2.getFontRenderContext());
            g.setColor(getForeground());
            // The label ends 3 pixels left of the tick and is shifted down by half its height so
            // it sits roughly centred on the grid line.
            g.drawString(mark.getText(), (int) (x-axisMarksLength-3-layout.getBounds().getWidth()), (int) (tempY+layout.getBounds().getHeight()/2));
        }
        g.setFont(savedFont);
    }

    private void drawLines(Graphics g, int x, int y, int w, int h,
                        float minX, float maxX, float minY, float maxY) {
        if (w <= 0) return;
        if (h <= 0) return;
        // An empty or inverted range would make the mapping divide by zero or flip, so no line is
        // drawn then; auto ranges never reach this because paint widens flat ones.
        if (minX >= maxX) return;
        if (minY >= maxY) return;
        Graphics2D g2 = (Graphics2D) g;
        Stroke savedStroke = g2.getStroke();
        Shape savedClip = g2.getClip();
        // The clip is one pixel larger than the plot so points mapped exactly to x+w or y+h, the
        // maximum values, are still visible, matching the border drawn by drawRect.
        g2.clip(new Rectangle(x, y, w+1, h+1));
        for (int i = 0; i < getLines().getCount(); ++i) {
            Line line = getLines().get(i);
            if (line.isVisible()) {
                int n = line.getCount();
                // A line with fewer than two points has nothing to join and is skipped, so a
                // single point is never shown.
                if (n >= 2) {
                    g2.setPaint(line.getColor());
                    g2.setStroke(new BasicStroke(line.getWidth()));
                    GeneralPath path = new GeneralPath();
                    path.moveTo(xLpToDp((float) line.getPoint(0).getX(), x, w, minX, maxX),
                            yLpToDp((float) line.getPoint(0).getY(), y, h, minY, maxY));
                    for (int j = 1; j < n; ++j) {
                        path.lineTo(xLpToDp((float) line.getPoint(j).getX(), x, w, minX, maxX),
                                yLpToDp((float) line.getPoint(j).getY(), y, h, minY, maxY));
                    }
                    g2.draw(path);
                }
            }
        }
        // Stroke and clip are restored for the code painting after this; the paint colour is left
        // as the last line's colour.
        g2.setStroke(savedStroke);
        g2.setClip(savedClip);
    }

    private int xLpToDp(float value, int x, int w, float minX, float maxX) {
        // Linear map truncated to int, e.g. x=50, w=200, range 0..100, value 25 gives 50+50=100.
        return x+(int)(w*(value-minX)/(maxX-minX));
    }

    private int yLpToDp(float value, int y, int h, float minY, float maxY) {
        // Pixel Y grows downward, so the value is measured up from the bottom edge, e.g. y=10,
        // h=100, range 0..100, value 25 gives 110-25=85.
        return (y+h)-(int)(h*(value-minY)/(maxY-minY));
    }

    private float minX = 0;
    private float maxX = 100;
    private float minY = 0;
    private float maxY = 100;
    private boolean autoMinX = true;
    private boolean autoMaxX = true;
    private boolean autoMinY = true;
    private boolean autoMaxY = true;
    private Color gridColor = Color.GRAY;
    private boolean gridEnabled = true;
    private int axisMarksLength = 2;
    /**
     * Takes the initial grid colour once at construction; later calls to setGridColor do not
     * change the tick colour.
     */
    private Color axisMarksColor = gridColor;
    private boolean autoMarksX = true;
    private boolean autoMarksY = true;
    private Lines lines = new Lines();
    /**
     * Used only when autoMarksX is false; with it true, paint builds its own marks and this object
     * is left untouched.
     */
    public Marks marksX = new Marks();
    public Marks marksY = new Marks();
}
