/*
 * Mutable holder for two public ints, both zero by default.
 */
package town.dataserver.blobdecoder.records;

public class IntPair {
    public int first = 0;
    public int second = 0;

    public IntPair() {
    }

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
