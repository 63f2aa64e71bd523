/*
 * Shows SCSI-related trace events from a decoded blob in a horizontal split: a checkbox tree of
 * events on the left and formatted trace text on the right. After construction, showInitialData
 * must be called: it collects events whose names start with a filter prefix, and
 * createFilteredList decodes each into an EventTrace, groups the tree nodes by name and builds a
 * sorted list of single trace entries. Check changes call updateTextArea, which renders the
 * entries of checked events in traceEntries order while rebuilding formattingInfo and positionMap.
 * The search field and arrow buttons move searchindex through the hits, and markEventInTree
 * selects the event whose block holds the current hit.
 */
package com.ibm.ts.citi.hamlet.panels;

import com.ibm.ts.citi.font.CitiFont;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.visual.EventDataZoomHandler;
import com.ibm.ts.citi.plugin.hamlet.visual.HamletStyleRange;
import com.ibm.ts.citi.plugin.hamlet.visual.ImgUtil;
import com.ibm.ts.citi.plugin.hamlet.visual.PlatformFormattedText;
import com.ibm.ts.citi.util.CitiProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import town.dataserver.blobdecoder.Event;
import town.dataserver.blobdecoder.EventElementData;
import town.dataserver.blobdecoder.EventTrace;
import town.dataserver.blobdecoder.FieldFormattingData;
import town.dataserver.blobdecoder.descriptor.FormatterValues;

public class PanelSCSI extends Composite {
	
	private SashForm split;
	private Group groupEventList;
	private CheckboxTreeViewer viewer;
	private Tree tree;

	/**
	 * DOWN keeps traceEntries in their natural sort order and UP reverses it; bOrder toggles
	 * between them.
	 */
	public enum TraceSequence { UP, DOWN }
	
	private PlatformFormattedText eventdata = null;
	
	private SearchField search;

	// List of EventModelData
	private LinkedList<EventModelData> dataModel;
	/**
	 * Tree input: group nodes come first, one per groupItems entry that received children,
	 * followed by events that matched no group.
	 */
	private LinkedList<EventModelData> filteredModel;
	
	private boolean isHighlightingEnabled = true;
	
	private EventDataZoomHandler eventDataZoomHandler;
	
	/**
	 * Zero-based index of the current search hit in eventdata; resetSearch and the cancel icon set
	 * it back to 0.
	 */
	private int searchindex = 0;

	private String fileName = "";

	/**
	 * Style ranges with absolute offsets into the current text, rebuilt by updateTextArea; the
	 * search listeners reapply them to restore the base styling before highlighting hits.
	 */
	LinkedList<FieldFormattingData> formattingInfo = new LinkedList<FieldFormattingData>();

	/**
	 * Decoded trace for each listed event, filled by createFilteredList and searched in reverse by
	 * getEventModelData.
	 */
	private Map<EventModelData, EventTrace> traceMap;
	/**
	 * Maps the text offset just after each rendered event name to its event; rebuilt on every
	 * updateTextArea and read by markEventInTree.
	 */
	private Map<Integer, EventModelData> positionMap;
	/**
	 * One entry per trace index of every decoded trace; the order of this list is the order in
	 * which updateTextArea renders.
	 */
	private LinkedList<EventTraceEntry> traceEntries;
	/**
	 * Event name to Event; a later event with the same name replaces the earlier one.
	 */
	private HashMap<String, Event> scsiEntries;

	/**
	 * Order matters: createFilteredList adds these groups first and then addresses them as
	 * filteredModel.get(i), so index i must match groupItems[i].
	 */
	public static final String[] groupItems = { "LUN0", "LUN1", "LUN2", "Trans ", "FCH" };
	/**
	 * Name prefixes that select events in showInitialData; when a name matches several prefixes,
	 * the same key is simply put again.
	 */
	public static final String[] filterItems = { "SCSI ", "Trans SCSI", "LIB Messages", "ECA Trace", "FCH ", "Trans SCSI", "ADT Fast Access", "Ayame Trace Count" };
	/**
	 * Compared case-insensitively with the whole event name, so "SCSI Sense Log" is dropped even
	 * though it matches the "SCSI " prefix.
	 */
	public static final String[] excludeItems = { "SCSI Sense Log" };

	private Image imgArrowDown, imgArrowUp;

	private String model;
	public IEventBroker broker = null;

	private TraceSequence tSequence = TraceSequence.DOWN;

