/*
 * Single-line XY plot of an item's Si values against its Ti values, drawn in dark green with the
 * legend removed. The constructor installs one DefaultXYDataset and renderer and maps them to
 * tAxis on the domain and sAxis on the range. Point shapes stay hidden until setShapesVisible
 * turns them on. Each setItem call rebuilds the "TS" series, and languageChanged sets both axis
 * captions.
 */
import java.awt.Color;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.DefaultXYDataset;

public class TSChart extends SignalChart {
    
    private final NumberAxis sAxis = new NumberAxis();
    private final NumberAxis tAxis = new NumberAxis();
    private final StandardXYItemRenderer xyRenderer = new StandardXYItemRenderer();

    public TSChart() {
        super();

        XYPlot plot = (XYPlot) getPlot();
        DefaultXYDataset ds;
        ds = new DefaultXYDataset();
        plot.setDataset(0, ds);
        xyRenderer.setSeriesPaint(0, new Color(0, 128, 0));
        xyRenderer.setBaseShapesVisible(false);
        plot.setRenderer(xyRenderer);
        // Axes
        sAxis.setAutoRangeIncludesZero(true);
        sAxis.setAxisLineVisible(true);
        sAxis.setLabelFont(axisLabelFont);
        sAxis.setTickLabelFont(tickLabelFont);
        plot.setRangeAxis(sAxis);
        plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
        tAxis.setAutoRangeIncludesZero(true);
        tAxis.setAxisLineVisible(true);
        tAxis.setLabelFont(axisLabelFont);
        tAxis.setTickLabelFont(tickLabelFont);
        plot.setDomainAxis(0, tAxis);
        plot.setDomainAxisLocation(0, AxisLocation.BOTTOM_OR_RIGHT);
        plot.mapDatasetToDomainAxis(0, 0);
        plot.mapDatasetToRangeAxis(0, 0);
        removeLegend();
    }

    /**
     * The count is the shorter of Ti and Si, so lengths 4 and 6 give 4 points. A null item or null
     * array gives an empty series, which clears the line.
     */
    public void setItem(Data.Item item) {
        int n;
        float[] ti;
        float[] si;

        n = 0;
        ti = si = null;
        if (item != null) {
            ti = item.getTi();
            si = item.getSi();
            if ((ti == null) || (si == null))
                n = 0;
            else {
                n = ti.length;
                if (n > si.length)
                    n = si.length;
            }
        }
        double data[][] = new double[2][n];
        for (int i = 0; i < n; i++) {
            data[0][i] = ti[i];
            // Si values are plotted as they are, with no unit conversion.
            data[1][i] = si[i];
        }
        XYPlot plot = getXYPlot();
        DefaultXYDataset ds = (DefaultXYDataset) plot.getDataset();
        // Re-adding the "TS" key replaces the previous data, so only the latest item is shown.
        ds.addSeries("TS", data);
    }

    public void languageChanged() {
        sAxis.setLabel(Global.getResText(1218));
        tAxis.setLabel(Global.getResText(1219));
    }

    public void setShapesVisible(boolean visible) {
        xyRenderer.setBaseShapesVisible(visible);
    }
}
