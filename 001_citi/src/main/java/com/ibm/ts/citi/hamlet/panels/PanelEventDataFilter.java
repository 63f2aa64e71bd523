/*
 * Filters the event tree by always hiding events marked hidden and, when search text is set,
 * keeping events whose data contains it, ignoring case. The text is used as a regular expression
 * with only its parentheses escaped, while countOccurrence counts the plain text.
 */
package com.ibm.ts.citi.hamlet.panels;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class PanelEventDataFilter extends ViewerFilter
{
  private String searchString;

  public void setSearchText( String s )
  {
    this.searchString = s;
  }

  public String getSearchString()
  {
	  return searchString;
  }
  
  public boolean select( Viewer viewer, Object parentElement, Object element )
  { 
    EventModelData epd = (EventModelData) element; 
    if (epd.isHidden()) return false;
    if (searchString == null || searchString.length() == 0)
    {
      return true;
    }
    return search(epd);
  }
  
  public boolean search(EventModelData epd)
  { 
    // Events with empty data, and text that is not a valid pattern, both count as matches.
    // "ERR(1)" becomes the pattern ERR\(1\).
    if ( ( epd.getEventdata() == null ) || ( epd.getEventdata().length()==0) )
    {
      return true;
    }

    String data = epd.getEventdata();
    String toSearch = searchString.replace("(", "\\(");
    toSearch = toSearch.replace(")", "\\)");

    try
    {
      Pattern p = Pattern.compile( toSearch.toUpperCase() );
      Matcher m = p.matcher( data.toUpperCase() );
      return m.find();
    }
    catch ( PatternSyntaxException e )
    {
      return true;
    }
  }
  
  public int countOccurrence (EventModelData epd)
  {
	  int retValue = 0;
	  
	  if ((epd == null) || (epd.getEventdata() == null)) return retValue;
	  
	  String data = epd.getEventdata().toUpperCase();
	  String uSearchString = searchString.toUpperCase();
	  if (uSearchString.length() == 0) return retValue;

	  // Counts without overlap, so "AA" in "AAAA" gives 2.
	  for (int position = 0; (position = data.indexOf (uSearchString, position)) >= 0; position += uSearchString.length())
	  {
		  retValue++;
	  }
	  
	  return retValue;
  }
}
