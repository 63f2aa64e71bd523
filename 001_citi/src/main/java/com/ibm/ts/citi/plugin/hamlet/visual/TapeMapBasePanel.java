/*
 * Builds an SWT panel that shows a tape map plot with its X and Y legends, two sliders for
 * panning, and a bottom strip with region, wrap and LPOS fields plus wrap-selection buttons and a
 * wrap list. initialize() must run after construction: it calls createComposite() to build the
 * widgets and hooks resizing to organizeComponents(), which sets bounds from the size fields and
 * re-syncs the plot. Zoom commands from a ZoomGUI arrive in handleEvent, are pushed as ZoomData
 * onto zoomStack and applied through showTape, which sets the plot's offsets and scales and
 * recomputes slider range, thumb and position. scrollBarValueChanged turns slider moves back into
 * plot offsets. A StackLayout lets either mainCanvas or a reflectively loaded 3D map control fill
 * the panel.
 */
package com.ibm.ts.citi.plugin.hamlet.visual;

import com.ibm.ts.citi.font.CitiFont;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeDirectoryFormatter;
import com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter.TapeMapFormatter;
import com.ibm.ts.citi.util.CitiProperties;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;

/**
 * Base class for building Hamlet Tape Visualization.
 * Class all components of base panel. Mostly string controls below plot.
 * 
 * If class needs to be extended to create an alternative visualization, the 
 * method initialize should be implemented to pickup buttons and controls that are
 * unique to this visualization
 *
 */
public abstract class TapeMapBasePanel extends Canvas implements Listener
{
	private static final long serialVersionUID = 4485971292508935941L;
	/**
	 * Pixel sizes for the layout are instance fields rather than constants so the constructor can
	 * shrink them when CitiProperties.isRAP() is true.
	 */
	public int     		HEIGHT_BOTTOM_BAR 		= 200;
	public int			HEIGHT_X_LEGEND			= 70;
    public int			START_TAPE_PLOT_X		= 100;
    public int			START_TAPE_PLOT_Y		= 60;
	public int			START_WRAP_BUTTONS_X	= 650;
	public int			WIDTH_WRAP_BUTTONS		= 150;
	/**
	 * Base row of the info strip; the other rows are offsets from it, 27 px apart by default
	 * (control height 24 plus a 3 px gap).
	 */
	public static final int Y_OFFSET_ROW_1 = 5;
	public int Y_OFFSET_ROW_2 = 33;
	public int Y_OFFSET_ROW_3 = 60;
	public int Y_OFFSET_ROW_4 = 87;
	public int Y_OFFSET_ROW_5 = 114;
	public int Y_OFFSET_ROW_6 = 141;
	public int Y_OFFSET_ROW_7 = 168;
	public final int X_OFFSET_COLUMN_1 = 10;
	public int X_OFFSET_COLUMN_2 = 130;
	public int X_OFFSET_COLUMN_3 = 250;
	public int X_OFFSET_COLUMN_4 = 370;
	/**
	 * Evaluated once, as a field initializer, from the default sizes: 650 + 150 + 25 + 100 = 925.
	 * The constructor body runs after this, so a later change to WIDTH_WRAP_BUTTONS does not move
	 * this column.
	 */
	public int X_OFFSET_COLUMN_5 = START_WRAP_BUTTONS_X + WIDTH_WRAP_BUTTONS + 25 + 100;

	/**
	 * Static, so the constructor's assignment of 18 under RAP changes this height for every
	 * instance of the panel, not just the one being built.
	 */
	public static int 	HEIGHT_INFO_CONTROL = 24;
	public int 			WIDTH_INFO_FIELD = 100;
	public int 			WIDTH_INFO_LABEL = 120;
	
	// Class to do the formatting and analysis of the tape map
	public TapeMapFormatter				tmf = null;
	/**
	 * Like tmf, this reference is cleared in dispose().
	 */
	public TapeDirectoryFormatter   	tdf = null;

	
	public boolean 		DEBUG = false;										// Debug flag
    protected Canvas                    compositeMap = null;                // Holds the controls related to the tape plot
    protected Composite                 compositeInfo = null;               // Bottom holding buttons and information relating to tape plot
    protected Composite                 scrolledcompositeInfo = null;       // Bottom holding buttons and information relating to tape plot
    protected TapePlotBase               tapePlot = null;                   // Tape map
    protected XLegend                   xLegend = null;                     // Bottom address legend
    protected YLegend                   yLegend = null;                     // Left side address legend
    protected Slider                 	horizontalScrollBar = null;         // Used to scroll tape left and right
	protected Slider                 	verticalScrollBar = null;           // Used to scroll tape up and down
	/**
	 * Last slider selection applied to the plot; scrollBarValueChanged moves the plot by the
	 * difference from this value, and showTape resets it so that its own slider updates are not
	 * treated as user scrolling.
	 */
	protected int               oldScrollPosX;                           	// Used to determine one scrollbar has been changed
	protected int               oldScrollPosY;                          	// Used to determine one scrollbar has been changed
	/**
	 * Holds ZoomData entries, one pushed per zoom-in and cleared on reset; with more than one
	 * entry showTape offers "Previous Zoom" in the plot's popup menu.
	 */
	protected ArrayList        zoomStack = null;								// Each entry has position of previous zoom option. Used to return to previous zoom
	
