package town.dataserver.blobdecoder;

import town.dataserver.tools.DataFormat;

/**
 * Dump decoder for 3580 Gen7 drives (ULT3580-TD7).
 */ 
    
public class DumpDecoder3580Gen7 extends DumpDecoder3580Gen6
{
  /**
   * Uses Gen6's drive-replacement FSC list, and only the pass size and density code change.
   */
  DumpDecoder3580Gen7(Blob blob)
  {
    super(blob);    
    
    dataSetsPerFullFilePass = 1192606L;
    applyDensityCode(0x5C);        
  }
  
  /**
   * Sets the extended Gen7 FSC list, the pass size and the density code.
   */
  DumpDecoder3580Gen7(Blob blob,DumpDecoderSymbols symbols)
  {
    super(blob);    
    
    this.symbols = symbols; 

    dataSetsPerFullFilePass = 1192606L;
    applyDensityCode(0x5C);

    driveReplacementFscs = new int[] 
        {
      0x112E,
      0x2E1B,
      0x3806,
      0x5338,
      0x53A0,
      0x53A1,
      0x5830,
      0x6010,
      0x7830,
      0x6027
        };  
  }

  @Override
  void prepareBuffer(byte ioLevelBuffer[])
  {  
    // The Gen6 values are set first and then replaced by the Gen7 timestamp range and calibration
    // layout below.
    super.prepareBuffer(ioLevelBuffer);

    // *******************************************************************
    // * Use always the MSB time stamp at offset 0110h
    // *******************************************************************                    
    int m32TimeStamp = DataFormat.getValueAsIntMoto(ioLevelBuffer, 0x0110);
       
    // ***************************************************************
    // * Fall back to a default time stamp if the value is out of range
    // ***************************************************************                
    if ( m32TimeStamp < 390000000 || m32TimeStamp > 410000000)
      m32TimeStamp = 400000000;

    timeTracker.computeReciprocal(timeTracker.state, m32TimeStamp);

    // Gen7 calibration data sits at name+0x48 and is 0xA2 bytes long.
    chnCalDataOffset = 0x48;
    chnCalDataLength = 0xA2;    
    
    defaultProductId = "ULT3580-TD7";
  }
     

} // end of DumpDecoder 3580 Gen 7 object
