/*
 * Plots a single red line series of an item's si values along the domain against its fi values,
 * converted through Global.fToUnits, on the range. The constructor wires one dataset to one
 * renderer and both axes. setItem replaces that series' data, and languageChanged sets the axis
 * labels from resource texts, choosing the range label by Global.fUnits.
 */
import java.awt.Color;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.DefaultXYDataset;

public class SFChart extends SignalChart {
	
	private final NumberAxis fAxis;
	private final NumberAxis sAxis;

	private final StandardXYItemRenderer xyRenderer;
	
	public SFChart() {
		this.fAxis = new NumberAxis();
		this.sAxis = new NumberAxis();
		this.xyRenderer = new StandardXYItemRenderer();
		
		XYPlot plot = (XYPlot)this.getPlot();

		DefaultXYDataset ds = new DefaultXYDataset();
		plot.setDataset(0, ds);
		
		this.xyRenderer.setSeriesPaint(0, new Color(192, 0, 0));
		this.xyRenderer.setBaseShapesVisible(false);
		
		plot.setRenderer(this.xyRenderer);
		
		this.fAxis.setAutoRangeIncludesZero(true);
		this.fAxis.setAxisLineVisible(true);
		this.fAxis.setLabelFont(this.axisLabelFont);
		this.fAxis.setTickLabelFont(this.tickLabelFont);
		
		plot.setRangeAxis(this.fAxis);
		plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
		
		this.sAxis.setAutoRangeIncludesZero(true);
		this.sAxis.setAxisLineVisible(true);
		this.sAxis.setLabelFont(this.axisLabelFont);
		this.sAxis.setTickLabelFont(this.tickLabelFont);

		plot.setDomainAxis(0, this.sAxis);
		plot.setDomainAxisLocation(0, AxisLocation.BOTTOM_OR_RIGHT);

		plot.mapDatasetToDomainAxis(0, 0);
		plot.mapDatasetToRangeAxis (0, 0);

		this.removeLegend();
	}
	
	/**
	 * Only the first min(fi.length, si.length) pairs are plotted; a null item or array gives an
	 * empty series. Since the key is always "SF", DefaultXYDataset.addSeries replaces the previous
	 * data rather than adding another series.
	 */
	public void setItem(Data.Item item) {
		int n = 0;
		float[] fi = null;
		float[] si = null;
	    
	    if(item != null) {
		    fi = item.getFi();
		    si = item.getSi();
		    if(fi != null && si != null) {
		    	n = fi.length;
		    	if(n > si.length) n = si.length;
		    }
	    }
	    
	    double[][] data = new double[2][n];
	    for(int i = 0; i < n; i++) {
	    	data[0][i] = si[i];
	    	data[1][i] = Global.fToUnits(fi[i]);
	    }
	    
	    XYPlot plot = this.getXYPlot();
	    DefaultXYDataset ds = (DefaultXYDataset)plot.getDataset();
	    ds.addSeries("SF", data);
	}
	
	public void languageChanged() {
		this.sAxis.setLabel(Global.getResText(1218));
		this.fAxis.setLabel(Global.getResText(Global.fUnits == 0 ? 1220 : 1221));
	}

	public void setShapesVisible(boolean visible) {
	    this.xyRenderer.setBaseShapesVisible(visible);
	}
}
