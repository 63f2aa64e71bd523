/*
 * Finds entry descriptors by tag in the list given at construction, and keeps two parallel arrays,
 * flags and strings, whose size is set by allocate. allocate must run before setString or setFlag,
 * because until then the arrays are null and the setters throw NullPointerException.
 */
package town.dataserver.blobdecoder;

import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.EntryDescriptor;

public class EntryTable {

  private LinkedList entries;
  private boolean[] flags;
  private String[] strings;

  public EntryTable(LinkedList entries) {
    this.entries=entries;
  }

  /**
   * Returns the first descriptor with the tag; returns null for a null or empty list or when no
   * tag matches.
   */
  public EntryDescriptor getEntryByTag(int tag) {
    if (entries==null)
      return null;
    if (entries.isEmpty())
      return null;
    for (int i=0;i<entries.size();i++) {
      EntryDescriptor ed=(EntryDescriptor)entries.get(i);
      if (ed.getEntryTag()==tag)
        return ed;
    }
    return null;
  }
  public void allocate(int number) {
    flags=new boolean[number];
    strings=new String[number];
  }
  public void handle(DecodeHandler dh) {

  }
  /**
   * An index at or past the array length is ignored silently; a negative index throws.
   */
  public void setString(int index,String value) {
    if (index<strings.length)
      strings[index]=value;
  }
  public void setFlag(int index,boolean value) {
    if (index<flags.length)
      flags[index]=value;
  }
  public boolean checkEntry(EntryDescriptor ed,Event e) {
    switch (ed.getBody().getConditionType()) {
    case 0:
      break;
    case 1:
      break;
    case 2:
      break;
    case 3:
      break;
    case 4:
      break;
    case 5:
      break;
    default:
      break;
    }
    return false;
  }
}
