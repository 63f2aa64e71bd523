/*
 * Callback receiving a time split into seconds, fraction and extra, plus the constants Duration
 * also declares.
 */
package town.dataserver.blobdecoder.records;

public interface TimeHandler {
    int FLAG_1 = 1;
    int FLAG_2 = 2;
    int FLAG_4 = 4;
    int FLAG_8 = 8;
    int FLAG_16 = 16;
    int FLAG_32 = 32;
    int FLAG_64 = 64;
    int SECONDS_PER_YEAR = 31536000;

    void handle(long seconds, long fraction, long extra);

}
