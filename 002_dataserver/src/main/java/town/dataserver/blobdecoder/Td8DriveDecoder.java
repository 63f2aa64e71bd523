/*
 * Configures the generation-6 3580 dump decoder for TD8 drives and checks the frequency read from
 * each buffer before computing the time tracker's reciprocal.
 */
package town.dataserver.blobdecoder;

import town.dataserver.tools.DataFormat;

public class Td8DriveDecoder extends DumpDecoder3580Gen6 {
    Td8DriveDecoder(Blob blob) {
       super(blob);
       dataSetsPerFullFilePass = 2385212L;
       applyDensityCode(94);
       driveReplacementFscs = new int[] { 0x112E, 0x2E1B, 0x3806, 0x5338, 0x53A0, 0x53A1, 0x5830, 0x6010, 0x7830, 0x6027 };
    }

    /**
     * This constructor sets neither applyDensityCode(94) nor driveReplacementFscs.
     */
    Td8DriveDecoder(Blob blob, DumpDecoderSymbols symbols) {
        super(blob);
        this.symbols = symbols;
        dataSetsPerFullFilePass = 2385212L;
    }

    @Override
    void prepareBuffer(byte[] buffer) {
       super.prepareBuffer(buffer);

       int freq = DataFormat.getValueAsIntMoto(buffer, 272);
       // The 32-bit value at byte 272 is kept only between 390,000,000 and 410,000,000; a value of
       // 380,000,000 falls back to 400,000,000.
       if(freq < 390000000 || freq > 410000000) freq = 400000000;
       timeTracker.computeReciprocal(timeTracker.state, freq);

       chnCalDataOffset = 0x48;
       chnCalDataLength = 0xA2;
       defaultProductId = "ULT3580-TD8";
    }
}
