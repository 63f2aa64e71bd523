/*
 * Turns a seconds/fraction pair into whole seconds and a nanosecond fraction, and formats second
 * counts as text. The constructor treats seconds as the high part and fraction as the low 32 bits
 * of one value, divides it by 264000000 with shift-and-subtract long division, then rescales the
 * remainder. formatDuration either hands large values to DataFormat as timestamps or spells them
 * out as days, hours, minutes and seconds.
 */
package town.dataserver.blobdecoder.records;

import java.util.Calendar;

import town.dataserver.tools.DataFormat;
import town.dataserver.tools.StringTrimmer;

public class Duration {
    long seconds;
    long fraction;
    long extra;
    static final int FLAG_1 = 1;
    static final int FLAG_2 = 2;
    static final int FLAG_4 = 4;
    static final int FLAG_8 = 8;
    static final int FLAG_16 = 16;
    static final int FLAG_32 = 32;
    static final int FLAG_64 = 64;
    /**
     * 365 × 86400.
     */
    static final int SECONDS_PER_YEAR = 31536000;

    public Duration(int seconds, int fraction, int extra) {
        this.extra = (long) extra;

        // overflow counts the quotient bits still to produce: 33 plus one per divisor doubling, so
        // the loop runs 33+count times and shifts in 32+count fraction bits.
        long dividend, divisor, quotient, count, reference, overflow;

        dividend = (long) seconds;
        reference = (long) fraction;

        count = 0;
        overflow = 33;

        divisor = 264000000;
        quotient = 0;
        // scale the divisor up past the dividend while it still fits in 31 bits
        for (; divisor < dividend && (divisor & 0xffffffff80000000L) == 0; divisor <<= 1) {
            overflow++;
            count++;
        }

        // bitwise long division, shifting in the fraction bits one at a time
        while (true) {
            if (dividend >= divisor) {
                quotient <<= 1;
                quotient |= 1;

                dividend -= divisor;
            } else {
                quotient <<= 1;
            }
            overflow--;
            if (overflow != 0) {
                dividend <<= 1;
                // add carry from hi bits of low to low bits of hi
                dividend |= (reference >> 31) & 1;
                reference <<= 1;
            } else {
                break;
            }
        }

        // Shifting right by count brings the remainder back under 264000000. Dividing by 33 and
        // then multiplying by 125 is the same as multiplying by 10^9/264000000: a remainder of
        // 264000 becomes 8000, then 1000000 ns. Dividing first keeps the numbers small, so the
        // result is always a multiple of 125.
        dividend >>= (int) count;
        dividend /= 33;
        dividend *= 125;

        this.fraction = (int) dividend;
        this.seconds = (int) quotient;
    }

    public long getSeconds() {
        return seconds;
    }

    public long getFraction() {
        return fraction;
    }

    /**
     * Always builds the day/hour/minute/second layout from the instance's seconds field.
     */
    String formatElapsed(int divisor) {
        String result;

        if ((seconds >= SECONDS_PER_YEAR)
                && (seconds < ((Calendar.getInstance().get(Calendar.YEAR) - 1965) * SECONDS_PER_YEAR))) {
        }
        result = "";
        result += Long.toString(seconds / 86400) + "d ";
        result += StringTrimmer.trimLeftToLength(Long.toString((seconds / 3600) % 24), 2, "0") + "h:";
        result += StringTrimmer.trimLeftToLength(Long.toString((seconds / 60) % 60), 2, "0") + "m:";
        result += StringTrimmer.trimLeftToLength(Long.toString(seconds % 60), 2, "0") + "s";

        return result;
    }

    /**
     * Days from 3650 up to (current year − 1965)·365 count as a point in time. Any other value,
     * including zero and negatives, is split into days plus hour, minute and second fields passed
     * to StringTrimmer with width 2 and fill "0". For example, 90061 gives 1 day, 1 hour, 1
     * minute, 1 second.
     */
    public static String formatDuration(long seconds) {
        String result;
        long day;

        result = "";

        day = seconds / 86400;

        if ((day >= 3650)
                && (day < ((Calendar.getInstance().get(Calendar.YEAR) - 1965) * 365))) {
            // large values are timestamps; those below 30 years count from 2001-01-01
            return DataFormat.calcTimeForMilliSeconds(seconds * 1000 + (day < 365 * 30 ? 978307200000L : 0));
        }
        result += Long.toString(seconds / 86400) + "d ";
        result += StringTrimmer.trimLeftToLength(Long.toString((seconds / 3600) % 24), 2, "0") + "h:";
        result += StringTrimmer.trimLeftToLength(Long.toString((seconds / 60) % 60), 2, "0") + "m:";
        result += StringTrimmer.trimLeftToLength(Long.toString(seconds % 60), 2, "0") + "s";

        return result;
    }

}