	// Information specific widgets
	protected Label             		labelRegion = null;					// Label for region control
	protected Text              		region = null;						// Text control holding current region
	protected Label             		labelWrap = null;					// Label for wrap control
	protected Text              		wrap = null;						// Text control holding current wrap as defined by user
	protected Label             		labelLpos = null;					// Label for LPOS control
	protected Text              		lpos = null;						// Text control holding current the longitudinal position
	protected Button            		buttonBWD = null;					// Push button to select backward wraps for wrap listbox
	protected Button            		buttonFWD = null;					// Push button to select forward wraps for wrap listbox
	protected Button            		buttonAll = null;					// Push button to select all wraps for wrap listbox
	protected List              		listWraps = null;					// Listbox that lists all tape wraps
	
	/**
	 * Chooses which child fills this panel: mainCanvas normally, or the 3D map control after the
	 * "Show 3D Plot" button is pressed.
	 */
	protected StackLayout stackLayout;									// Stack Layout for swapping out Tape Popup View with main and 3dMap View						
	protected Canvas mainCanvas;										// The main Visual Canvas and Controls
	
	protected int style;			// Canvas Style when Tape Map dialog popped up
	
	protected Bundle platformBundle;
	protected Composite thisComposite;
	
	private Button show3dPlot;
	/**
	 * Created on the first 3D button press and reused by later presses until reset3dInstance() or
	 * dispose() disposes it.
	 */
	private Object map3dInstance = null;							// 3d map instance if fast tape is available and user request 3d map viewing
	
	/**
	 * When null or empty, the 3D button stays hidden and its clicks do nothing. A subclass must
	 * set it before createComposite() runs for the button to appear.
	 */
	protected String className3dMap = "";
	
	/**
	 * Constructor for dialog window that has information area populated during analysis 
	 * @param parent
	 * @param style
	 * @param tapeMapFormatter
	 */
	public TapeMapBasePanel(Composite parent, int style, TapeMapFormatter tapeMapFormatter)
	{
		super(parent, style);
		tmf = tapeMapFormatter;
		zoomStack = new ArrayList();				// Initialize zoom stack
		this.style = style;
		
	    // Bundle from which className3dMap is loaded reflectively, both to decide the button's
	    // visibility and to build the 3D control.
	    platformBundle = Platform.getBundle("com.ibm.ts.citi.hamlet"); //$NON-NLS-1$
		thisComposite = this;

		// Any "debug" key turns on DEBUG; its value is not checked.
		if (CitiProperties.properties != null)
		{
	        Map map = CitiProperties.properties;
	        if (map.containsKey("debug"))
	        	DEBUG = true;
		}
	    
	    // Adjust sizes if ruuning under RAP
	    if (CitiProperties.isRAP())
	    {
	    	// Rows are recomputed with the smaller control height and the same 3 px gap: 5, 26,
	    	// 47, 68, 89, 110 and 131 for rows 1 to 7.
	    	HEIGHT_INFO_CONTROL = 18;
	    	HEIGHT_X_LEGEND = 45;
	    	HEIGHT_BOTTOM_BAR = 155;
	    	Y_OFFSET_ROW_2 = Y_OFFSET_ROW_1 + HEIGHT_INFO_CONTROL + 3;
	    	Y_OFFSET_ROW_3 = Y_OFFSET_ROW_2 + HEIGHT_INFO_CONTROL + 3;
	    	Y_OFFSET_ROW_4 = Y_OFFSET_ROW_3 + HEIGHT_INFO_CONTROL + 3;
	    	Y_OFFSET_ROW_5 = Y_OFFSET_ROW_4 + HEIGHT_INFO_CONTROL + 3;
	    	Y_OFFSET_ROW_6 = Y_OFFSET_ROW_5 + HEIGHT_INFO_CONTROL + 3;
	    	Y_OFFSET_ROW_7 = Y_OFFSET_ROW_6 + HEIGHT_INFO_CONTROL + 3;
	    	WIDTH_WRAP_BUTTONS		= 120;

	    	START_TAPE_PLOT_X = 70;
	    	START_TAPE_PLOT_Y = 40;
	    }
	}
	
