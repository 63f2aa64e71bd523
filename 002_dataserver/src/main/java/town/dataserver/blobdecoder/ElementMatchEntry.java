/*
 * Holds one evaluated condition for ElementMatcher: whether it held, and the link operator that
 * joins it to the next condition.
 */
package town.dataserver.blobdecoder;

class ElementMatchEntry {

  final ElementMatcher owner;
  private boolean matched;
  private byte operator;

  public ElementMatchEntry(ElementMatcher o,boolean m,byte op) {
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
