/*
 * Shows a report view split into a checkbox tree of events on the left and a formatted text pane
 * on the right that is twice as wide. Checking events rebuilds the text from each checked event as
 * a bold marker headline followed by its data, and collects formatting ranges that are reapplied
 * before every search highlight. The search is rerun on each key release in the field, the arrow
 * buttons step a shared hit index with wraparound, and the event holding the current hit is
 * selected in the tree by counting headline markers. Selecting a checked event while no search
 * term is set scrolls the text to that event's headline. showInitialData must be called after
 * construction to fill the tree and render all events.
 */
package com.ibm.ts.citi.hamlet.panels;

import com.ibm.ts.citi.font.CitiFont;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.visual.EventDataZoomHandler;
import com.ibm.ts.citi.plugin.hamlet.visual.HamletStyleRange;
import com.ibm.ts.citi.plugin.hamlet.visual.PlatformFormattedText;
import com.ibm.ts.citi.util.CitiProperties;

import java.util.LinkedList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.osgi.framework.Bundle;

import town.dataserver.blobdecoder.EventElementData;
import town.dataserver.blobdecoder.FieldFormattingData;
import town.dataserver.blobdecoder.descriptor.FormatterValues;

public class PanelReport extends Composite 
{
	/**
	 * Holds the event list group as its first child and the report group as its second, matching
	 * the two weights set in initialize.
	 */
	private SashForm split;
	
	private Group groupEventList;
	private CheckboxTreeViewer viewer;
	private Tree tree;

	public static enum SearchSequence { UP, DOWN, KEEP };
	
	private PlatformFormattedText eventdata = null;

	private SearchField search;
	/**
	 * List passed in by the caller and used as the tree input; the same reference is kept, so
	 * dispose clears the caller's list too.
	 */
	private LinkedList<EventModelData> dataModel;
	/**
	 * Set to false by showInitialData when HIGHLIGHTING is OFF; then only the bold headlines are
	 * formatted, not each event's own ranges.
	 */
	private boolean isHighlightingEnabled=true;
	private EventDataZoomHandler eventDataZoomHandler;
	
	private PanelEventDataFilter dataFilter;
	
	/**
	 * Zero-based index of the search hit to highlight; stepped by the arrow buttons and set back
	 * to 0 by every resetSearch.
	 */
	private int searchindex=0;
	
	/**
	 * Default name offered by export; stays empty unless showInitialData gets a bean with
	 * _FILENAME.
	 */
	private String fileName="";

    /**
     * Formatting ranges for the whole report text, rebuilt by updateTextArea and reapplied before
     * each search highlight so that the previous highlight is wiped.
     */
    LinkedList<FieldFormattingData> formattingInfo = new LinkedList<FieldFormattingData>();
    
    private String model;
    public IEventBroker broker=null;

	public PanelReport(Composite parent, int style, LinkedList<EventModelData> dataModel, String model, IEventBroker eBbroker) 
	{
		super(parent, style); 
		
	    setLayout(new FillLayout());
		
		this.dataModel=dataModel;
		this.model=model;
		// Must be set before initialize, because createGroupEventdata passes model and broker on
		// to the text widget.
		this.broker = eBbroker;
		
		initialize();
	}


	private void initialize()
	{
		split = new SashForm(this, SWT.HORIZONTAL);

		// The list group is created first so it lands on the left of the sash, and the text widget
		// must exist before the zoom handler below is built on it.
		createGroupSelection();
		createGroupEventdata();
		
		// Zoom is reachable through both the context menu and the keyboard on the styled text; the
		// handler is cleaned up in dispose.
		eventDataZoomHandler = new EventDataZoomHandler(eventdata.getStyledTextObject());
		eventdata.addContextMenu(eventDataZoomHandler);
		eventdata.getStyledTextObject().addKeyListener(eventDataZoomHandler);

		// sets proportions of panels
	    split.setWeights(new int[] {1, 2});  
		
	}
	
