/*
 * Holds one evaluated condition for EntryTagCollector: whether it held, and its link operator to
 * the next condition.
 */
package town.dataserver.blobdecoder;

class EntryMatch {

  final EntryTagCollector owner;
  private boolean matched;
  private byte operator;

  public EntryMatch(EntryTagCollector o,boolean m,byte op) {
    owner=o;
    matched=m;
    operator=op;
  }
  public boolean isMatched() {
    return matched;
  }
  public byte getOperator() {
    return operator;
  }

}
