/*
 * Sets up a JFreeChart on an XYPlot with a gray background, gray gridlines on both axes, and
 * shared axis and tick fonts that subclasses apply to their own axes.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;

public class SignalChart extends JFreeChart {
	
	protected Font axisLabelFont;
	protected Font tickLabelFont;
	
	public SignalChart() {
		super(new XYPlot());
		
		this.axisLabelFont = new Font("SansSerif", Font.PLAIN, 13);
		this.tickLabelFont = new Font("SansSerif", Font.PLAIN, 11);
		
		XYPlot plot = (XYPlot)this.getPlot();
		plot.setBackgroundPaint(new Color(210, 210, 210));

		plot.setDomainGridlinesVisible(true);
		plot.setDomainGridlineStroke(new BasicStroke(1));
		plot.setDomainGridlinePaint(new Color(160, 160, 160));
		
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlineStroke(new BasicStroke(1));
		plot.setRangeGridlinePaint(new Color(160, 160, 160));
		
	}

	/**
	 * These hooks do nothing here; subclasses override them.
	 */
	public void languageChanged() { /* NOP */ }

	public void setItem(Data.Item item) { /* NOP */ }

	public void setShapesVisible(boolean visible) { /* NOP */ }
}
