import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/** Базовый класс диаграмм. */
public class Chart
    extends JPanel
{
    /* Цвет фона области графических данных. */
    private Color canvasColor = Color.LIGHT_GRAY;

    /* Отступы области данных. */
    private int marginLeft = 44;
    private int marginTop = 8;
    private int marginRight = 8;
    private int marginBottom = 18;

    /* Надписи и их характеристики. */
    private String xLabel = "";
    private String yLabel = "";
    private boolean xLabelEnabled = true;
    private boolean yLabelEnabled = true;
    private Color xLabelColor = null;
    private Color yLabelColor = null;
    private Font xLabelFont = null;
    private Font yLabelFont = null;

    /* Перекрестие. */
    private boolean crosshairEnabled = true;
    private Color crosshairColor = new Color(255, 255, 0);

    /* Подсказка для перекрестия. */
    private Color crosshairHintBackgroundColor = Color.WHITE;
    private Color crosshairHintForegroundColor = Color.BLACK;
    private Font crosshairHintFont = null;

    /* Хранилище слушателей и событий. */
    private EventListenerList chartListenerList = new EventListenerList();

    public Chart()
    {
	// Entering, leaving and moving the mouse trigger a repaint only while the crosshair is
	// enabled. That way the crosshair follows the pointer or disappears.
	addMouseListener(new MouseAdapter()
	{
	    public void mouseEntered(MouseEvent event)
	    {
		if (crosshairEnabled) repaint();
	    }

	    public void mouseExited(MouseEvent event)
	    {
		if (crosshairEnabled) repaint();
	    }
	});

	addMouseMotionListener(new MouseMotionAdapter()
	{
	    public void mouseMoved(MouseEvent event)
	    {
		if (crosshairEnabled) repaint();
	    }
	});
    }

    /* Устанавливает и возвращает цвет фона области графических данных. */

    public Color getCanvasColor()
    {
	return canvasColor;
    }

    public void setCanvasColor(Color newCanvasColor)
    {
	canvasColor = newCanvasColor;
    }

    /* Устанавливает и возвращает отступы области данных. */

    public int getMarginLeft()
    {
	return marginLeft;
    }

    public void setMarginLeft(int newMarginLeft)
    {
	marginLeft = newMarginLeft;
    }

    public int getMarginTop()
    {
	return marginTop;
    }

    public void setMarginTop(int newMarginTop)
    {
	marginTop = newMarginTop;
    }

    public int getMarginRight()
    {
	return marginRight;
    }

    public void setMarginRight(int newMarginRight)
    {
	marginRight = newMarginRight;
    }

    public int getMarginBottom()
    {
	return marginBottom;
    }

    public void setMarginBottom(int newMarginBottom)
    {
	marginBottom = newMarginBottom;
    }

    public void setMargins(int newMarginLeft,
			   int newMarginTop,
			   int newMarginRight,
			   int newMarginBottom)
    {
	setMarginLeft(newMarginLeft);
	setMarginTop(newMarginTop);
	setMarginRight(newMarginRight);
	setMarginBottom(newMarginBottom);
    }

    /** Генерирует оптимальный набор отсчетов для осей в диапазоне
	[min, max], с расчетом того, что значение w - ширина оси в
	точках. */

    protected Marks generateMarks(float min, float max, int w)
    {
	Marks marks = new Marks();
	// An empty or inverted range, or a non-positive axis width, gives an empty Marks rather than
	// an exception.
	if (max <= min) return marks;
	if (w <= 0) return marks;
	float range = max - min;

	/* Получаем экспоненциальное представление диапазона. */
	DecimalFormat df = new DecimalFormat("00.0E0");
	// With pattern "00.0E0" the mantissa keeps two integer digits, so a range of 37.5 formats as
	// "37E0" or similar. The text splits at 'E' into a two-digit number and a power of ten.
	String text = df.format(range);
	int pos = text.indexOf('E');
	if (pos < 0) return marks;
	String rangeNumberText = text.substring(0, pos);
	String rangePowerText = text.substring(pos + 1);

	/* Получаем число для шага. */
	int rangeNumber = 0;
	try
	{
	    // If parsing fails, rangeNumber stays 0. That leads to a step of 1 in the range's power,
	    // not to an error.
	    rangeNumber = df.parse(rangeNumberText).intValue();
	}
    	catch (Exception exception)
	{
	}
	// The leading two digits divided by 10 give a value from 1 to 9. It is snapped to a step of 1,
	// 2, 5 or 10 in units of the same power. For example, 37 becomes 3, which snaps to 5, so the
	// step is 5E0.
	int deltaNumber = rangeNumber / 10;
	if (deltaNumber > 5)
	    deltaNumber = 10; else
	    if (deltaNumber > 2)
		deltaNumber = 5; else
		if (deltaNumber > 1)
		    deltaNumber = 2; else
		    deltaNumber = 1;

	/* Получаем шаг. */
	text = deltaNumber + "E" + rangePowerText;
	float delta = 0.0f;
	try
	{
	    // The step is rebuilt as text like "5E0" and parsed back with the same format. If the
	    // parse fails, delta stays 0 and no marks are produced.
	    delta = df.parse(text).floatValue();
	}
    	catch (Exception exception)
	{
	}
	// A zero step would make the loop below never end, so the empty set is returned instead.
	if (delta == 0.0f) return marks;

	/* Ищем первую отметку, кратную шагу. */
	double from = Math.round((double)min / delta + 0.5) * delta;

	/* Теперь заполняем от самой первой отметки до последней. */
	NumberFormat nf = NumberFormat.getInstance();
	// Marks stop strictly below max, and the loop runs in double precision to limit drift from
	// repeated addition. The w argument is only checked for being positive and does not change the
	// step.
	for (double value = from; value < max; value += delta)
	{
	    Mark mark = new Mark();
	    mark.setValue((float)value);
	    mark.setText(nf.format(value));
	    marks.add(mark);
	}

	return marks;
    }

    /* Рисует диаграмму. */

    public void paint(Graphics g)
    {
	// The whole panel is painted with the same routine that accepts an explicit rectangle, so
	// subclasses can reuse it for sub-areas.
	paint(g, 0, 0, getWidth(), getHeight());
    }

    /* Рисует диаграмму. */

    public void  paint(Graphics g, int x, int y, int w, int h)
    {
	/* Проверяем. */
	if (w <= 0) return;
	if (h <= 0) return;

	/* Заполняем фоновым цветом. */
	g.setColor(getBackground());
	g.fillRect(x, y, w, h);

	/* Рисуем области графических данных. */
	drawCanvas(g,
		   x + marginLeft,
		   y + marginTop,
		   w - marginLeft - marginRight,
		   h - marginTop - marginBottom);

	/* Рисуем надписи для осей. */
	drawXYLabel(g, x, y, w, h);
    }

    /* Рисует область графических данных. */

    protected void drawCanvas(Graphics g,
			      int x, int y,
			      int w, int h)
    {
	/* Проверяем. */
	if (w <= 0) return;
	if (h <= 0) return;

	/* Рисуем. */
	g.setColor(canvasColor);
	g.fillRect(x, y, w, h);
    }

    /* Рисует перекрестие. */

    protected void drawCrosshair(Graphics g,
				 int x, int y,
				 int w, int h)
    {
	/* Проверяем. */
	if (w <= 1) return;
	if (h <= 1) return;
	// getMousePosition returns null when the pointer is outside the panel. Together with the
	// bounds checks, this keeps the crosshair strictly inside the given area.
	Point mouse_pos = getMousePosition();
	if (mouse_pos == null) return;
	if (mouse_pos.x < x) return;
	if (mouse_pos.x >= x + w) return;
	if (mouse_pos.y < y) return;
	if (mouse_pos.y >= y + h) return;

	/* Ок, рисуем перекрестие. */
	Color saved_color = g.getColor();
	g.setColor(getCrosshairColor());
	g.drawLine(x, mouse_pos.y, x + w, mouse_pos.y);
	g.drawLine(mouse_pos.x, y, mouse_pos.x, y + h);
	g.setColor(saved_color);
	// The hint listeners run only when the crosshair was actually drawn.
	paintCrosshairHint(g);
    }

    /* Возвращает и устанавливает текст подписи оси X. */

    public String getXLabel()
    {
	// A null label is reported as an empty string, so measuring and drawing never receive null.
	if (xLabel == null) return "";
	return xLabel;
    }

    public void setXLabel(String value)
    {
	xLabel = value;
    }

    /* Возвращает и устанавливает текст подписи оси Y. */

    public String getYLabel()
    {
	if (yLabel == null) return "";
	return yLabel;
    }

    public void setYLabel(String value)
    {
	yLabel = value;
    }

    /* Возвращает и устанавливает видимость подписи оси X. */

    public boolean isXLabelEnabled()
    {
	return xLabelEnabled;
    }

    public void setXLabelEnabled(boolean value)
    {
	xLabelEnabled = value;
    }

    /* Возвращает и устанавливает видимость подписи оси Y. */

    public boolean isYLabelEnabled()
    {
	return yLabelEnabled;
    }

    public void setYLabelEnabled(boolean value)
    {
	yLabelEnabled = value;
    }

    /* Возвращает и устанавливает цвет подписи оси X. */

    public Color getXLabelColor()
    {
	// A null colour means the component foreground is used, and it follows later foreground
	// changes.
	if (xLabelColor == null) return getForeground();
	return xLabelColor;
    }

    public void setXLabelColor(Color color)
    {
	xLabelColor = color;
    }

    /* Возвращает и устанавливает цвет подписи оси Y. */

    public Color getYLabelColor()
    {
	if (yLabelColor == null) return getForeground();
	return yLabelColor;
    }

    public void setYLabelColor(Color color)
    {
	yLabelColor = color;
    }

    /* Возвращает и устанавливает шрифт подписи оси X. */

    public Font getXLabelFont()
    {
	// A null font falls back to the component font at each call.
	if (xLabelFont == null) return getFont();
	return xLabelFont;
    }

    public void setXLabelFont(Font font)
    {
	xLabelFont = font;
    }

    /* Возвращает и устанавливает шрифт подписи оси Y. */

    public Font getYLabelFont()
    {
	if (yLabelFont == null) return getFont();
	return yLabelFont;
    }

    public void setYLabelFont(Font font)
    {
	yLabelFont = font;
    }

    /* Возвращает и устанавливает видимость перекрестия. */

    public boolean isCrosshairEnabled()
    {
	return crosshairEnabled;
    }

    public void setCrosshairEnabled(boolean value)
    {
	crosshairEnabled = value;
    }

    /* Возвращает и устанавливает цвет перекрестия. */

    public Color getCrosshairColor()
    {
	return crosshairColor;
    }

    public void setCrosshairColor(Color value)
    {
	crosshairColor = value;
    }

    /* Возвращает и устанавливает цвет фона подсказки перекрестия. */

    public Color getCrosshairHintBackgroundColor()
    {
	return crosshairHintBackgroundColor;
    }

    public void setCrosshairHintBackgroundColor(Color value)
    {
	crosshairHintBackgroundColor = value;
    }

    /* Возвращает и устанавливает цвет текста подсказки перекрестия. */

    public Color getCrosshairHintForegroundColor()
    {
	return crosshairHintForegroundColor;
    }

    public void setCrosshairHintForegroundColor(Color color)
    {
	crosshairHintForegroundColor = color;
    }

    /* Добавляет и удаляет событие рисования подсказки
       перекрестия. */

    public void addCrosshairHintPaintListener(CrosshairHintPaintListener listener)
    {
	chartListenerList.add(CrosshairHintPaintListener.class, listener);
    }

    public void removeCrosshairHintPaintListener(CrosshairHintPaintListener listener)
    {
	chartListenerList.remove(CrosshairHintPaintListener.class, listener);
    }

    /* Вызывает событие рисования подсказки перекрестия. */

    protected void paintCrosshairHint(Graphics g)
    {
	CrosshairHintPaintEvent event = new CrosshairHintPaintEvent(this);
	// A fresh event is made per paint. Listeners are called in the order returned by
	// EventListenerList, all with the same Graphics.
	for (CrosshairHintPaintListener listener: chartListenerList.getListeners(CrosshairHintPaintListener.class))
	    listener.paint(event, g);
    }

    /* Возвращает и устанавливает шрифт текста подсказки перекрестия. */

    public Font getCrosshairHintFont()
    {
	if (crosshairHintFont == null) return getFont();
	return crosshairHintFont;
    }

    public void setCrosshairHintFont(Font font)
    {
	crosshairHintFont = font;
    }

    /* Рисует подпись оси X. */

    protected void drawXLabel(Graphics g, int x, int y, int w, int h)
    {
	/* Готовим. */
	Graphics2D g2 = (Graphics2D)g;
	Font saved_font = g2.getFont();
	g2.setFont(getXLabelFont());
	Color saved_color = g2.getColor();
	g2.setColor(getXLabelColor());

	/* Получаем и устанавливаем позицию текста. */
	String text = getXLabel();
	Rectangle2D text_r = g2.getFont().getStringBounds(text, g2.getFontRenderContext());
	int text_w = (int)text_r.getWidth();
	int text_h = (int)text_r.getHeight();
	// The X label is centred horizontally over the data area and placed so that its bounds touch
	// the bottom edge. getY is negative for the ascent, so subtracting it shifts the baseline
	// down.
	int text_x = x + getMarginLeft() + (w - getMarginLeft() - getMarginRight()) / 2 - text_w / 2;
	int text_y = y + h - text_h - (int)text_r.getY();

	/* Рисуем. */
	g2.drawString(text, text_x, text_y);
	g2.setColor(saved_color);
	g2.setFont(saved_font);
    }

    /* Рисует подпись оси Y. */

    protected void drawYLabel(Graphics g, int x, int y, int w, int h)
    {
	/* Готовим. */
	Graphics2D g2 = (Graphics2D)g;
	Font saved_font = g2.getFont();
	g2.setFont(getYLabelFont());
	Color saved_color = g2.getColor();
	g2.setColor(getYLabelColor());

	/* Получаем и устанавливаем позицию текста. */
	String text = getYLabel();
	Rectangle2D text_r = g2.getFont().getStringBounds(text, g2.getFontRenderContext());
	int text_w = (int)text_r.getWidth();
	// After rotating by about minus 90 degrees, the drawing x axis points up the panel. Here,
	// text_x measures distance along the vertical, and the label is centred on the data area's
	// height.
	int text_x = y - getMarginBottom() + (h - ((h - getMarginTop() - getMarginBottom()) / 2 - text_w / 2));
	int text_y = x - (int)text_r.getY() - 1;

	// The transform is saved before rotating and restored after drawing, so later drawing on g is
	// not left rotated.
	AffineTransform saved_transform = g2.getTransform();

	/* Рисуем. */
	g2.rotate(-1.57);
	g2.drawString(text, -text_x, text_y);
	g2.setTransform(saved_transform);
	g2.setColor(saved_color);
	g2.setFont(saved_font);
    }

    /* Рисует надписи для осей. */

    protected void drawXYLabel(Graphics g, int x, int y, int w, int h)
    {
	/* Проверяем. */
	if (w <= 0) return;
	if (h <= 0) return;

	/* Рисуем. */
	if (xLabelEnabled) drawXLabel(g, x, y, w, h);
	if (yLabelEnabled) drawYLabel(g, x, y, w, h);
    }

    /* Хранит отметки для осей. */

    static public class Mark
    {
	private String text = "";
	private float value = 0.0f;

	public Mark()
	{
	}

	public Mark(float value, String text)
	{
	    this.value = value;
	    this.text = text;
	}

	public String getText()
	{
	    return text;
	}

	public void setText(String newText)
	{
	    text = newText;
	}

	public float getValue()
	{
	    return value;
	}

	public void setValue(float newValue)
	{
	    value = newValue;
	}
    }

    /* Хранит набор отсчетов для осей. */

    static public class Marks
    {
	/**
	 * The raw list holds only Mark objects, and get casts each element back to Mark.
	 */
	private final ArrayList list = new ArrayList();

	public int getCount()
	{
	    return list.size();
	}

	public void add(Mark newMark)
	{
	    list.add(newMark);
	}

	public void insert(int index, Mark newMark)
	{
	    list.add(index, newMark);
	}

	public void remove(int index)
	{
	    list.remove(index);
	}

	public void removeAll()
	{
	    list.clear();
	}

	public Mark get(int index)
	{
	    return (Mark)list.get(index);
	}

	public void set(int index, Mark newMark)
	{
	    list.set(index, newMark);
	}
    }

    /* Событие рисования подсказки под перекрестием. */

    static public class CrosshairHintPaintEvent
	extends ActionEvent
    {
	public CrosshairHintPaintEvent(Object source)
	{
	    // The command string is empty. Only the source identifies which chart requested the hint.
	    super(source, ActionEvent.ACTION_PERFORMED, "");
	}
    } // CrosshairHintPaintEvent

    /* Интерфейс слушателя, который рисует подсказку для перекрестия. */

    static public interface CrosshairHintPaintListener
	extends EventListener
    {
	public void paint(CrosshairHintPaintEvent event, Graphics g);
    } // CrosshairHintPaintListener
}