	/**
	 * Brings the main visualization back in front of the 3D view; stackLayout is only created in
	 * createComposite(), so initialize() must have run first.
	 */
	public void setMainCanvastonTop()
	{
		stackLayout.topControl = mainCanvas;
		layout();
	}
	
    /**
     * Depth-first search from c for the first Button whose text equals name exactly, checking c
     * itself and then each child in order; returns null when nothing matches. ScrolledComposite,
     * Group and Canvas are all Composites, so every container is searched.
     */
    Control findButtonControlByName(Control c, String name)
    {
    	if( c instanceof Button)
    	{
    		Button b = (Button)c;
    		if (b.getText().compareTo(name) == 0)
    			return b;
    	}
    	
    	if (c instanceof Composite || c instanceof ScrolledComposite || c instanceof Group || c instanceof Canvas)
    	{
  		   Composite composite = (Composite) c;
  		   
  	      if (composite.getChildren() == null)
  	    	  return null;
  	      
  		   for (int i = 0; i < composite.getChildren().length; i++) 
  		   {
  			   Control result = findButtonControlByName(composite.getChildren()[i], name);
  			   if (result != null) {
  				   return result;
  			   }
  		   }
    	}
	   
	   return null;
    }

	// Allow for processing to be called right after tapeMap is known
	public void initialize()
	{
		// Widgets must exist before the resize listener is added, because organizeComponents()
		// sets bounds on the legends, sliders and composites without null checks.
		createComposite();
		
		// If resize composite and then calculate new sizes of components
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
					// Every resize recomputes all bounds and reapplies the current zoom, so slider
					// ranges and legends follow the new plot size.
					organizeComponents();
			}
		});
		
		// Use default zoom /offset
		if (tapePlot != null)
			tapePlot.initialize(this, 0.0,0.0,1.d,1.d);
	}


	/**
	 * Disposes the cached 3D control so that the next press of the 3D button builds a new one.
	 */
	public void reset3dInstance()
	{
		if (map3dInstance != null)
		{
			((Control)map3dInstance).dispose();		// Getting rid of alternate instance of 3D Map
			map3dInstance = null;
		}
	}
	
	protected void organizeComponents()
	{
		// Takes 25 px off the parent's height. Example: with a 1000x800 parent and default sizes,
		// height is 775; the plot sits at (100,60) and is 1000-100-40 = 860 wide and 775-200-70-60
		// = 445 high.
		int height = this.getParent().getSize().y - 25;
		int width = this.getParent().getSize().x;
		
		
		if (tapePlot != null)
			tapePlot.setBounds(new Rectangle(START_TAPE_PLOT_X,
											START_TAPE_PLOT_Y,
											width - START_TAPE_PLOT_X - 40,
											height - HEIGHT_BOTTOM_BAR - HEIGHT_X_LEGEND - START_TAPE_PLOT_Y));
		
		// Continuing the example, the map area is 775-200-10 = 565 high, and the info strip begins
		// at 775-209 = 566 and is 209 high.
		compositeMap.setBounds(0, 0, this.getParent().getSize().x, height - HEIGHT_BOTTOM_BAR - 10);
		
		int scrollbarWidth = 4;
		scrolledcompositeInfo.setBounds(0, height - HEIGHT_BOTTOM_BAR - 9, width - scrollbarWidth, HEIGHT_BOTTOM_BAR + 9);
		
		// The X legend sits directly under the plot (y = 775-70-200 = 505) with the same x
		// position and width, so its labels line up with the plot's columns.
		xLegend.setBounds(new Rectangle(START_TAPE_PLOT_X,
										height - HEIGHT_X_LEGEND - HEIGHT_BOTTOM_BAR,
										width - START_TAPE_PLOT_X - 40,
										HEIGHT_X_LEGEND));
		
		yLegend.setBounds(new Rectangle(1, START_TAPE_PLOT_Y,
										START_TAPE_PLOT_X-5,
										height - HEIGHT_BOTTOM_BAR - HEIGHT_X_LEGEND - START_TAPE_PLOT_Y));
		
		// The horizontal slider is 18 px high and sits above the plot, ending 10 px above its top
		// (y = 60-28 = 32 by default). The vertical slider is placed in the 40 px margin to the
		// plot's right.
		horizontalScrollBar.setBounds(new Rectangle(START_TAPE_PLOT_X,
													START_TAPE_PLOT_Y - 10 - 18,
													width - START_TAPE_PLOT_X - 40,
													18));
													
		verticalScrollBar.setBounds(new Rectangle(width - 40,
													START_TAPE_PLOT_Y,
													18,
													height - HEIGHT_BOTTOM_BAR - HEIGHT_X_LEGEND - START_TAPE_PLOT_Y));
		// Reapplies the current offsets and scales so that the slider maximum, thumb and legends
		// are recomputed for the new plot size.
		if (tapePlot != null)
			showTape(tapePlot.offsetX,tapePlot.offsetY,tapePlot.zoomScaleX,tapePlot.zoomScaleY);
		if (tapePlot != null)
			xLegend.updateData(tapePlot.lengthOneSector, tapePlot.offsetX, tapePlot.firstVisibleRegion, tapePlot.lastVisibleRegion);
		if (tapePlot != null)
			yLegend.updateData(tapePlot.widthOneTrack, tapePlot.offsetY, tapePlot.firstVisibleTrack, tapePlot.lastVisibleTrack);
	}												
	
	
	/**
	 * Method to build and attach component to dialog
	 *
	 */
	protected void createComposite()
	{
		// Widgets are built on mainCanvas rather than on this panel, so the StackLayout can swap
		// the whole visualization for the 3D control.
		mainCanvas = new Canvas(this, style);		// Main Tape Visualization created here
		mainCanvas.setLayout(null);
		stackLayout = new StackLayout();
		this.setLayout(stackLayout);
		stackLayout.topControl = mainCanvas;
		layout();
	    
	    // Font for the information controls
	    Font theFont = CitiFont.getTahoma8Font();
	    
	    // For RAP, use plain canvases and the system font
	    if (CitiProperties.isRAP())
	    {
	    	theFont = Display.getCurrent().getSystemFont();
	    	scrolledcompositeInfo = new Canvas(mainCanvas, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
	        compositeInfo = new Canvas(scrolledcompositeInfo, SWT.NONE);
	    }
	    else
	    {
	    	scrolledcompositeInfo = new ScrolledComposite(mainCanvas, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
	        compositeInfo = new ScrolledComposite(scrolledcompositeInfo, SWT.NONE);
	    	((ScrolledComposite)scrolledcompositeInfo).setContent(compositeInfo);
	    }


	    compositeMap = new Canvas(mainCanvas, SWT.NONE);

	    // The info area gets a fixed width of 1300 px, so in the scrolled version it can be
	    // scrolled when the panel is narrower.
	    compositeInfo.setBounds (0,  0, 1300, HEIGHT_BOTTOM_BAR);
	    
	    compositeMap.setLayout(null);
	    
	    // The Y legend reads the map density from tmf, so tmf must be non-null by this point. The
	    // bounds set in these two methods are provisional; organizeComponents() replaces them on
	    // resize.
	    createCompositeXLegendPanel();
	    createCompositeYLegendPanel();
	    
	    horizontalScrollBar = new Slider(compositeMap, SWT.NONE);

	    verticalScrollBar = new Slider(compositeMap, SWT.VERTICAL);
	    
	    // Information controls  
	    labelRegion   = new Label (compositeInfo, SWT.NONE);
	    region   = new Text  (compositeInfo, SWT.BORDER);
	    labelWrap   = new Label (compositeInfo, SWT.NONE);
	    wrap   = new Text  (compositeInfo, SWT.BORDER);
	    labelLpos   = new Label (compositeInfo, SWT.NONE);
	    lpos = new Text  (compositeInfo, SWT.BORDER);
	    buttonBWD = new Button(compositeInfo, SWT.NONE);
	    buttonFWD = new Button(compositeInfo, SWT.NONE);
	    buttonAll = new Button(compositeInfo, SWT.NONE);
	    listWraps = new List(compositeInfo, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);


	    // Labels go in column 1 and read-only value fields in column 2, on rows 1 to 3; the fields
	    // are filled only by showCursorPos.
	    labelRegion.setBounds(new Rectangle(X_OFFSET_COLUMN_1, Y_OFFSET_ROW_1, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
	    labelRegion.setText("Region");
	    labelRegion.setFont(theFont);
	    // The e4 CSS engine reads this key to apply the CitiHamletBold style class to the widget.
	    labelRegion.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");

	    region.setBounds(new Rectangle(X_OFFSET_COLUMN_2, Y_OFFSET_ROW_1, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL));
	    region.setEditable(false);
	    region.setFont(theFont);
	    region.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
	    region.setToolTipText("Logitudinal Region of Tape");

	    labelWrap.setBounds(new Rectangle(X_OFFSET_COLUMN_1, Y_OFFSET_ROW_2, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
	    labelWrap.setText("Wrap");
	    labelWrap.setFont(theFont);
	    labelWrap.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");

	    wrap.setBounds(new Rectangle(X_OFFSET_COLUMN_2, Y_OFFSET_ROW_2, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL));
	    wrap.setEditable(false);
	    wrap.setFont(theFont);
	    wrap.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
	    wrap.setToolTipText("Current Wrap");

	    labelLpos.setBounds(new Rectangle(X_OFFSET_COLUMN_1, Y_OFFSET_ROW_3, WIDTH_INFO_LABEL, HEIGHT_INFO_CONTROL));
	    labelLpos.setText("LPOS");
	    labelLpos.setFont(theFont);
	    labelLpos.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");

	    lpos.setBounds(new Rectangle(X_OFFSET_COLUMN_2, Y_OFFSET_ROW_3, WIDTH_INFO_FIELD, HEIGHT_INFO_CONTROL));
	    lpos.setEditable(false);
	    lpos.setFont(theFont);
	    lpos.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
	    lpos.setToolTipText("Current Longitudinal Position");

	    buttonBWD.setText("BWD Wraps");
	    buttonBWD.setFont(theFont);
	    buttonBWD.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
	    buttonAll.setText("All Wraps");
	    buttonAll.setFont(theFont);
	    buttonAll.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
	    buttonFWD.setText("FWD Wraps");
	    buttonFWD.setFont(theFont);
	    buttonFWD.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");

	    buttonAll.setBounds(new Rectangle(START_WRAP_BUTTONS_X, Y_OFFSET_ROW_1, WIDTH_WRAP_BUTTONS, HEIGHT_INFO_CONTROL));
	    buttonFWD.setBounds(new Rectangle(START_WRAP_BUTTONS_X, Y_OFFSET_ROW_2, WIDTH_WRAP_BUTTONS, HEIGHT_INFO_CONTROL));
	    buttonBWD.setBounds(new Rectangle(START_WRAP_BUTTONS_X, Y_OFFSET_ROW_3, WIDTH_WRAP_BUTTONS, HEIGHT_INFO_CONTROL));
	    // The list sits 10 px to the right of the wrap buttons (x = 650+150+10 = 810 by default),
	    // is 100 px wide, and is 20 px shorter than the bottom bar.
	    listWraps.setBounds(new Rectangle(START_WRAP_BUTTONS_X + WIDTH_WRAP_BUTTONS + 10, Y_OFFSET_ROW_1, 100, HEIGHT_BOTTOM_BAR -20));
	    listWraps.setFont(theFont);
	    
	    listWraps.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	// A selection change only triggers a repaint of the plot; nothing else is updated
	        	// here.
	        	if (tapePlot != null)
	        		tapePlot.redraw();
	        }
	      });
	   
	    buttonBWD.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	if (listWraps == null)
	        		return;
	        	if (tapePlot == null)
	        		return;
	        	
	        	listWraps.deselectAll();
	        	// Selects every odd index. With 6 items, BWD selects 1, 3 and 5, and FWD (next)
	        	// selects 0, 2 and 4, so the two buttons split the list between them.
	        	for (int i = 1; i < listWraps.getItemCount(); i+=2)
	        		listWraps.select(i);
	        	
	        	tapePlot.redraw();
	        	
	        }
	      });
	    buttonFWD.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	if (listWraps == null)
	        		return;
	        	if (tapePlot == null)
	        		return;
	        	
	        	listWraps.deselectAll();
	        	for (int i = 0; i < listWraps.getItemCount(); i+=2)
	        		listWraps.select(i);
	        	
	        	tapePlot.redraw();
	        }
	      });
	    buttonAll.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	if (listWraps == null)
	        		return;
	        	if (tapePlot == null)
	        		return;
	        	
	        	listWraps.selectAll();
	        	
	        	tapePlot.redraw();
	        }
	      });

	    // Both sliders go to one handler, which compares each slider against its last stored
	    // position and updates whichever has moved.
	    verticalScrollBar.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	scrollBarValueChanged();
	        }
	      });
	    
	    horizontalScrollBar.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	scrollBarValueChanged();
	        }
	      });
	    
	    // Add render3d widget
	    show3dPlot = new Button(compositeInfo, SWT.NONE);
	    show3dPlot.setFont(theFont);
	    show3dPlot.setText("Show 3D Plot");
  	    show3dPlot.setData("org.eclipse.e4.ui.css.CssClassName", "CitiHamletBold");
	    // Placed in column 5, row 3, and hidden until the check at the end of this method finds
	    // the 3D class.
	    show3dPlot.setBounds(new Rectangle(X_OFFSET_COLUMN_5, Y_OFFSET_ROW_3, WIDTH_WRAP_BUTTONS, HEIGHT_INFO_CONTROL));
	    show3dPlot.setVisible(false);
	    
	    show3dPlot.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (DEBUG)
					System.out.println("ITDT_3D widget Selected");
				
				// With no class name configured, the click is ignored.
				if (className3dMap == null || className3dMap.length() <= 0)
					return;
			    try {
			        Class<?> fSpeedMap3d = platformBundle.loadClass(className3dMap);  //$NON-NLS-1$
			        if (fSpeedMap3d != null)
			        {
			        	// The 3D class must declare a constructor taking (Composite, int,
			        	// TapeMapFormatter); otherwise the exception is printed and the view stays
			        	// as it was.
			        	Constructor<?> c = fSpeedMap3d.getDeclaredConstructor(new Class[] { Composite.class, Integer.TYPE, TapeMapFormatter.class});
			        	
			        	if (map3dInstance == null)
			        	{
			        		// The parent is this panel, so the new control becomes a StackLayout
			        		// child that can be made topControl.
			        		map3dInstance = c.newInstance(new Object[] { thisComposite, Integer.valueOf(0), tmf});
			        	}
			        	
			        	// Bring new instance of fSpeedMap3d to top of layout stack
			      		if (DEBUG)
			        		System.out.println("ITDT_3D widget before layout");

			      		// Switching topControl and calling layout() on this panel is what swaps
			      		// the visible view; setMainCanvastonTop() switches back.
			      		stackLayout.topControl = (Control)map3dInstance;
			        	thisComposite.layout();
			        	
			      		if (DEBUG)
			        		System.out.println("ITDT_3D widget after layout");
			        }
			    }
			    catch (Exception err) {
			            // Any failure to load, find the constructor or instantiate the class is
			            // printed; map3dInstance stays null if construction failed.
			            err.printStackTrace();
			    }
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	    
	    try {
	    	// The class is loaded here only to decide whether the button is shown. The local named
	    	// map3dInstance holds the Class and shadows the field, which this block leaves
	    	// unchanged.
	    	if (className3dMap != null && className3dMap.length() > 0)
	    	{
		        Class<?> map3dInstance = platformBundle.loadClass(className3dMap);  //$NON-NLS-1$
		        if(map3dInstance != null)
		        {
		            String os = System.getProperty("os.name").toLowerCase();
		            // The button is shown only when os.name does not contain "mac"; on such
		            // systems it stays hidden even when the class loads.
		            if(os.indexOf("mac") == -1){
		            	show3dPlot.setVisible(true);//Display the instance
		            }
		        } 
	    	}
	    }
	    catch (ClassNotFoundException eErr) {
	            // 3D map class is unavailable, do nothing
	    }
	}



	/**
	 * Method to build legend across x axis (bottom)
	 */
	protected void createCompositeXLegendPanel()
	{    
		// The initial bounds are placeholders that organizeComponents() overwrites on the first
		// resize.
		xLegend = new XLegend(compositeMap, SWT.NONE);
		xLegend.setBounds(new Rectangle(80, getParent().getSize().y-155-25-40, 550, 45));
	}
	protected void createCompositeYLegendPanel()
	{
		// YLegend4Wraps is built with the tape's map density from tmf, so the wrap legend matches
		// the tape format.
		yLegend = new YLegend4Wraps(compositeMap, SWT.NONE, tmf.determineMapDensity(), false);
		yLegend.setBounds(new Rectangle(1,32,75,getParent().getSize().y-155-25-80));
	}
	
	/**
	 * Respond to change of scroll bar movement
	 */
	protected void scrollBarValueChanged()
	{
		// Without a plot, slider movement is ignored and the stored old positions are left
		// unchanged.
		if (tapePlot == null)
			return;
		if( oldScrollPosX != horizontalScrollBar.getSelection() )
		{
			// Selection 0 sets the offset to exactly 0, so returning the slider to its start
			// restores the origin whatever arithmetic came before.
			if(horizontalScrollBar.getSelection() == 0)
			{
				tapePlot.offsetX =  0;
			}
			else
			{
				// Slider units are scaled by zoom, so the delta is divided by zoomScaleX and then
				// converted to plot units with lengthOneSector. Example: with scale 2,
				// lengthOneSector 1000 and the slider moved from 10 to 14, xOffset =
				// (10-14)/2*1000 = -2000, and offsetX grows by 2000.
				double xOffset = ((double)oldScrollPosX - horizontalScrollBar.getSelection())/ tapePlot.zoomScaleX;
				
				// Adjust from SubBlocks to actual bytes
				xOffset = xOffset * tapePlot.lengthOneSector;
				tapePlot.offsetX -= xOffset;
			}
			// Stored after the move, so the next event measures its delta from this position.
			oldScrollPosX = horizontalScrollBar.getSelection();
			tapePlot.redraw();
			xLegend.updateData(tapePlot.lengthOneSector, tapePlot.offsetX, tapePlot.firstVisibleRegion, tapePlot.lastVisibleRegion);
			yLegend.updateData(tapePlot.widthOneTrack , tapePlot.offsetY, tapePlot.firstVisibleTrack, tapePlot.lastVisibleTrack);
		}
		if( oldScrollPosY != verticalScrollBar.getSelection() )
		{  
			if(verticalScrollBar.getSelection() == 0)
			{
				tapePlot.offsetY =  0;
			}
			else
			{
				// Same conversion as the horizontal case, using zoomScaleY and widthOneTrack.
				double yOffset = ((double)oldScrollPosY - verticalScrollBar.getSelection())/ tapePlot.zoomScaleY;
				yOffset = yOffset * tapePlot.widthOneTrack ;
				tapePlot.offsetY -= yOffset;
			}
			oldScrollPosY = verticalScrollBar.getSelection();
			tapePlot.redraw();
			xLegend.updateData(tapePlot.lengthOneSector, tapePlot.offsetX, tapePlot.firstVisibleRegion, tapePlot.lastVisibleRegion);
			yLegend.updateData(tapePlot.widthOneTrack , tapePlot.offsetY, tapePlot.firstVisibleTrack, tapePlot.lastVisibleTrack);
		}     
	}
	
	/**
	 * A negative argument blanks the matching field.
	 */
	public void showCursorPos(int region, int wrap, int lpos)
	{
		if (region >= 0)
			this.region.setText(Integer.toString(region));
		else
			this.region.setText("");
		
		// Need to translate the physical wrap position to logical wrap number
		if (wrap >= 0 && tmf != null)
		{
			// The wrap needs tmf for its density to translate a physical wrap into a logical one;
			// without tmf the wrap field is blanked.
			wrap = TapeMapFormatter.xlatePhysicalWrapToLogical(wrap, tmf.determineMapDensity());
			this.wrap.setText(Integer.toString(wrap));
		}
		else
			this.wrap.setText("");
		
		
		if (lpos >= 0)
			this.lpos.setText(Integer.toString(lpos));
		else
			this.lpos.setText("");
	}

	
	  /**
	   * Graph zoom routines, initialized popup and responds zoom commands
	   * @param offsetX
	   * @param offsetY
	   * @param scaleX
	   * @param scaleY
	   */
	  void showTape(double offsetX, double offsetY, double scaleX, double scaleY)
	  {
		 // Nothing is updated without a plot or its zoomGUI, including the sliders and legends.
		 if(tapePlot == null)
			 return;
		 
		 if (tapePlot.zoomGUI == null)
			 return;
			 
	    String[] menu1 = new String[] { "Reset Zoom", "Zoom In" };
	    String[] menu2 = new String[] { "Zoom In", "Previous Zoom", "Reset Zoom" };

		// "Previous Zoom" is offered only when the stack holds at least two entries, matching the
		// size check in handleEvent.
		if (this.zoomStack.size() > 1)
			tapePlot.zoomGUI.setPopUpMenu(menu2);
		else
			tapePlot.zoomGUI.setPopUpMenu(menu1);
	    
		tapePlot.offsetX = offsetX;
		tapePlot.offsetY = offsetY;
		tapePlot.zoomScaleX = scaleX;
		tapePlot.zoomScaleY = scaleY;
		// calculateSizes() must run before maxRegionCount, maxTrackCount and the first/last
		// visible values are read below.
		tapePlot.calculateSizes();
		tapePlot.redraw();
		// Slider ranges scale with zoom. Example: with maxTrackCount 40 and scaleY 2, the maximum
		// is 80 and the thumb is 80/2 = 40, half the range. At scale 1 the thumb is set to count +
		// 2 = 42.
		this.horizontalScrollBar.setMaximum((int)(tapePlot.maxRegionCount * scaleX));
		this.verticalScrollBar.setMaximum((int)(tapePlot.maxTrackCount * scaleY));
		
		float thumb;
		if(scaleY == 1)
			thumb = tapePlot.maxTrackCount + 2;
		else
			thumb = this.verticalScrollBar.getMaximum()/(float)scaleY;
		verticalScrollBar.setThumb((int)thumb);
		
		int selection;
		// With scaleY 2 and firstVisibleTrack 10, the selection is 20, placing the thumb over the
		// visible part of the tape.
		selection = (int)(tapePlot.firstVisibleTrack * scaleY);
		verticalScrollBar.setSelection(selection);
		
		if(scaleX == 1)
			thumb = tapePlot.maxRegionCount + 2;
		else
			thumb = this.horizontalScrollBar.getMaximum()/(float)scaleX;
		
		horizontalScrollBar.setThumb((int)thumb);
		
		selection = (int)(tapePlot.firstVisibleRegion * scaleX);
		horizontalScrollBar.setSelection(selection);
		
		// Recording the selections set here stops scrollBarValueChanged from treating them as user
		// moves and shifting the offsets again.
		oldScrollPosX = horizontalScrollBar.getSelection();
		oldScrollPosY = verticalScrollBar.getSelection();
		
		xLegend.updateData(tapePlot.lengthOneSector, tapePlot.offsetX, tapePlot.firstVisibleRegion, tapePlot.lastVisibleRegion);
		yLegend.updateData(tapePlot.widthOneTrack , tapePlot.offsetY, tapePlot.firstVisibleTrack, tapePlot.lastVisibleTrack);
	  }
	  
	@Override
	public void handleEvent(Event event) {
		
		// Only events carrying a ZoomGUI in event.data are handled; all others are ignored.
		Object object2Test = event.data;
		if (object2Test instanceof ZoomGUI)
        {
            ZoomGUI zg = (ZoomGUI) event.data;
            TapePlotBase pp = (TapePlotBase) zg
                    .GetBasePanel();

            // The command text is compared with ==, so the sender must pass these exact string
            // literals for a branch to run.
            if (event.text == "Mouse Released" || event.text == "Zoom In")
            {
            	// Selections under 15 px in either direction are ignored, so a click or small drag
            	// does not zoom.
            	if (zg.getSelectedRectangle().width < 15 || zg.getSelectedRectangle().height < 15)
            		return;
            	
            	double newScaleX,newScaleY;
                // Use rectangle to define zoom
                newScaleX = pp.getClientArea().width;
                newScaleY = pp.getClientArea().height;
                
                newScaleX /=  zg.getSelectedRectangle().width;
                newScaleY /=  (zg.getSelectedRectangle().height + 1);
                
                // Need to determine actual offset of selected rect
                double newOffsetX = pp.getOffsetX() * newScaleX + zg.getSelectedRectangle().x * newScaleX;
                double newOffsetY = pp.getOffsetY() * newScaleY + zg.getSelectedRectangle().y * newScaleY;
                
                // The new factor is multiplied into the current zoom, so repeated zooms compound.
                newScaleX = newScaleX * pp.zoomScaleX;
                newScaleY = newScaleY * pp.zoomScaleY;
                ZoomData zd = new ZoomData(0, newOffsetX, newOffsetY, newScaleX, newScaleY);
                zoomStack.add(zd);
                showTape(newOffsetX, newOffsetY, newScaleX, newScaleY);
                zg.GetBasePanel().redraw();
            }
            if (event.text == "Reset Zoom")
            {
            	// Reset empties the stack, so "Previous Zoom" is no longer offered afterwards.
            	this.zoomStack.clear();
            	showTape(0.0,0.0,1,1);
            }
            if (event.text == "Previous Zoom")
            {
        		ZoomData zd;
        		// Shows the second-to-last entry and then drops the last one. Example: with the
        		// stack [A, B, C], view B is shown and the stack becomes [A, B].
        		if (zoomStack.size() > 1)
        			zd = (ZoomData)zoomStack.get(zoomStack.size()-2);
        		else
        			zd = (ZoomData)zoomStack.get(1);      			

        		zoomStack.remove(zoomStack.size()-1);

        		showTape(zd.getOffsetX(), zd.getOffsetY(), zd.getScaleX(), zd.getScaleY());
            }
        }
		
	}
	
	@Override
	public void dispose()
	{
		// Besides disposing the panel, this clears the formatter references and disposes the plot
		// and any 3D control created from the button.
		super.dispose();
		this.tmf = null;
		this.tdf = null;
		if (tapePlot != null)
			tapePlot.dispose();
		if (map3dInstance != null)
		{
			Control c = (Control)map3dInstance;
			c.dispose();
		}
	}
}
