/*
 * Single-line XY plot of an item's Fi values, converted by Global.fToUnits, against its Ti values,
 * drawn in blue with the legend removed. The constructor installs one DefaultXYDataset and
 * renderer and binds them to tAxis as the domain and fAxis as the range. setItem rebuilds the
 * series on every call. languageChanged sets both axis captions and picks the F caption from
 * Global.fUnits.
 */
import java.awt.Color;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.DefaultXYDataset;

public class TFChart extends SignalChart {
    
    private final NumberAxis fAxis = new NumberAxis();
    private final NumberAxis tAxis = new NumberAxis();
    private final StandardXYItemRenderer xyRenderer = new StandardXYItemRenderer();

    public TFChart() {
        super();
        
        XYPlot plot = (XYPlot) getPlot();
        DefaultXYDataset ds;
        ds = new DefaultXYDataset();
        plot.setDataset(0, ds);
        xyRenderer.setSeriesPaint(0, Color.BLUE);
        xyRenderer.setBaseShapesVisible(false);
        plot.setRenderer(xyRenderer);
        // Axes
        fAxis.setAutoRangeIncludesZero(true);
        fAxis.setAxisLineVisible(true);
        fAxis.setLabelFont(axisLabelFont);
        fAxis.setTickLabelFont(tickLabelFont);
        plot.setRangeAxis(fAxis);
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
     * Points are cut to the shorter array, so 5 times and 3 values give 3 points. A null item or
     * null array gives zero points, which empties the plot.
     */
    public void setItem(Data.Item item) {
        int n;
        float[] ti;
        float[] fi;

        n = 0;
        ti = fi = null;
        if (item != null) {
            ti = item.getTi();
            fi = item.getFi();
            if ((ti == null) || (fi == null))
                n = 0;
            else {
                n = ti.length;
                if (n > fi.length)
                    n = fi.length;
            }
        }
        double data[][] = new double[2][n];
        for (int i = 0; i < n; i++) {
            data[0][i] = ti[i];
            data[1][i] = Global.fToUnits(fi[i]);
        }
        XYPlot plot = getXYPlot();
        // The cast relies on the constructor having put a DefaultXYDataset at index 0.
        DefaultXYDataset ds = (DefaultXYDataset) plot.getDataset();
        // DefaultXYDataset replaces a series that has the same key, so repeated calls overwrite
        // "TF" instead of adding lines.
        ds.addSeries("TF", data);
    }

    public void languageChanged() {
        tAxis.setLabel(Global.getResText(1219));
        // The caption is 1220 when fUnits is 0 and 1221 otherwise. Call this again after fUnits
        // changes to refresh the label.
        fAxis.setLabel(Global.getResText((Global.fUnits == 0) ? 1220 : 1221));
    }

    public void setShapesVisible(boolean visible) {
        xyRenderer.setBaseShapesVisible(visible);
    }
}
