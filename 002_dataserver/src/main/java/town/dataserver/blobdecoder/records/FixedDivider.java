/*
 * Divides a value built from a high and a low 32-bit word by a divisor that an opcode selects. It
 * returns the whole quotient and the remainder expressed in nanoseconds. configure picks the
 * divisor, and computeReciprocal stores the divisor's bit length, a 32-bit reciprocal and the
 * divisor shifted up to 32 bits in the shared ReciprocalState. applyReciprocal then divides with
 * one multiply plus a correction step. divide calls applyReciprocal twice on that same state, so
 * configure must run first, and each call overwrites the state's quotient and remainder.
 */
package town.dataserver.blobdecoder.records;

public class FixedDivider {
    private static boolean DEBUG = false;

    private long high32(long d) {
        return 0xffffffffL & (d >> WORD_BITS);
    }

    private long low32(long d) {
        return d & 0xffffffffL;
    }

    private long shiftLeft(long d, long s) {
        return d << s;
    }

    private long shiftRight(long d, long s) {
        return d >> s;
    }

    /**
     * Shifting a 32-bit value right by 31 leaves its top bit; negating gives 0 or -1, which
     * callers mask to an all-zero or all-ones word.
     */
    private long negateTop(long d) {
        return -shiftRight(d, WORD_BITS - 1L);
    }

    private long and32(long a, long b) {
        return 0xffffffffL & (a & b);
    }

    public long quotient;

    public long remainder;

    /**
     * The state field's initializer runs before this body, so configure already has a
     * ReciprocalState to fill.
     */
    public FixedDivider(int opcode, long baseOffset) {
        configure(opcode, baseOffset);
    }

    public void configure(int opcode, long baseOffset) {
        switch (opcode) {
            case 0:
            case 1:
            case 2:
                scaleFactor = 11000000;
                divisor = 264000000;
                break;
            case 3:
                scaleFactor = 12500000;
                divisor = 300000000;
                break;
            case 4:
                scaleFactor = 50000000;
                divisor = 310000000;
                break;
            case 5:
                scaleFactor = 50000000;
                divisor = 400000000;
                break;
            case 6:
                scaleFactor = 50000000;
                divisor = 450000000;
                break;
            // Unknown opcodes fall back to divisor 300000000 and keep the previous scaleFactor.
            default:
                divisor = 300000000;
                break;
        }
        computeReciprocal(state, divisor);
    }

    public void divide(long dividend_hi, long dividend_lo) {
        // whole part of the combined 64-bit value, then the remainder scaled to nanoseconds
        applyReciprocal(state, (dividend_hi << 32) + dividend_lo);
        quotient = state.quotient;
        // The remainder is below the divisor (at most 449999999), so times 10^9 it stays within a
        // long and the second quotient is below 10^9. For example, remainder 132000000 with
        // divisor 264000000 gives 500000000 ns.
        long num64_lo = state.remainder * NANOS_PER_SECOND;
        applyReciprocal(state, num64_lo);
        remainder = state.quotient;
    }

    static private long NANOS_PER_SECOND = 1000000000L;
    static private long WORD_BITS = 32L;
    static private long WORD_SCALE = 0x1L << WORD_BITS;

    private long scaleFactor;
    private long divisor;

    public ReciprocalState state = new ReciprocalState(this);

    public void computeReciprocal(ReciprocalState dst, long d) {
        long r, m, l, two_to_l, two_to_N, N, num64_rem, num64_quot;
        // l ends as the bit length of d. For 264000000 the loop halves 27 times, so l is 28, 2^l
        // is 268435456, r is 4435456, and normalizedDivisor is d·16 = 4224000000, whose 32nd bit
        // is set.
        l = 1;
        r = d;
        while (r >= 2) {
            r = (r >> 1);
            l++;
        }
        two_to_N = WORD_SCALE;
        two_to_l = 0x1L << l;
        r = two_to_l - d;
        N = WORD_SCALE;
        num64_rem = N * r - 1;
        // m = (2^32·(2^l − d) − 1)/d, the part of 2^(32+l)/d above 2^32; it stays below 2^32
        // because 2^l − d ≤ d.
        num64_quot = num64_rem / d;

        m = num64_quot;
        N = WORD_BITS;
        ReciprocalState s = dst;
        s.divisor = d;
        s.log2Divisor = l;
        s.reciprocal = m;
        s.normalizedDivisor = shiftLeft(d, N - l);
        if (DEBUG)
            System.out.println("d=" + d + " m=" + m + " dnorm=" + s.normalizedDivisor + " N=" + N + " l=" + l + " 2^N=" + Long.toHexString(two_to_N) + " 2^l=" + Long.toHexString(two_to_l));
    }

    void applyReciprocal(ReciprocalState s, long n) {
        long N, m, n2, n1, n10, nadj, q1, q, r, d;
        d = s.divisor;
        N = s.log2Divisor;
        m = s.reciprocal;
        // n2 and n10 are the high and low words of n shifted left by 32−l.
        n2 = shiftLeft(high32(n), WORD_BITS - N) + shiftRight(low32(n), N);
        if (DEBUG)
            System.out.println("n=" + n + " DIV64_SLL(DIV64_HI(n), DIV64_N - l)=" + shiftLeft(high32(n), WORD_BITS - N) + " DIV64_HI(n)=" + high32(n) + " DIV64_SRL(DIV64_LO(n), l)=" + shiftRight(low32(n), N) + " DIV64_LO(n)=" + low32(n));
        n10 = (0xffffffffL) & (shiftLeft(low32(n), WORD_BITS - N));
        n1 = (0xffffffffL) & (negateTop(n10));

        // When n10's top bit is set, n1 is all ones and nadj adds the normalized divisor (wrapped
        // to 32 bits) to n10.
        nadj = ((0xffffffffL) & (n10 + and32(n1, s.normalizedDivisor - WORD_SCALE)));

        q1 = ((0xffffffffL) & (n2 + high32(((0xffffffffL) & m) * ((0xffffffffL) & (n2 - n1)) + nadj)));

        // r = n − (q1+1)·d. If it is negative, its high word is all ones and the next two lines
        // yield q1 and add d back; otherwise they yield q1+1.
        r = n - (WORD_SCALE) * d + (WORD_SCALE - 1 - q1) * d;
        q = ((0xffffffffL) & (((high32(r) - (WORD_SCALE - 1 - q1))) + WORD_SCALE));
        r = ((0xffffffffL) & ((low32(r) + and32(d - WORD_SCALE, high32(r)))));
        if (DEBUG)
            System.out.println("n=" + n + " n2=" + n2 + " n10=" + n10 + " n1=" + n1 + " nadj=" + nadj + " q1=" + q1 + " q=" + q + " r=" + r);
        s.quotient = q;
        s.remainder = r;
    }

}
