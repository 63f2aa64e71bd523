/*
 * Mutable scratch record that FixedDivider fills with one divisor's reciprocal data and then
 * reuses for each division's quotient and remainder.
 */
package town.dataserver.blobdecoder.records;

public class ReciprocalState {
    public long divisor;
    public long log2Divisor;
    public long reciprocal;
    public long normalizedDivisor;
    /**
     * Overwritten by every applyReciprocal call.
     */
    public long quotient;
    public long remainder;
    final FixedDivider owner;

    public ReciprocalState(FixedDivider dim) {
        owner = dim;
        divisor = 0;
        log2Divisor = 0;
        reciprocal = 0;
        normalizedDivisor = 0;
        quotient = 0;
        remainder = 0;
    }
}
