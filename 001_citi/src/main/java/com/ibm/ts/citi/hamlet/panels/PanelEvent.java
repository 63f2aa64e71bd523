/*
 * Shows a list of events beside the selected event's text and lets the user search and step
 * through every match. The left pane holds a single-selection tree, a search field and up/down
 * arrow buttons. The right pane holds a formatted text widget with zoom handling. Typing a search
 * string filters the tree and rebuilds filteredModel and the total match count, and the arrow
 * buttons move one global match index across all filtered events. showInitialData must run after
 * construction to attach providers, input, filter and context menu; until then the search
 * listeners do nothing.
 */
package com.ibm.ts.citi.hamlet.panels;

import com.ibm.ts.citi.font.CitiFont;
import com.ibm.ts.citi.model.DataBean;
import com.ibm.ts.citi.plugin.hamlet.blobIO.BlobCommand;
import com.ibm.ts.citi.plugin.hamlet.visual.EventDataZoomHandler;
import com.ibm.ts.citi.plugin.hamlet.visual.HamletStyleRange;
import com.ibm.ts.citi.plugin.hamlet.visual.ImgUtil;
import com.ibm.ts.citi.plugin.hamlet.visual.PlatformFormattedText;
import com.ibm.ts.citi.plugin.hamlet.visual.ShowNestedDumps;
import com.ibm.ts.citi.util.CitiProperties;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.osgi.framework.Bundle;

import town.dataserver.tools.StringTrimmer;

public class PanelEvent extends Composite
{
	
	/**
	 * Direction for indicateSearch: UP and DOWN move the global match index by one and wrap at
	 * both ends, while KEEP shows the current match again.
	 */
	public enum SearchSequence {UP, DOWN, KEEP}
	
	private SashForm split;

	private Group groupEventList;
	
	private TreeViewer viewer;
	private Tree tree;

	private PlatformFormattedText eventdata = null;

	private SearchField search;

	/**
	 * Holds the caller's list itself, not a copy, so dispose() clearing it also empties the
	 * caller's list.
	 */
	private LinkedList<EventModelData> dataModel;
	/**
	 * Events whose data matched the last non-empty search, kept in dataModel order; positions in
	 * this list define the global match index.
	 */
	private LinkedList<EventModelData> filteredModel;
	/**
	 * Sum of countOccurrence over filteredModel; it is the upper bound of the global match index
	 * and decides whether the search field is shown as valid.
	 */
	private int filteredListEntryCount = 0;
	private boolean isHighlightingEnabled = true;

	private EventDataZoomHandler eventDataZoomHandler;

	private PanelEventDataFilter dataFilter;

	/**
	 * Global match index counted across filteredModel. With event A having 2 matches and B having
	 * 3, index 3 is B's second match (local offset 1).
	 */
	private int searchindex = 0;

	/**
	 * Set from the _FILENAME value in showInitialData; saveDumps detaches from this file and
	 * reports failure if it does not exist.
	 */
	private String fileName =  "";

	private Image arrowDownImage;
	
	private String model;
	
	/**
	 * These ids serve as Action definition ids, as broker topics in RAP mode and as the mode
	 * passed to ShowNestedDumps.
	 */
	public static final String UPDATE = "update";
	public static final String UPDATE_AND_OPEN = "updateAndOpen";
	public static final String UPDATE_AND_OPEN_ALL_NESTED_DUMPS = "updateAndOpenAllNestedDumps";
	
	public IEventBroker broker = null;
	
