package com.ibm.ts.citi.hamlet.panels;

import java.util.LinkedList;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content of the event panels: the input is a list of EventModelData, each node shows its
 * children.
 */
public class EventModelContentProvider implements ITreeContentProvider
{
	public Object[] getElements(Object inputElement)
	{
		// The input must be a LinkedList; any other input type throws ClassCastException.
		return ((LinkedList<?>) inputElement).toArray();
	}

	public Object[] getChildren(Object parentElement)
	{
		return ((EventModelData) parentElement).children.toArray();
	}

	public Object getParent(Object element)
	{
		// One event can sit under different parents in different trees, so none is known here.
		return null;
	}

	public boolean hasChildren(Object element)
	{
		// A node with an empty children list is shown as a leaf.
		return !((EventModelData) element).children.isEmpty();
	}
}
