/*
 * Checks that LineChart, painted without set bounds, takes its limits from the lines that hold
 * points: one line with (10, 20) and (15, 30) plus an empty line must give X from 10 to 15 and Y
 * from 20 to 30.
 */
import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class LineChartTest {

    @Test
    public void autoBoundsComeFromTheLinesThatHoldPoints() {
        LineChart chart = new LineChart();
        LineChart.Line line = new LineChart.Line();
        line.addPoint(new Point2D.Float(10, 20));
        line.addPoint(new Point2D.Float(15, 30));
        chart.getLines().add(line);
        chart.getLines().add(new LineChart.Line());
        chart.paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics(), 0, 0, 200, 100);
        assertEquals(10f, chart.getMinX(), 0f);
        assertEquals(15f, chart.getMaxX(), 0f);
        assertEquals(20f, chart.getMinY(), 0f);
        assertEquals(30f, chart.getMaxY(), 0f);
    }
}
