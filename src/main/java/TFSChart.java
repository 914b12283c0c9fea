/*
 * Plots two series from one item against a shared time axis: Fi, converted by Global.fToUnits, in
 * blue through dataset 0, and Si in dark green through dataset 1. Each dataset has its own
 * renderer and its own range axis, fAxis and sAxis, so the two curves keep independent vertical
 * scales. setItem rebuilds both series together. languageChanged sets the three axis captions, and
 * setShapesVisible switches point shapes on both renderers at once.
 */
import java.awt.Color;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.DefaultXYDataset;

public class TFSChart extends SignalChart {
    
    private final NumberAxis fAxis = new NumberAxis();
    private final NumberAxis sAxis = new NumberAxis();
    private final NumberAxis tAxis = new NumberAxis();
    private final StandardXYItemRenderer fRenderer = new StandardXYItemRenderer();
    private final StandardXYItemRenderer sRenderer = new StandardXYItemRenderer();

    public TFSChart() {
        super();
        
        XYPlot plot = (XYPlot) getPlot();
        DefaultXYDataset fDs, sDs;
        fDs = new DefaultXYDataset();
        sDs = new DefaultXYDataset();
        // Dataset indices matter: setItem reads index 0 as F data and index 1 as S data, and the
        // mappings below tie index 0 to fAxis and index 1 to sAxis.
        plot.setDataset(0, fDs);
        plot.setDataset(1, sDs);
        fRenderer.setSeriesPaint(0, Color.BLUE);
        sRenderer.setSeriesPaint(0, new Color(0, 128, 0));
        fRenderer.setBaseShapesVisible(false);
        sRenderer.setBaseShapesVisible(false);
        plot.setRenderer(0, fRenderer);
        plot.setRenderer(1, sRenderer);

        // Y axes
        fAxis.setAutoRangeIncludesZero(true);
        fAxis.setAxisLineVisible(true);
        fAxis.setLabelFont(axisLabelFont);
        fAxis.setTickLabelFont(tickLabelFont);
        plot.setRangeAxis(0, fAxis);
        plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
        sAxis.setAutoRangeIncludesZero(true);
        sAxis.setAxisLineVisible(true);
        sAxis.setLabelFont(axisLabelFont);
        sAxis.setTickLabelFont(tickLabelFont);
        plot.setRangeAxis(1, sAxis);
        // Both range axes use BOTTOM_OR_LEFT, so they sit on the same side of the plot.
        plot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_LEFT);
        // X axes
        tAxis.setAutoRangeIncludesZero(true);
        tAxis.setAxisLineVisible(true);
        tAxis.setLabelFont(axisLabelFont);
        tAxis.setTickLabelFont(tickLabelFont);
        plot.setDomainAxis(0, tAxis);
        plot.setDomainAxisLocation(0, AxisLocation.BOTTOM_OR_RIGHT);
        // Dataset 1 has no explicit domain mapping, so it is drawn against the primary domain
        // axis, tAxis.
        plot.mapDatasetToDomainAxis(0, 0);
        plot.mapDatasetToRangeAxis(0, 0);
        plot.mapDatasetToRangeAxis(1, 1);
    }

    /**
     * All three arrays must be present, or both series become empty. The point count is the
     * shortest length: lengths 10, 8 and 9 give 8.
     */
    public void setItem(Data.Item item) {
        int n;
        float[] ti;
        float[] fi;
        float[] si;

        n = 0;
        ti = fi = si = null;
        if (item != null) {
            ti = item.getTi();
            fi = item.getFi();
            si = item.getSi();
            if ((ti == null) || (fi == null) || (si == null))
                n = 0;
            else {
                n = ti.length;
                if (n > fi.length)
                    n = fi.length;
                if (n > si.length)
                    n = si.length;
            }
        }
        double fData[][] = new double[2][n];
        double sData[][] = new double[2][n];
        for (int i = 0; i < n; i++) {
            // Both series take the same time value, so each F point lines up vertically with its S
            // point.
            fData[0][i] = sData[0][i] = ti[i];
            fData[1][i] = Global.fToUnits(fi[i]);
            sData[1][i] = si[i];
        }
        XYPlot plot = getXYPlot();
        DefaultXYDataset fDs = (DefaultXYDataset) plot.getDataset(0);
        DefaultXYDataset sDs = (DefaultXYDataset) plot.getDataset(1);
        // Each dataset holds one keyed series, and adding the same key again replaces the old
        // data.
        fDs.addSeries("F", fData);
        sDs.addSeries("S", sData);
    }

    public void languageChanged() {
        tAxis.setLabel(Global.getResText(1219));
        sAxis.setLabel(Global.getResText(1218));
        // The F caption follows Global.fUnits (1220 for 0, otherwise 1221), so it needs refreshing
        // when fUnits changes.
        fAxis.setLabel(Global.getResText((Global.fUnits == 0) ? 1220 : 1221));
    }

    public void setShapesVisible(boolean visible) {
        // Both renderers are switched together, so the two curves always show or hide shapes
        // alike.
        fRenderer.setBaseShapesVisible(visible);
        sRenderer.setBaseShapesVisible(visible);
    }
}
