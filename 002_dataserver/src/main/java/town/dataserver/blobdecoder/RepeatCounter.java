/*
 * Counts ticks from 1 up to a limit and reports when the limit has been reached, and keeps a tag
 * and a kind for the caller.
 */
package town.dataserver.blobdecoder;

public class RepeatCounter {

  public final static byte TYPE_ONE=1;
  public final static byte TYPE_TWO=2;
  public final static byte TYPE_THREE=3;

  private int tag;
  private int limit;
  private byte kind;
  private int count=1;
  public RepeatCounter(int t,int l,byte kind) {
    this.tag=t;
    this.limit=l;
    this.kind=kind;
  }

  /**
   * Sets the limit to r*c+o, for example 2*3+1 = 7; kind keeps its default of 0.
   */
  public RepeatCounter(int t,int r,int c,int o) {
    this.limit=(r*c)+o;
    this.tag=t;
  }


  /**
   * Returns true once count equals the limit, and on every later call, without incrementing
   * further. With limit 3, two calls return false and the third returns true.
   */
  public boolean tick() {
    if (count==limit) {
      return true;
    }
    else {
      count++;
      return false;
    }
  }
  public int getTag() {
    return tag;
  }
  public byte getKind() {
    return kind;
  }
}
