package town.dataserver.blobdecoder;

import java.io.Serializable;

/**
 * One block of the break list: the fields start..end, decoded once or repeated; kind is the
 * condition type that closed the block.
 */
class DecodeHandler implements Serializable {
  private static final long serialVersionUID = 1L;
  private int start;
  private int end;
  private boolean repeated;
  /**
   * Stays 0 until setKind is called; the constructor does not set it.
   */
  private int kind;

  DecodeHandler(int start, int end, boolean repeated) {
    this.start = start;
    this.end = end;
    this.repeated = repeated;
  }

  int getStart() {
    return start;
  }

  int getEnd() {
    return end;
  }

  void setEnd(int end) {
    this.end = end;
  }

  boolean isRepeated() {
    return repeated;
  }

  /**
   * There is no setter to turn the flag back on after construction.
   */
  void clearRepeated() {
    repeated = false;
  }

  int getKind() {
    return kind;
  }

  void setKind(int kind) {
    this.kind = kind;
  }
}