	private Button bOrder;
	
	/**
	 * The dataModel list is kept by reference, not copied, so dispose() clears the caller's list
	 * as well.
	 */
	public PanelSCSI(Composite parent, int style, LinkedList<EventModelData> dataModel2Set, String model, IEventBroker eBroker) {
		super(parent, style);
		setLayout(new FillLayout());
		dataModel = dataModel2Set;
		filteredModel = new LinkedList<EventModelData>();
		traceMap = new HashMap<>();
		traceEntries = new LinkedList<>();
		positionMap = new HashMap<>();
		imgArrowDown = ImgUtil.createImage("/icons/arrow_down.png");
		imgArrowUp = ImgUtil.createImage("/icons/arrow_up.png");
		// Frees both arrow images when the widget is disposed; the isDisposed checks let dispose()
		// run the same cleanup without freeing an image twice.
		addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				if (imgArrowDown != null && !imgArrowDown.isDisposed()) {
					imgArrowDown.dispose();
				}
				if (imgArrowUp != null && !imgArrowUp.isDisposed()) {
					imgArrowUp.dispose();
				}
			}});
		this.model = model;
		broker = eBroker;
		// Runs after model and broker are set, because createGroupEventdata passes both to
		// PlatformFormattedText.
		initialize();
	}

	private void initialize() {
		// The tree group is created before the text group, so it becomes the left pane; weights
		// {1, 2} give the text two thirds of the width.
		split = new SashForm(this, SWT.HORIZONTAL);
		createGroupSelection();
		createGroupEventdata();
		// The zoom handler needs the styled text widget, so it is attached only after
		// createGroupEventdata has built eventdata.
		eventDataZoomHandler = new EventDataZoomHandler(eventdata.getStyledTextObject());
		eventdata.addContextMenu(eventDataZoomHandler);
		eventdata.getStyledTextObject().addKeyListener(eventDataZoomHandler);
		split.setWeights(new int [] {1, 2});
	}

	/**
	 * Requires scsiEntries from showInitialData. Events are decoded here, placed into groups,
	 * empty groups are dropped, and every trace index becomes a sortable EventTraceEntry.
	 */
	private void createFilteredList() {
		filteredModel.clear();
		
		LinkedList<EventModelData> elements = new LinkedList<EventModelData>();

		for (EventModelData emd : dataModel) {
			Event event = scsiEntries.get(emd.getEventName());
			if (event != null) {
				boolean hide = false;

				if ((event.getDescElement() != null) && event.getDescElement().getDecodeAndHide()) {
					hide = true;
				}

				if (!hide) {
					if (!emd.isHidden()) {
						EventTrace trace = buildSCSITraceData(event);
						// Only traces with at least one data item are listed. Such an event can
						// still have entryCount 0 when its timestamp count differs, so it appears
						// in the tree but renders nothing.
						if (trace.getEventData().size() > 0) {
							traceMap.put(emd, trace);
							elements.add(emd);
						}
					}
				}
			}
		}

		// add group items
		for (int i = 0; i < groupItems.length; i++) {
			// A group is created for every groupItems entry so that filteredModel index i lines up
			// with groupItems[i] in the next loop.
			EventModelData emd = new EventModelDataGroup(groupItems[i], "");
			filteredModel.add(emd);
		}

		// add elements in groups
		for (EventModelData emd : elements) {
			boolean added = false;

			for (int i = 0; i < groupItems.length; i++) {
				// The first group whose name is a prefix or suffix wins: "LUN1 Trace" goes to LUN1
				// and "SCSI FCH" to FCH. The "Trans " entry matches as a prefix only with its
				// trailing space.
				if (emd.getEventName().startsWith(groupItems[i]) || emd.getEventName().endsWith(groupItems[i])) {
					filteredModel.get(i).addElement(emd);
					added = true;
					break;
				}
			}

			if (added == false) {
				filteredModel.add(emd);
			}
		}

		// remove empty group items
		LinkedList<EventModelData> toberemoved = new LinkedList<EventModelData>();
		for (EventModelData emd : filteredModel) {
			// Groups that received no events are removed so the tree shows no empty folders.
			if (emd.children.size() == 0 && emd instanceof EventModelDataGroup) {
				toberemoved.add(emd);
			}
		}

		filteredModel.removeAll(toberemoved);

     	// fill trace entries from traceMap
		traceEntries.clear();
		Set<EventModelData> keys = traceMap.keySet();
		for (EventModelData emd : keys) {
        	EventTrace trace = traceMap.get(emd);
        	// A trace with entryCount 3 produces entries for indices 0, 1 and 2, each rendered as
        	// its own block.
        	for (int i = 0; i < trace.entryCount; i++) {
        		EventTraceEntry traceEntry = new EventTraceEntry(trace, i);
        		traceEntries.add(traceEntry);
        	}

        }
     	// Uses EventTraceEntry's own ordering; the bOrder button later re-sorts this same list in
     	// place.
     	Collections.sort(traceEntries);
	}

	/**
	 * entryCount equals the number of data items only when every item has a timestamp: 5 data and
	 * 5 stamps give 5, but 5 data and 4 stamps give 0, and such a trace then adds no trace
	 * entries.
	 */
	private EventTrace buildSCSITraceData(Event event) {

		if (event == null) {
			return null;

		} else {
			EventTrace trace = new EventTrace();
			event.processEventData(trace);
			if (trace.getEventData().size() == trace.getTimeStamp().size()) {
				trace.entryCount = trace.getEventData().size();
			} else {
				trace.entryCount = 0;
			}
			return trace;

		}
	}

	/**
	 * Grid with three columns: the tree spans all three, then the toolbar (two columns) sits
	 * beside the order button, and the search field is followed by the down and up arrows.
	 */
	private void createGroupSelection() {
		groupEventList = new Group(split, SWT.NULL);
		groupEventList.setFont(CitiFont.getDefaultFont());
		groupEventList.setText("Event List");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		groupEventList.setLayout(gridLayout);
		GridData gridData = null;

		viewer = new CheckboxTreeViewer(groupEventList, SWT.FULL_SELECTION | SWT.BORDER);
		tree = viewer.getTree();
		tree.setFont(CitiFont.getDefaultFont());
		tree.setHeaderVisible(false);
		tree.setLinesVisible(false);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		tree.setLayoutData(gridData);
		
		viewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(final CheckStateChangedEvent event) {
				// Checking or unchecking a node applies to its whole subtree, so a group switches
				// all its events. Groups have no trace and add nothing to the text themselves.
				if (event.getChecked()) {
					viewer.setSubtreeChecked(event.getElement(), true);
				} else {
					viewer.setSubtreeChecked(event.getElement(), false);
				}
				updateTextArea(viewer.getCheckedElements());
			}
		});
		
		ToolBar toolBar = new ToolBar(groupEventList, SWT.VERTICAL);
		toolBar.setFont(CitiFont.getDefaultFont());
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		gridData.minimumWidth = 100;
		toolBar.setLayoutData(gridData);
		
		ToolItem bExportToFile = new ToolItem(toolBar, SWT.BORDER | 1);
		bExportToFile.setText("Export To File");
		bExportToFile.setToolTipText("Export the SCSI Trace content to text file");
		bExportToFile.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				onExportToFile();
			}});

		
		// Toogle selection 
		ToolItem bToogleSelection = new ToolItem(toolBar, 1);
		bToogleSelection.setText("Toggle Selection");
		bToogleSelection.setToolTipText("Toggle the current selection");
		bToogleSelection.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				// Clears the search first because toggling rebuilds the text and invalidates the
				// old hit offsets.
				search.setText("");
				eventdata.setSearchInformation("");
				resetSearch();
				invertSelection();
			}});
		
		// Clear selection
		ToolItem bClearSelection = new ToolItem(toolBar, 1);
		bClearSelection.setText("Clear Selection");
		bClearSelection.setToolTipText("Clear all selection made");
		bClearSelection.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				search.setText("");
				eventdata.setSearchInformation("");
				viewer.setCheckedElements(EventModelData.EMPTY_ARRAY);
				eventdata.setText("");
				resetSearch();
			}});
		
		// Button Order
		bOrder = new Button(groupEventList, SWT.BORDER);
		bOrder.setImage(imgArrowDown);
		bOrder.setToolTipText("Ascending/Descending order of SCSI Trace");
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		gridData.verticalIndent=4;
		gridData.verticalAlignment = SWT.BEGINNING;
		bOrder.setLayoutData(gridData);
		bOrder.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				search.setText("");
				eventdata.setSearchInformation("");
				// Re-sorts traceEntries in place and re-renders so the text follows the new order;
				// the search restarts because every hit offset changes.
				if (tSequence == TraceSequence.DOWN) {
					tSequence = TraceSequence.UP;
					bOrder.setImage(imgArrowUp);
					Collections.sort(traceEntries, Collections.reverseOrder());
				} else {
					tSequence = TraceSequence.DOWN;
					bOrder.setImage(imgArrowDown);
					Collections.sort(traceEntries);
				}
				updateTextArea(viewer.getCheckedElements());
				resetSearch();
			}});
				
		search = new SearchField(groupEventList, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		gridData.horizontalAlignment = SWT.FILL;
		search.setLayoutData(gridData);
		
		search.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				
				// Runs on every key release: it restores the base styles, highlights the hits at
				// the current searchindex and marks the field invalid when the returned hit count
				// is 0 or the text area is empty.
				if(eventdata.getText().trim().length() > 0) {
					HamletStyleRange[] fInfo = eventdata.buildFormattingInformationFromDescriptor(formattingInfo);  					
					eventdata.setStyleRanges(fInfo);
					int found = eventdata.setSearchInformation(search.getText(), searchindex);
					if (found == 0) {
						search.isSearchValid(false);
					} else {
						search.isSearchValid(true);
					}
					markEventInTree();
				} else {
					search.isSearchValid(false);
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
		
		search.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(org.eclipse.swt.widgets.Event e) {
				// Reacts only to the field's cancel icon; it clears the query and restores the
				// base styles without highlights.
				if (e.detail == SWT.ICON_CANCEL) {
					search.setText("");
					searchindex = 0;
					HamletStyleRange[] fInfo = eventdata.buildFormattingInformationFromDescriptor(formattingInfo);  					
					eventdata.setStyleRanges(fInfo);
					eventdata.setSearchInformation("");
				}				
			}
		});
				
		Button downButton = new Button( groupEventList, SWT.ARROW | SWT.DOWN );
		downButton.setImage(imgArrowDown);
		downButton.setToolTipText("Find the next occurence");
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalIndent = 5;
		downButton.setLayoutData(gridData);
        downButton.addSelectionListener( new SelectionListener() {
              
              public void widgetSelected( final SelectionEvent e ) {
                  String searchText = search.getText();
                  if (searchText.isEmpty()) {
                	  return;
                  }
                  // Steps forward and wraps around: with 3 hits and index 2, index 3 is not less
                  // than 3, so the search restarts at hit 0.
                  searchindex++;
                  int hitCount = eventdata.setSearchInformation(searchText, searchindex);
                  if (searchindex >= hitCount) {
                	  searchindex = 0;
  					  eventdata.setSearchInformation(searchText, searchindex); // start with 1st element	  
                  }
                  markEventInTree();
              }
              public void widgetDefaultSelected( final SelectionEvent e ) {
              }
        });
			
			Button upButton = new Button( groupEventList, SWT.ARROW | SWT.UP );
			upButton.setToolTipText("Find the previous occurence");
			gridData = new GridData();
			gridData.grabExcessHorizontalSpace = false;
			gridData.grabExcessVerticalSpace = false;
			upButton.setLayoutData( gridData );
			upButton.addSelectionListener( new SelectionListener() {
					
					public void widgetSelected( final SelectionEvent e ) {
						String searchText = search.getText();
		                if (searchText.isEmpty()) {
		              	  return;
		                }
		                // Steps back and wraps from the first hit to the last: with 3 hits and
		                // index 0, the index becomes 2.
		                if (searchindex == 0) {
		                	int count = eventdata.getSearchCount(searchText);
		                	searchindex = count - 1;
		                } else {
		                	searchindex--;
		                }
		                eventdata.setSearchInformation(searchText, searchindex);
	                	markEventInTree();
					}
					public void widgetDefaultSelected( final SelectionEvent e) {
					}
				} );
	}

	/**
	 * Flips the check state of top-level items and their direct children only. TreeItem.setChecked
	 * sends no check event, so the viewer listener does not run and the text is rebuilt
	 * explicitly. On the first call every item is unchecked, so all become checked.
	 */
	private void invertSelection() {
		TreeItem[] items = viewer.getTree().getItems();
		for (TreeItem item : items) {
			item.setChecked(!item.getChecked());
			if (item.getItems() != null) {
				for(TreeItem subitem : item.getItems()) {
					subitem.setChecked(!subitem.getChecked());
				}
			}
		}
		resetSearch();
		updateTextArea(viewer.getCheckedElements());
	}

	/**
	 * Walks positionMap in ascending offset order and keeps the last event whose headline offset
	 * lies before eventdata.searchPosition. With offsets 10 and 250, a hit at 300 selects the
	 * second event; a hit at 5 selects nothing and the selection stays unchanged.
	 */
	private void markEventInTree() {
	
		EventModelData emd = null;	
		Map<Integer, EventModelData> posMap = new TreeMap<Integer,EventModelData>(positionMap);

		for (Map.Entry<Integer, EventModelData> entry : posMap.entrySet()) {
			int position = entry.getKey();
			if (position >= eventdata.searchPosition) {
				break;
			}
			emd = entry.getValue();
		}

		if (emd != null) {
			StructuredSelection selection = new StructuredSelection(emd);
			viewer.setSelection(selection);
		}
		
	}

	/**
	 * Does nothing while the query is empty; otherwise it re-highlights from the first hit.
	 */
	private void resetSearch() {
		if (search.getText().length() > 0) {
			searchindex = 0;
			eventdata.setSearchInformation(search.getText());
		}
	}
	
	/**
	 * Reverse lookup by identity over all traceMap keys; updateTextArea calls it once per trace
	 * entry.
	 */
	private EventModelData getEventModelData(EventTrace trace) {
		EventModelData emd;
		for ( Iterator<EventModelData> iterator = traceMap.keySet().iterator(); iterator.hasNext();) {
			emd = iterator.next();
			if (traceMap.get(emd) == trace) {
				return emd;
			}		
		}
		return null;

	}

	/**
	 * Renders each entry of a checked event in traceEntries order as a bold event name, the trace
	 * headline, then the indented data line and a blank line. Offsets are measured on sb while it
	 * grows, so every append must happen in the same order as its bookkeeping.
	 */
	private void updateTextArea(Object[] checkedElements) {
		eventdata.setText("");  // reset both data and formattingInfo because of possible removed selections
		StringBuffer sb = new StringBuffer();
		formattingInfo.clear();
		String identString = " ";
		List<Object> list = Arrays.asList(checkedElements);
		int traceNumber=0;

		positionMap.clear();
		for (EventTraceEntry entry : traceEntries) {
			EventTrace trace = entry.getEventTrace(); 
			
			EventModelData emd = getEventModelData(trace);
			if (list.contains(emd)) {
				traceNumber = entry.getTraceNumber();
				String eventName = emd.getEventName();
				sb.append(eventName);

				// Headline
				EventElementData eed = new EventElementData(eventName, new FormatterValues());
				eed.setFontStyle(SWT.BOLD);
				// The name was just appended, so it starts at the length minus its own length: a
				// buffer of 40 chars plus "SCSI Log" (8) gives length 48 and start 40.
				FieldFormattingData ffdHeadLine = new FieldFormattingData(sb.length() - eventName.length(),
						eventName.length(), eed);
				formattingInfo.add(ffdHeadLine);

				// Records the offset right after the event name; markEventInTree compares search
				// positions against these keys.
				Integer position = sb.length();
				positionMap.put(position, emd);

				sb.append(trace.getHeadLine() + "\n");

				if (isHighlightingEnabled) {
					// Event data fields
					if (trace.getFormattingData().get(traceNumber) != null) {
						// Field offsets are relative to the data string, which comes after the
						// indent, so each is shifted by the current length plus the indent: with
						// length 100 and a 1-char indent, a field at 4 becomes 105. The shift is
						// applied to a new FieldFormattingData built from the list entry.
						LinkedList<FieldFormattingData> ffdList = (LinkedList<FieldFormattingData>) trace.getFormattingData().get(traceNumber);

						for (int i = 0; i < ffdList.size(); i++) {
							int currentLength = sb.length() + identString.length();
							FieldFormattingData ffd = new FieldFormattingData(ffdList.get(i));
							ffd.setStartOffset(ffd.getStartOffset() + currentLength);
							formattingInfo.add(ffd);
						}
					}
				}
				sb.append(identString + trace.getEventData().get(traceNumber) + "\n\n");
			}
		}

		// The text is set before the style ranges because the ranges index into it.
		eventdata.setText(sb.toString());
		HamletStyleRange[] fInfo = eventdata.buildFormattingInformationFromDescriptor(formattingInfo);  					
		eventdata.setStyleRanges(fInfo);
		resetSearch();
	}

	private void createGroupEventdata() {
		Group groupEventData = new Group(split, SWT.NULL);
		groupEventData.setFont(CitiFont.getDefaultFont());
		eventdata = PlatformFormattedText.createInstance(groupEventData, SWT.H_SCROLL | SWT.V_SCROLL |SWT.BORDER | 
				SWT.MULTI | SWT.READ_ONLY, model, broker);
		groupEventData.setToolTipText("Zoom in: 'STRG +'" + "  Zoom out: 'STRG -'");
		groupEventData.setText("SCSI Trace");
		groupEventData.setLayout(new FillLayout());
		eventdata.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		groupEventData.setBounds(new Rectangle(15, 205, 70, 80));
	}

	public void showInitialData(BlobCommand blobCommand, DataBean contentbean, String fullQualifiedFilename) {
		
		if (contentbean != null) {
			// _FILENAME becomes the default name in onExportToFile. HIGHLIGHTING "OFF" (any case)
			// removes only the per-field styling in updateTextArea; headlines stay bold, and
			// nothing here switches it back on.
			this.fileName = contentbean.getStringValue("_FILENAME", 0);
			String highlighting = contentbean.getStringValue("HIGHLIGHTING", 0);
			if ((highlighting != null) && (highlighting.equalsIgnoreCase("OFF"))) {
				this.isHighlightingEnabled = false;
			}
		}

		Vector<DataBean> allEvents = blobCommand.getEvents();
		this.scsiEntries = new HashMap<String, Event>();

		for (int i = 0; i < allEvents.size(); i++) {
			// Events without EVENT_RAW_DATA are skipped.
			Event event = (Event) allEvents.get(i).getValue("EVENT_RAW_DATA", 0);
			if (event == null) {
				continue;
			}
			for (String filterString : filterItems) {
				if (event.getEventName().startsWith(filterString)) {
					boolean addData = true;

					for (String exlEvent : excludeItems) {
						if (exlEvent.equalsIgnoreCase(event.getEventName())) {
							addData = false;
						}
					}

					if ((event.getDescElement() != null) && event.getDescElement().getDecodeAndHide()) {
						addData = false;
					}

					if (addData) {
						this.scsiEntries.put(event.getEventName(), event);
					}
				}
			}
		}

		// Must run after scsiEntries is filled, since it looks every dataModel entry up there.
		createFilteredList();
		
		// Providers and input are set only when at least one event matched; otherwise the tree
		// stays empty and the next call has nothing to invert.
		if (!this.scsiEntries.isEmpty()) {
			viewer.setLabelProvider(new EventModelLabelProvider());
			viewer.setContentProvider(new EventModelContentProvider());
			viewer.setInput(filteredModel);
			viewer.expandAll();
		}

		// Every item starts unchecked, so inverting checks them all and the full trace is shown at
		// start.
		invertSelection();

	}
		
	private void onExportToFile() {
		PlatformExportToFile pe2f = PlatformExportToFile.createInstance();
		// Saves into the "output" folder below the CITI directory, using the file name from
		// showInitialData and the ".SCSI_Trace.txt" suffix.
		String folder = CitiProperties.getCitiDir() + System.getProperty("file.separator") + "output";
		pe2f.saveAsFunction(folder, fileName, "Save Report", ".SCSI_Trace.txt", eventdata.getHtmlText());
	}

	@Override
	public void dispose() {
		
		// dataModel is the caller's list, so clearing it here also empties it for the caller.
		if (dataModel != null) {
			dataModel.clear();
			dataModel = null;
		}
		
		if (filteredModel != null) {
			filteredModel.clear();
			filteredModel = null;
		}
			
		if(scsiEntries != null) {
			scsiEntries.clear();
			scsiEntries = null;
		}					
		
		// The same image checks as the dispose listener, so whichever runs second finds the images
		// already disposed and skips them.
		if (imgArrowDown != null && !imgArrowDown.isDisposed()) {
			imgArrowDown.dispose();
		}
	
		if (imgArrowUp != null && !imgArrowUp.isDisposed()) {
			imgArrowUp.dispose();
		}
		
		if ( eventDataZoomHandler != null ) {
			eventDataZoomHandler.cleanUp();
		}
		
		if ( eventdata != null ) {
			eventdata.dispose();
		}
		// The superclass dispose runs last, after the panel's own lists, handler and text widget
		// are released.
		super.dispose();
	}

}