	private void createGroupSelection()
	{
		groupEventList = new Group(split, SWT.NONE);
		
		groupEventList.setFont(CitiFont.getDefaultFont());
		groupEventList.setText("Event List");

	    GridLayout gridLayout = new GridLayout();
		// Three columns: the tree and the toolbar span all three, and the last row holds the
		// search field, the down arrow and the up arrow.
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;

		groupEventList.setLayout(gridLayout);
		
		GridData gridData = null;

	    viewer = new CheckboxTreeViewer(groupEventList, SWT.BORDER | SWT.FULL_SELECTION);
		tree = viewer.getTree();
		
		tree.setFont(CitiFont.getDefaultFont());
		tree.setHeaderVisible(false);
		tree.setLinesVisible(false);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		
		gridData.horizontalSpan = 3;
		tree.setLayoutData(gridData);
	    
	    viewer.addSelectionChangedListener(new ISelectionChangedListener() 
		{
		      public void selectionChanged(SelectionChangedEvent event) 
		      {
                   //  take the first selection only                      
		    	   IStructuredSelection thisSelection = (IStructuredSelection) event.getSelection();
                   Object selectedNode = thisSelection.getFirstElement();
                   // Matches the arrow run inside each headline built by updateTextArea; the
                   // closing side of a headline uses '<', so each headline yields one match.
                   String searchString=">>>>>>>>>>>>>>"; 
                	   
		    	   if (selectedNode != null && selectedNode instanceof EventModelData)
		    	   {
		    		   // While a search term is set, markEvent selects tree items itself;
		    		   // returning here keeps the view on the search hit instead of jumping to the
		    		   // headline.
		    		   if (search.getText().length() > 0) return;

		    		   if (viewer.getChecked(selectedNode))
		    		   {
		    			   // Walks the checked elements in the order updateTextArea wrote them,
		    			   // moving past one headline marker per element, so the nth marker
		    			   // belongs to the nth checked event; with three checked events and the
		    			   // second one selected, the loop scrolls to the second marker.
		    			   int index = 0; 
		                   for (Object emd : viewer.getCheckedElements()) 
		                   {
		                	   index=eventdata.getText().indexOf(searchString, index);
		                	   
		                	   if (emd == selectedNode  &&  index != -1) 
		                	   {	
		                		   eventdata.scrollToIndex(index);
		                		   return;
		                	   }
		                	   index = index + searchString.length();
		                   }
	                  }
	    		   }
		      }
		});
		
		viewer.addCheckStateListener(new ICheckStateListener() 
		{
			  public void checkStateChanged(CheckStateChangedEvent event) 
			  {
				  // Any change to a check mark re-renders the whole report, then reruns the
				  // current search so that the highlight and the tree mark follow the new text.
				  updateTextArea(viewer.getCheckedElements());
				  resetSearch();
				  updateSearchInformation(100);
			  }
		});

	    ToolBar toolBar = new ToolBar(groupEventList, SWT.VERTICAL);

	    toolBar.setFont(CitiFont.getDefaultFont());
	    gridData = new GridData();
	    gridData.horizontalSpan = 3;

	    gridData.grabExcessHorizontalSpace = true;
	    toolBar.setLayoutData(gridData);
	    
	    ToolItem bExportToFile = new ToolItem (toolBar, 1);
	    bExportToFile.setText("Export To File");
	    bExportToFile.setToolTipText("Export the Report content to text file");
	    bExportToFile.addListener(SWT.Selection, new Listener() 
	    {
			public void handleEvent(Event event) 
			{
                onExportToFile();
			}
		});
	    
	    ToolItem bToogleSelection = new ToolItem (toolBar, 1);
	    bToogleSelection.setText("Toggle Selection");
	    bToogleSelection.setToolTipText("Toggle the current selection");
	    bToogleSelection.addListener(SWT.Selection, new Listener() 
	    {
			public void handleEvent(Event event) 
			{
				   // Clearing the field first means the rebuilt text is shown without search
				   // highlights.
				   search.setText("");
				   search.isSearchValid(false);
				   resetSearch();
			       invertSelection();
			}
	    });
	    
	    ToolItem bClearSelection = new ToolItem (toolBar, 1);
	    bClearSelection.setText("Clear Selection");
	    bClearSelection.setToolTipText("Clear all selection made");
	    bClearSelection.addListener(SWT.Selection, new Listener() 
	    {
			public void handleEvent(Event event) 
			{
				  // Unchecks everything and empties the text directly, without going through
				  // updateTextArea.
				  viewer.setCheckedElements(EventModelData.EMPTY_ARRAY);
				  eventdata.setText("");
				  resetSearch();
				  search.isSearchValid(false);
			}
		});
	    
	    Bundle bundleRAP = Platform.getBundle("com.ibm.ts.citi.rap");
	    // The line number toggle is offered only when the com.ibm.ts.citi.rap bundle is not
	    // installed.
	    if (bundleRAP == null)
	    {
		    ToolItem bShowLineNumbers = new ToolItem (toolBar, SWT.CHECK);
		    bShowLineNumbers.setText("Show/Hide Line Numbers");
		    bShowLineNumbers.setToolTipText("Show/Hide Line Numbers in Report Panel");
	    
		    bShowLineNumbers.addListener(SWT.Selection, new Listener() 
		    {
				public void handleEvent(Event event) 
				{
                    ToolItem item = (ToolItem)event.widget;
                    // Re-renders the text so the new line number setting takes effect.
                    eventdata.usingLineNumbers = item.getSelection();
                    updateTextArea(viewer.getCheckedElements());                    
			    }
    		});
	    }
	    
		search = new SearchField(groupEventList, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		gridData.horizontalAlignment = GridData.FILL;
	    search.setLayoutData(gridData);
	    
	    search.addKeyListener(new KeyListener() 
	    {
			public void keyPressed(KeyEvent e) 
			{
			}

			// Reruns the search on every key release, so the highlights follow the term as it is
			// typed.
			public void keyReleased(KeyEvent e)  {  updateSearchInformation(100);			}});

		search.addListener(SWT.DefaultSelection, new Listener() 
		{					
			public void handleEvent(Event event) 
			{
				// ESC in the field drops the hit index and reapplies the base formatting; the
				// typed text stays.
				if (event.detail == SWT.CANCEL) 
				{
					// ESC key was pressed
					System.out.println("CANCEL pressed");
					resetSearch();
				}
			}
		});
	    
	    final Button downButton = new Button(groupEventList, SWT.ARROW | SWT.DOWN);
	    downButton.setToolTipText("Find the next occurence");
	    gridData = new GridData();
	    gridData.grabExcessHorizontalSpace=false;
	    gridData.grabExcessVerticalSpace=false;
	    gridData.horizontalIndent=5;
	    downButton.setLayoutData(gridData);

	    downButton.addSelectionListener(new SelectionListener() 
	    {
			public void widgetSelected(SelectionEvent e) 
			{
			   searchindex=searchindex+1;
			   int hitCount = updateSearchInformation(-1);
			   // Wraps to the first hit when stepping past the end: with 3 hits, index 2 becomes
			   // 3, which reaches the returned count of 3, so the index goes to 0 and the search
			   // is applied again.
			   if (searchindex >= hitCount)
			   {
				   searchindex = 0;
				   updateSearchInformation(-1);
			   }
			}

			public void widgetDefaultSelected(SelectionEvent e) 
			{ 
			}
	    });
	    
	    final Button upButton = new Button(groupEventList, SWT.ARROW | SWT.UP);
	    upButton.setToolTipText("Find the previous occurence");
	    gridData = new GridData();
	    gridData.grabExcessHorizontalSpace=false;
	    gridData.grabExcessVerticalSpace=false;
	    upButton.setLayoutData(gridData);
	    
	    upButton.addSelectionListener(new SelectionListener() 
	    {
			public void widgetSelected(SelectionEvent e) 
			{
				 // Wraps from the first hit to the last: with 4 hits, index 0 becomes 3. When
				 // there are no hits, the index becomes -1.
				 if (searchindex == 0)
				 {
					 int count = eventdata.getSearchCount(search.getText());
					 searchindex = count-1;
				 }
				 else
				   searchindex = searchindex-1;
				 
				 updateSearchInformation(-1);
			}

			public void widgetDefaultSelected(SelectionEvent e) {    }
	    });
	}
	

	/**
	 * Reapplies the base formatting, highlights the hit at searchindex and marks the field valid
	 * or invalid. With blank text or an empty term it resets instead and returns 0; otherwise it
	 * returns the value from setSearchInformation, which the down button treats as the hit count.
	 */
	int updateSearchInformation(int count)
	{
		int found=0;
		
		if (eventdata.getText().trim().length() > 0  &&  search.getText().length() > 0)
		{
		       HamletStyleRange[] fInfo = eventdata.buildFormattingInformationFromDescriptor(formattingInfo);
		       eventdata.setStyleRanges(fInfo);
		       found = eventdata.setSearchInformation(search.getText(), searchindex);
		       
		       if (found == 0)
		    	 search.isSearchValid(false);
		       else
				 search.isSearchValid(true);
		}
		else
		{
			resetSearch();
			search.isSearchValid(false);
		}
		
		// Runs in both branches, but markEvent acts only when the text widget reports a search
		// position above 0.
		markEvent();
		return found;
	}
	
    /**
     * Finds the headline that precedes the current hit and selects the checked event at that
     * position. Each pass moves past one marker, and whenever the hit lies at or after that
     * marker's end, the headline's index is kept, so the last one passed wins; with marker ends at
     * 20 and 150 and a hit at 160, event 1 is selected.
     */
    private void markEvent()
    {
       String searchString=">>>>>>>>>>>>>>"; 
           
       if (eventdata.searchPosition > 0)
	   {
		  int eventIndex=0;
		  int selectedEventIndex=0;
		  String data = eventdata.getText();
		  
		  int position = 0;
		  while ((position = data.indexOf(searchString, position)) >= 0) 
		  {
			 position = position + searchString.length();
			 int nextStart = data.indexOf(searchString,position);

			 // A hit after the last headline, which has no following marker, belongs to the last event.
			 if (nextStart > 0 || nextStart == -1)
			 {
				 if (eventdata.searchPosition >= position)
			           selectedEventIndex=eventIndex;
			 }
			 
			 eventIndex++;
          }
		  
		  int i=0;
		  for (Object o : viewer.getCheckedElements())
		  {
			  // Relies on the checked elements coming in the same order in which updateTextArea
			  // wrote them.
			  if (i == selectedEventIndex)
			  {
				  StructuredSelection selection= new StructuredSelection(o);
				  // This fires the tree selection listener, which returns early because a search
				  // term is set.
				  viewer.setSelection(selection);
			  }
			  i++;
		  }
	  }
    }
	
    /**
     * Flips only top-level tree items, then rebuilds the text from the new checked set; on the
     * first call from showInitialData nothing is checked yet, so every top-level event becomes
     * checked and shown.
     */
    private void invertSelection()
    {
		  TreeItem [] items = viewer.getTree().getItems ();
		  for (TreeItem item : items)
		  {
			   boolean state = item.getChecked();
			   item.setChecked(!state);
		  }
		   
		  resetSearch();
		  updateTextArea(viewer.getCheckedElements());
    }
    
    /**
     * Sets the hit index back to 0 and, when there is text, restores the base formatting and
     * passes the current term to the single-argument setSearchInformation; it does nothing more
     * when the text widget is missing or its text is empty.
     */
    private void resetSearch()
    {
    	searchindex=0;
    	if (eventdata != null  &&  eventdata.getText() != null  &&  eventdata.getText().length() > 0)
    	{
    	       HamletStyleRange[] fInfo = eventdata.buildFormattingInformationFromDescriptor(formattingInfo);
    	       eventdata.setStyleRanges(fInfo);    		
    	       
    	       eventdata.setSearchInformation(search.getText());
    	}
    }
	/**
	 * Builds the whole report from the checked elements in their given order and records
	 * formatting for it; elements that are not EventModelData are skipped.
	 */
	private EventModelData updateTextArea(Object[] checkedelements)
	{
		  EventModelData emdReturn=null;
		  
		  eventdata.setText("");

		  StringBuffer sb = new StringBuffer();
		  // Cleared together with the text so that old ranges cannot point into the new text.
		  formattingInfo.clear();
		  
		  for (Object o : checkedelements)
		  {
			  	if (o instanceof EventModelData)
				{
			  	 EventModelData emd = (EventModelData)o;
			  	 
				   String headLine = "\n===>>>>>>>>>>>>>>   "+emd.getEventName().trim()+"  <<<<<<<<<<<<<<===\n";
				    
				   sb.append(headLine);
				   
				    // just handle the headline formatting here ...
				    EventElementData eed = new EventElementData(headLine, new FormatterValues());
				    eed.setFontStyle(SWT.BOLD);
				    
				    // The start is the headline's first character, which is sb.length() minus the
				    // headline length after appending; with 100 characters before and a
				    // 40-character headline, the range covers 100 to 139.
				    FieldFormattingData ffdHeadLine = new FieldFormattingData(sb.length()-headLine.length(), headLine.length(), eed);
				    formattingInfo.add(ffdHeadLine);	
				    
				    if (isHighlightingEnabled  &&  emd.getFormattingInfo() != null)
				    {
				      for (int i=0; i<emd.getFormattingInfo().size(); i++)
				      {				    	  
				    	  // offsets are relative to the start of the line after the last linefeed
				    	  int currentLength = sb.lastIndexOf("\n") + 1;
				    	  FieldFormattingData ffd = new FieldFormattingData(emd.getFormattingInfo().get(i));
				    	  // The headline ends in a newline and nothing is appended inside this
				    	  // loop, so the shift equals the start of the event data; an event offset
				    	  // of 3 after 140 characters becomes 143.
				    	  ffd.setStartOffset(ffd.getStartOffset() + currentLength);
						  formattingInfo.add(ffd);
				      }
				    }

			        sb.append(emd.getEventdata());
				    // The blank line with a space separates events, and the next headline starts
				    // with its own newline.
				    sb.append("\n \n");
				}
		  }
		  
		  // show initial data here
		  eventdata.setText(sb.toString());

		  // Styles are applied after setText because the ranges refer to the new text.
		  HamletStyleRange[] fInfo = eventdata.buildFormattingInformationFromDescriptor(formattingInfo);
	      eventdata.setStyleRanges(fInfo);

		  // Starts the search index over for the new text.
		  resetSearch();

		  return emdReturn;
	}
	
	   private void createGroupEventdata() 
	    {
	    	Group groupEventData = new Group(split, SWT.NONE); 

	        groupEventData.setFont(CitiFont.getDefaultFont());
	        
	        eventdata = PlatformFormattedText.createInstance(groupEventData, 2826, model, broker);
	        
	        groupEventData.setToolTipText("Zoom in: 'STRG +'  Zoom out: 'STRG -'");
	        groupEventData.setText("Report");
		          	        
	        groupEventData.setLayout(new FillLayout());
	        
	        eventdata.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	        groupEventData.setBounds(new Rectangle(15, 205, 70, 80));
	    }
	   
	   /**
	    * Must run once the panel is built: it reads options from the bean, fills the tree, then
	    * checks all items and renders them. The highlighting flag is read before invertSelection,
	    * so the first render already honours it.
	    */
	   public void showInitialData(BlobCommand blobCommand, DataBean contentbean, String fullQualifiedFilename)
	   {
          // checks if syntax high lighting is enabled
          if (contentbean != null)
          {
            fileName = contentbean.getStringValue("_FILENAME", 0);

            String highlighting = contentbean.getStringValue("HIGHLIGHTING", 0);
            if (highlighting != null  &&  highlighting.equalsIgnoreCase("OFF"))
            	isHighlightingEnabled = false;
          }
		  //Show initial data here
          if (dataModel.isEmpty() == false)
          {
             viewer.setLabelProvider(new EventModelLabelProvider());
             viewer.setContentProvider(new EventModelContentProvider());
             viewer.setInput(dataModel);

             // Selecting the first event does not scroll yet, since nothing is checked when the
             // selection listener runs.
             ISelection selection= new StructuredSelection(dataModel.get(0));
             viewer.setSelection(selection, true);
             
             dataFilter = new PanelEventDataFilter();
             viewer.addFilter(dataFilter);

          }
          
          // Runs even when the model is empty, which leaves an empty report.
          invertSelection();
	   }
	   
	   private void onExportToFile()
	   {
		   // Saves the report text from getHtmlText under the output folder of
		   // CitiProperties.getCitiDir(), suggesting fileName with a .Report.txt suffix.
		   PlatformExportToFile pe2f = PlatformExportToFile.createInstance();
		   String folder = CitiProperties.getCitiDir() + System.getProperty("file.separator")+"output";
		   pe2f.saveAsFunction(folder, fileName, "Save Report", ".Report.txt", eventdata.getHtmlText());
	   }

	   
		@Override
		public void dispose()
		{
			// Clears and drops the list shared with the caller, releases the zoom handler and the
			// text widget, then disposes the composite itself.
			if (dataModel != null)   dataModel.clear();
			dataModel=null;
		    
		    if (eventDataZoomHandler != null)
		    	eventDataZoomHandler.cleanUp();
		    
		    if (eventdata != null)
		    	eventdata.dispose();
		    
		    super.dispose();
		}

}