	public PanelEvent(Composite parent, int style, LinkedList<EventModelData> dataModel, String model, IEventBroker eBbroker)
	{
		super(parent, style);
		setLayout(new FillLayout());

		this.dataModel = dataModel;
		this.filteredModel = new LinkedList<EventModelData>();
		this.model = model;
		// The broker is assigned before initialize() so that createGroupEventdata can hand it to
		// the text widget.
		this.broker = eBbroker;
		
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize()
	{

		// The groups are created in order as the left and right panes, so the weights {1, 2} give
		// the event list one third of the width.
		split = new SashForm(this, SWT.HORIZONTAL);

		createGroupSelection();
		createGroupEventdata();

		// This must come after createGroupEventdata, because eventdata is still null until that
		// call.
		eventDataZoomHandler = new EventDataZoomHandler(eventdata.getStyledTextObject());
		this.eventdata.addContextMenu(eventDataZoomHandler);
		this.eventdata.getStyledTextObject().addKeyListener(eventDataZoomHandler);

		split.setWeights(new int[] { 1, 2 });

	}

	/**
	 * This method initializes groupSelection
	 * Left part shows you the Event List
	 * 
	 */
	private void createGroupSelection()
	{
		groupEventList = new Group(split, SWT.NONE);
		groupEventList.setFont(CitiFont.getDefaultFont());
		groupEventList.setText("Event List");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		groupEventList.setLayout(gridLayout);

		GridData gridData = null;

		//// Event List in the left side
		viewer = new TreeViewer(groupEventList, SWT.SINGLE | SWT.BORDER);
		
		ColumnViewerToolTipSupport.enableFor(viewer);
		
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
				// On each selection this shows the event's data and styling, and if search text is
				// present it resets the match index to this event's first match.
				IStructuredSelection thisSelection = (IStructuredSelection) event.getSelection();
				Object selectedNode = thisSelection.getFirstElement();
				if ((selectedNode != null) && (selectedNode instanceof EventModelData))
				{
					EventModelData emd = (EventModelData) selectedNode;

					String eData = emd.getEventdata();
					if (eData == null)
					{
						System.err.println("Event Model data is null for event: " + emd.getEventName());
						// An event without data is shown as empty text instead of failing.
						eData = "";
					}

					eventdata.setText(eData);

					if (isHighlightingEnabled && emd.getFormattingInfo() != null)
					{
						HamletStyleRange[] formattingInfo = eventdata.buildFormattingInformationFromDescriptor(emd.getFormattingInfo());
						eventdata.setStyleRanges(formattingInfo);
					}

					if (search.getText().length() > 0)
					{
						int newindex = 0;

						// Adds up the matches of the filtered events before the selected one, so
						// its first match becomes current. With A=2 and B=3, selecting B gives
						// searchindex 2.
						for (EventModelData tmp : filteredModel)
						{ // search element in the list of selectable
							// elements
							if (tmp==emd)
								break; // if found break independent of more equal occurrence
							newindex += dataFilter.countOccurrence(tmp);
						}

						searchindex = newindex;

						if (newindex > 0)
							newindex++;

						// Highlights the first match inside this event and reports through the
						// field's validity whether the text was found here at all.
						int found = eventdata.setSearchInformation(search.getText(), 0);

						if (found == 0)
						{
							search.isSearchValid(false);
						}
						else
						{
							search.isSearchValid(true);
						}
						return;

					}
				}
			}
		});
		/// Search in Event List
		search = new SearchField(groupEventList, SWT.NONE);
		search.setFont(CitiFont.getDefaultFont());

		gridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		gridData.horizontalAlignment = GridData.FILL;
		search.setLayoutData(gridData);

		// Listener for filter loss (pressing x in SearchTextBox )
		search.addListener(SWT.DefaultSelection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// The cancel icon clears the filter text, selects the first event of the full list
				// and refreshes, so only hidden events stay filtered out.
				if (event.detail == SWT.ICON_CANCEL && dataFilter != null)
				{
					// Remove filtering
					dataFilter.setSearchText("");

					ISelection selection = new StructuredSelection(dataModel.get(0));
					viewer.setSelection(selection);

					viewer.refresh();

				}

			}
		});

		// Listener for Search
		search.addListener(SWT.Modify, new Listener()
		{

			public void handleEvent(Event event)
			{
				// The filter is null before showInitialData or when the model is empty, so typing
				// has no effect then.
				if (dataFilter == null)
					return;

				if (search.getText().length() > 0)
				{
					// The counters are reset before recounting, because every change of the text
					// restarts the search from the first match.
					filteredModel.clear();
					filteredListEntryCount = 0;
					searchindex = 0;

					dataFilter.setSearchText(search.getText());
					// The refresh re-runs the filter's select(), so the tree shows only matching
					// events.
					viewer.refresh();

					EventModelData emdSelected = null;

					for (EventModelData emd : dataModel)
					{
						if (dataFilter.search(emd))
						{
							filteredModel.add(emd);
							filteredListEntryCount += dataFilter.countOccurrence(emd);
							// Select First Element and Find first emd.Eventdata
							// which contains searchstring
							if (emdSelected == null)
							{
								emdSelected = emd;

								ISelection selection = new StructuredSelection(emd);
								// Selecting the first match fires the selection listener, which
								// sets searchindex to 0; KEEP below then shows that match again.
								viewer.setSelection(selection, true);
							}

						}
					}

					indicateSearch(SearchSequence.KEEP);

				}
				else
				{
					// Reselect first Element
					dataFilter.setSearchText("");
					viewer.refresh();

					// The list is not empty here: dataFilter is only created for a non-empty list.
					ISelection selection = new StructuredSelection(dataModel.get(0));
					viewer.setSelection(selection, true);
				}

				// The field is marked invalid when the last counted search found no matches in any
				// event.
				if (filteredListEntryCount == 0)
				{
					search.isSearchValid(false);

				}
				else
				{
					search.isSearchValid(true);
				}
			}

		});
		
		Button downButton = new Button (groupEventList, SWT.ARROW | SWT.DOWN);
		// The image is disposed when the button goes away, and dispose() checks again in case the
		// panel goes first.
		arrowDownImage = ImgUtil.createImage("/icons/arrow_down.png");
		downButton.setImage(arrowDownImage);
		downButton.addListener(SWT.Dispose, new Listener()
		{
			public void handleEvent(Event event)
			{
				if (arrowDownImage != null && !arrowDownImage.isDisposed()) arrowDownImage.dispose();
			}
		});
		downButton.setToolTipText("Find the next occurence");
		gridData = new GridData ();
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalIndent = 5;
		downButton.setLayoutData (gridData);
		downButton.addSelectionListener (new SelectionListener () 	{
			public void widgetSelected(SelectionEvent e) {
				indicateSearch (SearchSequence.DOWN);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		Button upButton = new Button (groupEventList, SWT.ARROW | SWT.UP);
		upButton.setToolTipText ("Find the previous occurence");
		gridData = new GridData ();
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		upButton.setLayoutData (gridData);
		upButton.addSelectionListener (new SelectionListener () {
			public void widgetSelected(SelectionEvent e) {
				indicateSearch (SearchSequence.UP);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	private void indicateSearch(SearchSequence ss){
		if (dataFilter == null) return;
		// Steps to the next match and shows it. The target is the event whose match range contains
		// nextindex. Example with A=2 and B=3 (5 total): DOWN from 4 wraps to 0, giving A at
		// offset 0, and UP from 0 wraps to 4, giving B at offset 2.
		String searchString = dataFilter.getSearchString();
		int index = 0;
		if (searchString == null || searchString.length() == 0) return;

		int nextindex;
		switch (ss){
			case UP:
				nextindex = searchindex - 1;

				if (nextindex < 0)
				{
					nextindex = filteredListEntryCount - 1;
				}
				break;
			case DOWN:
				nextindex = searchindex + 1;

				if (nextindex > filteredListEntryCount - 1)
				{
					nextindex = 0;
				}
				break;
			case KEEP: default:
				nextindex = searchindex;
				break;
		}

		for (EventModelData emd : filteredModel)
		{
			int itemCount = dataFilter.countOccurrence(emd);
			if (nextindex >= index
					&& nextindex < itemCount + index)
			{
				ISelection selection = new StructuredSelection(emd);
				ISelection currentSelection = viewer.getSelection();
				// The event is reselected only when it changes, because setSelection fires the
				// listener, which resets searchindex and the highlight.
				if (!selection.equals(currentSelection))
				{
					viewer.setSelection(selection);
				}
				// Highlights the match at the offset local to the event, after any selection
				// listener has run.
				eventdata.setSearchInformation(
						search.getText(), nextindex - index);
				break;
			}
			index = index + dataFilter.countOccurrence(emd);
		}
		// Stored last, after the listener that setSelection may have fired, so the listener's
		// reset to the event's first match is overridden.
		searchindex = nextindex;
	}

	/**
	 * This method initializes groupEventdata
	 * Right part - Shows the Eventdata
	 */
	private void createGroupEventdata()
	{
		Group groupEventData = new Group(split, SWT.NONE);
		groupEventData.setFont(CitiFont.getDefaultFont());

		eventdata = null;
		// The text widget is created through the platform factory together with the model name and
		// the broker.
		eventdata = PlatformFormattedText.createInstance(groupEventData, 2954, model, broker);

		groupEventData.setToolTipText("Zoom in: 'STRG +'  Zoom out: 'STRG -'");
		groupEventData.setText("Event Data");

		groupEventData.setLayout(new FillLayout());

		eventdata.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		groupEventData.setBounds(new Rectangle(15, 205, 70, 80));

	}

	public void showInitialData(BlobCommand blobCommand, DataBean contentbean, String fullQualifiedFilename)
	{
		// Remembers the source file for saveDumps.
		this.fileName = contentbean.getStringValue("_FILENAME", 0);

		// check which option is used to switch highlighting off
		if (contentbean != null)
		{
			String highlighting = contentbean.getStringValue("HIGHLIGHTING", 0);
			if (highlighting != null)
			{
				// Only the value OFF, in any letter case, turns styling off, and nothing turns it
				// back on.
				if (highlighting.equalsIgnoreCase("OFF"))
				{
					isHighlightingEnabled = false;
				}
			}
		}

		// With an empty model no providers, filter or context menu are installed, so search and
		// detach stay inactive.
		if (!dataModel.isEmpty())
		{
			viewer.setLabelProvider(new EventModelLabelProvider());
			viewer.setContentProvider(new EventModelContentProvider());
			viewer.setInput(dataModel);

			ISelection selection = new StructuredSelection(dataModel.get(0));

			// The first event is selected before the filter is added, so its data is shown at once
			// through the selection listener.
			viewer.setSelection(selection, true);

			dataFilter = new PanelEventDataFilter();
			viewer.addFilter(dataFilter);

			addContextMenu(contentbean);

			groupEventList.pack();
		}

	}

	private void addContextMenu(DataBean contentBean)
	{

		Action detachAction = new Action("Detach")
		{
			@Override
			public void run()
			{
				saveDumps(getActionDefinitionId());
			}
		};
		
		Action detachAndOpenAction = new Action("Detach And Open")
		{
			@Override
			public void run()
			{
				saveDumps(getActionDefinitionId());
			}
		};
		
		detachAction.setActionDefinitionId(UPDATE);
		detachAndOpenAction.setActionDefinitionId(UPDATE_AND_OPEN);

		final MenuManager manager = new MenuManager();
		Menu menu = manager.createContextMenu(viewer.getControl());
		// The menu is rebuilt on each opening because of setRemoveAllWhenShown, and it gets the
		// detach actions only when the first selected entry is an EventModelDataResource.
		manager.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(final IMenuManager manager)
			{
				if (viewer.getSelection().isEmpty()) return;
				if (viewer.getSelection() instanceof IStructuredSelection)
				{
					IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
					Object o = selection.getFirstElement();
					if (o instanceof EventModelDataResource){
						manager.add(detachAndOpenAction);
						manager.add(detachAction);
					}
				}
			}
		});

		manager.setRemoveAllWhenShown(true);

		viewer.getControl().setMenu(menu);
		pack();
		viewer.refresh();
	}

	public String getSelectedItem()
	{
		// Returns the selected event's name, or an empty string when nothing or a non-event node
		// is selected.
		IStructuredSelection thisSelection = (IStructuredSelection) viewer.getSelection();
		Object selectedNode = thisSelection.getFirstElement();

		if ((selectedNode != null) && (selectedNode instanceof EventModelData))
		{
			EventModelData emd = (EventModelData) selectedNode;

			return emd.getEventName();
		}
		return "";
	}
	
	public void selectedItem (String Event2Select){
		
		// Selects the first input entry whose name matches exactly. If no input is set yet or
		// nothing matches, the selection stays unchanged, because any exception is ignored.
		try{
			
			LinkedList <EventModelData> data = (LinkedList )viewer.getInput();
			for (int i = 0; i < data.size(); i++){
				if (data.get(i).getEventName().compareTo(Event2Select) == 0){
					StructuredSelection selection = new StructuredSelection(data.get(i));
					viewer.setSelection (selection, true);
					return;
				}
			}
		}catch(Exception e){
			
		}
	}

	public void saveDumps(String actionId)
	{

		// Detaches the nested dumps of fileName through BlobCommand. It reports a missing file in
		// a dialog, then either posts the result to the broker in RAP mode or opens or lists the
		// detached files.
		DataBean contentBean = new DataBean();

		DataBean configBean = new DataBean();
		configBean.addValue("_ACTION", "detachNestedDumps");

		contentBean.addValue("_FILENAME", fileName);

		File f = new File(fileName);
		System.out.println(StringTrimmer.trimRightToLength("ITDT_DECODE==>Detach  ", 40, ".") + " " + fileName);


		if (!f.exists() || f.isDirectory())
		{
			MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			mb.setText("Extract Dumps");

			StringBuffer sb = new StringBuffer();
			sb.append(" File does not exists:\n\n");
			sb.append(fileName);
			mb.setMessage(sb.toString());
			mb.open();

			return;
		}

		// By default the files are detached next to the source file.
		String directory = fileName.substring(0, fileName.lastIndexOf(System.getProperty("file.separator")));

		if (CitiProperties.isRAP())
		{
			// receive the target directory on the user's client
			String tmp = getRAPClientDataDirectory();
			// In RAP mode the client's data directory replaces the default target when one can be
			// found.
			if (tmp != null)
				directory = tmp;
			System.out.println(StringTrimmer.trimRightToLength("ITDT_WEB==>Detach to ", 40, ".") + " " + directory);
		}

		contentBean.addValue("TARGET_DIRECTORY_4_DETACH", directory);

		BlobCommand.getInstance(fileName).execute(configBean, contentBean);

		// BlobCommand returns its results in contentBean as DETACHED_FILES, and if none are
		// present the failure is only logged.
		if ((contentBean.getValue("DETACHED_FILES", 0) == null))
		{
			System.out.println(StringTrimmer.trimRightToLength("ITDT_DECODE==>Detach  ", 40, ".") + " Failed");
			return;
		}

		StringBuffer sb = new StringBuffer();

		if (contentBean.getAllValues("DETACHED_FILES").size() == 1)
		{
			sb.append(contentBean.getAllValues("DETACHED_FILES").size() + " File has been detached:");
		}
		else
		{
			sb.append(contentBean.getAllValues("DETACHED_FILES").size() + " Files have been detached:");
		}

		sb.append("\n\n");

		Vector<String> values = contentBean.getAllValues("DETACHED_FILES");

		String folder = contentBean.getStringValue("_FILENAME", 0);

		if (folder.lastIndexOf(System.getProperty("file.separator")) != -1)
		{
			// The trailing separator is kept, so folder + s gives a full path for each detached
			// file name.
			folder = folder.substring(0, folder.lastIndexOf(System.getProperty("file.separator")) + 1);
		}

		for (String s : values)
		{
			System.out.println(StringTrimmer.trimRightToLength("ITDT_DECODE==>Detached ", 40, ".") + " " + s);
			sb.append(folder + s);
			sb.append("\n");
		}

		if (CitiProperties.isRAP())
		{
			// In RAP mode the file names are posted with actionId as the topic, and nothing is
			// shown locally.
			if (broker != null) broker.post(actionId, values);
		}
		else
		{
			// Because saveDumps is public, callers may also pass UPDATE_AND_OPEN_ALL_NESTED_DUMPS,
			// which opens the dumps just as UPDATE_AND_OPEN does.
			if (actionId.compareTo(UPDATE_AND_OPEN) == 0 || actionId.compareTo(UPDATE_AND_OPEN_ALL_NESTED_DUMPS) == 0)
			{
				ShowNestedDumps.Show(actionId, folder, values);
			}
			else if (actionId.compareTo(UPDATE) == 0){
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
				mb.setText("Extract Dumps");
				mb.setMessage(sb.toString());
				mb.open();
			}
		}

	}
	
	@Override
	public void dispose()
	{
		// Clearing dataModel empties the list the caller passed in, since the panel holds the same
		// reference.
		if (dataModel != null) dataModel.clear();
		dataModel = null;
		if (filteredModel != null) filteredModel.clear();
		filteredModel = null;
		
		if (arrowDownImage != null && !arrowDownImage.isDisposed()) arrowDownImage.dispose();
		if (arrowDownImage != null && !arrowDownImage.isDisposed()) arrowDownImage.dispose();
		
		if (eventDataZoomHandler != null)
		{
			eventDataZoomHandler.cleanUp();
		}
		
		if (eventdata != null)
		{
			eventdata.dispose();
		}
		super.dispose();
	}	
    
	/**
	 * In RAP mode, the client data directory is returned. 
	 * 
	 * @return String directory or NULL 
	 */
	 public static String getRAPClientDataDirectory()
	{
		// The RAP bundle is reached by reflection, so this code needs no compile-time link to it.
		String clientDirectory = null;
		
		if (CitiProperties.isRAP())
		{
			// we are in RAP Mode, instead of using the target directory we
			// must receive the client data directory on the user's client
			//
			// since, there is no direct reference to the RAP side of ITDT, we use some
			// dynamic class loading ...
			//
			Bundle platformBundle = Platform.getBundle("com.ibm.ts.citi.rap");
			
			try
			{
				Class<?> clientDataClass = platformBundle.loadClass("com.ibm.ts.citi.rap.views.ClientData");
				Method method = clientDataClass.getMethod("getClientDataDirectory");
				clientDirectory = (String) method.invoke(null);
			}
			catch (Exception e)
			{
				// Any failure, including a missing bundle, is logged here and leaves the result
				// null.
				System.err.println("ITDT RAP - getRAPClientDataDirectory() - dynamic class loading error");
			}
		}
		
		return clientDirectory;
	}
 }
