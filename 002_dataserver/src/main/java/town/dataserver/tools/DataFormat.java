package town.dataserver.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A class to convert binary data into readable format as Strings
 */
public class DataFormat
{    
    public static final int BASE_HEX = 16;  // Constant for Hex format
    public static final int BASE_TEN = 10;  // Constant for integer format
    public static final int FIRMWARE_LENGTH = 4; /// default length for firmware answers
    
  // Helper function to get the time zone used for date output (PST)
    public static ZoneId getTimeZoneId() {
        return ZoneId.of(ZoneId.SHORT_IDS.get("PST"));
    }
    /**
     * Returns the byte from given string
     * 
     * @param original String with hex values
     * @param offset Start offset
     * @return Result byte
     */
    public static byte getByteFromString(String original, int offset)
    {
        //construct a two chars string for getByteFromString
        char[] newstr = new char[2];
        newstr[0]=original.charAt(offset);
        newstr[1]=original.charAt(offset+1);
        return getByteFromString(new String(newstr));
    }

    /**
     * Returns the short value from given string with switched bytes
     * 
     * @param original String with hex values
     * @return Result short
     */
    public static short getShortFromHexString(String original)
    {
        char[] newstr = new char[4];
        
        // first make sure, we have at least four characters
        while (original.length() < 4) {
            original = original + "0";
        }
        
        
        // we have to switch the bytes, so we have to construct the chars
        newstr[0]=original.charAt(2);
        newstr[1]=original.charAt(3);
        
        newstr[2]=original.charAt(0);
        newstr[3]=original.charAt(1);
        
        
        return Short.parseShort(new String(newstr), BASE_HEX);
    }

    /**
     * Returns the integer value from given string with switched bytes
     * 
     * @param original String with hex values
     * @return Result integer
     */
    public static int getIntegerFromHexString(String original)
    {
        char[] newstr = new char[8];
        
        // first make sure, we have at least eight characters
        while (original.length() < 8) {
            original = original + "0";
        }
        
        
        // we have to switch the bytes, so we have to construct the chars
        newstr[0]=original.charAt(6);
        newstr[1]=original.charAt(7);
        
        newstr[2]=original.charAt(4);
        newstr[3]=original.charAt(5);
        
        newstr[4]=original.charAt(2);
        newstr[5]=original.charAt(3);

        newstr[6]=original.charAt(0);
        newstr[7]=original.charAt(1);                
        
        
        return (int)Long.parseLong(new String(newstr), BASE_HEX);
    }	

	/**
     * Returns the long value from given string
     * 
     * @param original String with hex values
     * @return Result long
     */
    public static long getLongFromHexString(String original)
    { 
        // first make sure, we have at least sixteen characters
        while (original.length() < 16) {
            original = original + "0";
        }
        // since a long is bigger the long has to chunks of integer, we cannot use
        // the functions for long from "Long.parseLong"
        // we have to join a Long from two integers like this
        long hi = Integer.valueOf(getIntegerFromHexString(original.substring(8, 16)));
        long lo = Integer.valueOf(getIntegerFromHexString(original.substring(0, 8)));
        return (hi << 32) | (lo & 0xFFFFFFFFL);
    }


    /**
     * Returns the big integer value from given byte array
     * 
     * @param data Data byte array
     * @param offset Byte array start offset
     * @param length Length of the data to retrieve
     * @return Result bytes in big integer
     */
    public static BigInteger getBigInteger(byte[] data, int offset, int length)
    {
    	byte[] msb = new byte[8];
        
    	int skip   = length - 1;

        int offset_msb_byte = 0; 
        if ( length == 4 ) {
                offset_msb_byte = 4; 
        }  
    	
        while(skip >= 0)
    	{
    		msb[offset_msb_byte] = data[offset + skip];
    	    skip--;
    	    offset_msb_byte++;
    	}
        return new BigInteger(msb);
    }

    /**
     * Returns the big integer value from given byte array
     * 
     * @param data Data byte array
     * @param offset Byte array start offset
     * @param length Length of the data to retrieve
     * @return Result bytes in big integer
     */
    public static BigInteger getBigIntegerMoto(byte[] data, int offset, int length)
    {
    	byte[] msb = new byte[8];
        
    	int skip   = length - 1;

        int offset_msb_byte = 7; 
        if ( length == 4 ) {
                offset_msb_byte = 4; 
        }  

        while(skip >= 0)
    	{
    		msb[offset_msb_byte] = data[offset + skip];
    		skip--;
    		offset_msb_byte--;
    	}
        return new BigInteger(msb);
    }
    
	/**
     * Returns the unsigned integer value of a byte.
     * 
     * @param data
     * @return Integer value
     */
    public static int getByteValueAsInt(byte data)
    {
        return ( data & 0xFF );
    }

    /**
     * Returns the short value of given data array in unsigned short
     * little-endian order as integer.
     * 
     * @param data
     * @param offset
     * @return Short value
     */
    public static int getShortValueAsInt(byte[] data, int offset)
    {
        int val = 0;

        val = ((data[offset + 1] << 8) & 0x0000FF00)
                + (data[offset + 0] & 0x000000FF);

       return val;	
    }


    /**
     * Returns the long value of given data array 	
     * from little-endian order as integer.
     *     
     * @param data byte buffer with data
     * @param offset start data in bytes
     * @return Long value in integer
     */
    public static int getValueAsInt(byte[] data, int offset)
    {
        int val = 0;

        val = ((data[offset + 3] << 24) & 0xFF000000)
                + ((data[offset + 2] << 16) & 0x00FF0000)
                + ((data[offset + 1] << 8) & 0x0000FF00)
                + (data[offset + 0] & 0x000000FF);

        return val;
    }

    
    /**
     * Returns the long value of given data array in moto order and 
     * casts it to integer.
     * 
     * @param data byte buffer with data
     * @param offset start data in bytes
     * @return Long value in integer
     */
    public static int getValueAsIntMoto(byte[] data, int offset)
    {
        int val = 0;
        
        val  = ((data[offset + 0] << 24) & 0xFF000000) 
                + ((data[offset + 1] << 16) & 0x00FF0000)
        		+ ((data[offset + 2] << 8) & 0x0000FF00) 
                + (data[offset + 3] & 0x000000FF); 
        
        return val;
    }

    /**
     * Returns the short value of given data array in unsigned short
     * moto order as integer.
     * 
     * @param data byte buffer with data
     * @param offset start data in bytes
     * @return Short value
     */
    public static int getValueAsShortMoto(byte[] data, int offset)
    {
        int val = ((data[offset + 0] << 8) & 0x0000FF00) 
                + (data[offset + 1] & 0x000000FF);
        return val;
    }

    
    /**
     * Returns the 64 bits of data in little endian order as long.
     * 
     * @param data
     * @param offset
     * @return
     */
    public static long getValueAsLong(byte[] data, int offset)
    {
        byte[] fourBytes = new byte[8];

        int skip = fourBytes.length - 1;
        int i = 0;

        while (skip >= 0) {
            fourBytes[i++] = data[offset + skip];
            skip--;            
        }    	

        return new BigInteger(fourBytes).longValue();
    }

    /**
     * Returns the 64 bits of data in big endian (moto) order as long.
     * 
     * @param data
     * @param offset
     * @return
     */
    public static long getValueAsLongMoto(byte[] data, int offset)
    {
        byte[] fourBytes = new byte[8];


        int i = 0;

        while (i < fourBytes.length) {
            fourBytes[i] = data[offset + i];
            i++;            
        }    	

        return new BigInteger(fourBytes).longValue();
    }

    
    
	/**
     * Returns the little endian integer value starting one byte before
     * the given offset, divided by ten
     * 
     * @param data byte buffer with data
     * @param offset start data in bytes
     * @return Long value in integer
     */
    public static int getValueAsIntFromHex(byte[] data, int offset)
    {
        int val = 0;
               
        val  = ((data[--offset + 3] << 24) & 0xFF000000) 
                + ((data[offset + 2] << 16) & 0x00FF0000)
        		+ ((data[offset + 1] << 8) & 0x0000FF00) 
                + (data[offset + 0] & 0x000000FF); 
        
        val = val / 10;
        
        return val;
    }

    /**
     * Returns the signed 16 bits fixed point value (8.8) of given data array.
     * 
     * @param data byte buffer with data
     * @param offset start data in bytes
     * @return Word value as float
     */
    public static float getValueAsShortFloat(byte[] data, int offset)
    {
        int tmpVal = 0;
        float val = 0f;

        // 2 bytes exists
        tmpVal  = ((data[offset + 0] << 8) & 0x0000FF00) 
                + (data[offset + 1] & 0x000000FF);
        // signed 8.8 fixed point
        val = (short)tmpVal;
        val = val / 256;

        return val;
    }

    /**
     * Returns the float value of given data array.
     * The data are assumed to be obtained in little endian order.
     * 
     * @param data
     * @param offset
     * @return
     */
    public static float getValueAsFloat(byte[] data, int offset)
    {
        int val = getValueAsInt(data, offset);
        
        return Float.intBitsToFloat(val);
    }

    /**
     * Returns the 32 bits floating point value of given data array as double.
     * The data are assumed to be obtained in little endian order.
     * 
     * @param data
     * @param offset
     * @return double value
     */
    public static double getValueAsDouble(byte[] data, int offset)
    {
        int val = getValueAsInt(data, offset);
        return Float.intBitsToFloat(val);
    }
    
    /**
     * Returns the character value as (signed) number string
     * 
     * @param data Data buffer
     * @param offset Start offset
     * @return UNSIGNED CHAR as string
     */
    public static String getUCHAR(byte[] data, int offset)
    {
        String a1String = Byte.toString(data[offset]);
        return a1String;
    }

    /**
     * Retrieves a given number of bytes as number.
     * 
     * @param data data buffer
     * @param offset start offset
     * @param count Number of bytes to retrieve(2 or 4)
     * @return the USHORT as decimal number in string
     */
    public static String getUSHORT(byte[] data, int offset, int count)
    {
        int val = 0;

        if (count == 4) {
            val = getValueAsInt(data, offset);
        } else if (count == 2) {
            val = getShortValueAsInt(data, offset);
        }
        
        return Integer.toString(val);
    }
    
    /**
     * Returns the unsigned long as string
     * 
     * @param data data buffer
     * @param offset start offset
     * @return The ULONG as string value
     */
    public static String getULONG(byte[] data, int offset)
    {
        String str = Long.toString(getBigInteger(data, offset, 4)
                .longValue());

        return str;
    }

    /**
     * Returns the hexshort string from given number where the bytes are switched
     * @param buffer
     * @param offset start offset
     * @param length number of bytes to use
     * @param hexmodifier Not used, the suffix is always "h"
     * @return hex in string format (as little endian)
     */
    public static String getHEXSHORT(byte[] buffer, int offset, int length, String hexmodifier)
    {
         StringBuffer buff1 = new StringBuffer();
     
         int i = 0;
         int byte_val;
         int idx = offset;
         
         while (i < length) {
        	 byte_val = buffer[idx];
        	 
        	 if (byte_val < 0) {
                 byte_val += 0x100;	 
        	 }
             buff1.insert(0, (formatHexDigits(Integer.toHexString(byte_val), 2, '0')));
             i++;
             idx++;
         } 

         String val = buff1.toString().toUpperCase();
         
         return val + "h"; 
    }



    /**
     * Returns the hex value of a 32-bit bytes at the given 
     * data offset.
     * 
     * @param buffer
     * @param offset
     * @param length
     * @return The string value of given double word
     */
    public static String getHEX(byte[] buffer, int offset, int length)
    {
        long octet4bytes = getBigInteger(buffer, offset, length).longValue();

        String hexString = Long.toHexString(octet4bytes);

        hexString = formatHexDigits(hexString, 8, '0');

        return hexString;    
    }

    /**
     * Returns the unsigned character in HEX as string
     * 
     * @param data Byte value buffer
     * @return Formated hex character as string
     */
    public static String getHEXCHAR(byte data)
    {
        String hexString = "";
        int data_val = getByteValueAsInt(data);
        if ( data_val < 16 ) {
            hexString = Integer.toHexString(data_val);
            hexString = "0" + hexString;
        } else {
            hexString = Integer.toHexString(data_val);
        }

        return hexString;    
    }

    /**
     * Returns the 64 bits value at given offset of the data as string.
     * 
     * @param buffer
     * @param offset
     * @param outputformat "BIN" for a binary string, otherwise decimal
     * @return
     */
    public static String getULONGLONG(byte[] buffer, int offset, String outputformat) 
    {
        long dValue = getValueAsLong(buffer, offset);

        if ( outputformat.trim().startsWith("BIN") ) {
            return Long.toBinaryString(dValue);
            
        }
        return String.valueOf(dValue);
    }


    /**
     * Returns the 64 bits value at given offset of the data as string.
     * 
     * @param buffer
     * @param offset
     * @return
     */
    public static String getULONGLONGHEX(byte[] buffer, int offset) 
    {
        long octet8bytes = getValueAsLong(buffer, offset);
        String hexString = Long.toHexString(octet8bytes);

        if (hexString.toUpperCase().indexOf("1BFFFF") != -1) {
            return hexString.toLowerCase();
        }
        
        return hexString.toUpperCase();
    }

    /**
     * Returns the 16 bits fixed point value as string.
     * 
     * @param buffer data buffer
     * @param offset start offset
     * @param count
     * @return float
     */
    public static String getSHORTFLOAT(byte[] buffer, int offset, int count)
    {
        float value = 0f;
        if (count == 2) {
            value = getValueAsShortFloat(buffer, offset);
        }

        return Float.toString(value);
    }

    /**
     * Returns the float value at given offset of the data as string.
     * 
     * @param buffer data buffer
     * @param offset start offset
     * @param count
     * @return the value of given bytes in float as string
     */
    public static String getFLOAT(byte[] buffer, int offset, int count)
    {
        float floatVal = getValueAsFloat(buffer, offset);
                
        return Float.toString(floatVal);
    }

    /**
     * Returns the 64 bits floating point value of given data array.
     * 
     * @param buffer byte buffer with data
     * @param offset start data in bytes
     * @return Formatted double value
     */
    public static String getDOUBLE(byte[] buffer, int offset)
    {
        // get the long value which represents the floating point number
        long x = getValueAsLong(buffer, offset);
        String doubleString = new String();        
        
        Double number = Double.longBitsToDouble(x);

        NumberFormat formatter = NumberFormat.getInstance(Locale.ENGLISH);
        if (formatter == null) {
            formatter = NumberFormat.getInstance();
        }
        
        formatter.setMaximumFractionDigits(5);
        formatter.setGroupingUsed(false);

        try {
            doubleString = formatter.format(number);
        } catch (java.lang.NumberFormatException nfe) {
            System.err.println("Number: " + number + " " + nfe);            
            
            doubleString = "Could not format";
        }
        
        return doubleString;
    }

    /**
     * Returns the fixed ASCII string value of data array at offset.
     * 
     * @param data Data buffer
     * @param offset Start offset of the string value
     * @param count Number of bytes to retrieve
     * @return String value
     */
    public static String getFixedString(byte[] data, int offset, int count)
    {
        String str = new String();

        if (count > 0) {
            str = new String(data, offset, count);
        }
        
        try {
        	if (str.length() != 0) {
                str = str.substring(0, str.indexOf(0));
        	}
        } catch (Exception e) {
        	return str;        	
        }

        return str;
    }

    /**
     * Set the specific string data as first bytes as long value into the 
     * given offset position and rest into the data array. The string value
     * must be null terminated if the string length is longer than total
     * space allocated in the data array.
     * 
     * @param resultString String value
     * @param data Data buffer
     * @param offset Start offset
     */
    public static void setVarString(String resultString, byte[] data, int offset) 
    {
        setUnsignedLONG(resultString.length(), data, offset);
        
        for(int i = 0; i < resultString.length(); i++) {
            data[offset+4+i] = resultString.getBytes()[i];
        }
    }


    /**
     * Copies the fixed number of bytes from source buffer to 
     * destination byte array
     * 
     * @param sourceData Source buffer where data is taken
     * @param sourceOffset Starting offset in source buffer
     * @param destinationData Destination buffer where data is stored
     * @param destOffset Starting offset of the destination
     * @param length Number of bytes to copy
     */
    public static void setFixedBinaryData(byte[] sourceData, int sourceOffset, byte[] destinationData, int destOffset, int length) {
        // if the destination data buffer length is smaller than source length, then
        // the destination buffer size is used
        for(int i = 0; i < length && (i+destOffset) < destinationData.length && (i+sourceOffset) < sourceData.length; i++) {
            destinationData[destOffset+i] = sourceData[sourceOffset+i];
        }
    }

    /**
     * Return the input data as hex bytes separated by spaces
     * 
     * @param data Data buffer
     * @param offset Starting offset in the buffer
     * @param length Length of the data
     * @return String in byte array format
     */
    public static String getBINARY(byte[] data, int offset, int length)
    {
    	
        byte[] image = new byte[length];
        
        int i = 0;
        int j = 0;
        
        while(i < length)
        {
            image[i] = data[offset + j];
            i++;
            j++;
        }
        
        StringBuffer buffer = new StringBuffer();
        
        for(i=0;i<image.length;i++)
        {
            int b = getByteValueAsInt(image[i]);            
            if ( b == 0 ) {
                buffer.append("00 ");
            } else if ( b < 16 ) {
                String hexString = Integer.toHexString(b);
                buffer.append("0" + hexString + " ");
            } else {
                String hexString = Integer.toHexString(b);
                buffer.append(hexString + " ");
            }
        }
        
        return buffer.toString();
    }

    
    /**
     * Returns the variable length STRING as ASCII string.
     * 
     * @param data
     * @param offset
     * @param count
     * @return String value
     */   
    public static String getVARSTR(byte[] data, int offset, int count)
    {
        String str = new String(data, offset, count);

        try {
            str = str.substring(0, str.indexOf(0));
        } catch (Exception e) { 
            return str;
        }
        return str;
    }
    
    
    /**
     * Return the input data as hex bytes without separator
     * 
     * @param data
     * @param offset
     * @param length
     * @return
     */
    public static String getVARBIN(byte[] data, int offset, int length)
    {
        byte[] image = new byte[length];
        
        int i = 0;
        int j = 0;
        
        while(i < length)
        {
            image[i] = data[offset + j];
            i++;
            j++;
        }
        
        StringBuffer buffer = new StringBuffer();
        
        for(i=0;i<image.length;i++)
        {
            int b = getByteValueAsInt(image[i]);            
            if ( b == 0 ) {
                buffer.append("00");
            } else if ( b < 16 ) {
                String hexString = Integer.toHexString(b);
                buffer.append("0" + hexString);
            } else {
                String hexString = Integer.toHexString(b);
                buffer.append(hexString);
            }
        }
        
        return buffer.toString();
    }

    /**
     * Parse the input stream as VARINT value. The last byte is used as 
     * indicator whether the value is a negative number or not.
     * 
     * @param data Buffer pointing to value
     * @param offset Start offset in data buffer
     * @param count Number of bytes taken
     * @return String presentation of the number parsed
     */
    public static String getVARINT(byte[] data, int offset, int count)
    {
        byte[] octet8bytes = new byte[8];
        
        for(int i=0;i<count;i++){
        	octet8bytes[i] = data[i+offset];
        }
        if ( count > 0 ) {
            int last = octet8bytes[count - 1];
            if ( ( last & 0x80 ) != 0 ) {
                // We have a negative value to fill
                Arrays.fill(octet8bytes, count, octet8bytes.length, (byte)0xFF);
            }
        }
        long val = getValueAsLong(octet8bytes, 0);
        
        return String.valueOf(val);
    }
    
    /**
     * Returns the SHORT value, MOTO -> host byte order
     * 
     * @param data Data buffer
     * @param offset Start offset
     * @return SHORT as string
     */
    public static String getSHORTMoto(byte[] data, int offset)
    {
        return Integer.toString(((data[offset] << 8) & 0x0000FF00) 
            + (data[offset + 1] & 0x000000FF));
    }

    /**
     * Returns the LONG value as unsigned number, MOTO -> host byte order
     * 
     * @param data Data buffer
     * @param offset Start offset
     * @return LONG as string
     */
    public static String getLONGMoto(byte[] data, int offset)
    {
        int val = (data[offset + 0] << 24 & 0xFF000000) 
                + (data[offset + 1] << 16 & 0x00FF0000)
                + (data[offset + 2] << 8 & 0x0000FF00) 
                + (data[offset + 3] & 0x000000FF);
        try {
            return Long.valueOf(Integer.toBinaryString(val), 2).toString();               
        } catch (NumberFormatException nfe) {
            return "";
        }
    }

    /**
     * Returns the unsigned value of the given number of bytes, MOTO -> host byte order
     * 
     * @param data Data buffer
     * @param offset Start offset
     * @param length Number of bytes
     * @return Unsigned value as string
     */
    public static String getUnsignedLONGMoto(byte[] data, int offset, int length)
    {
        long val = 0;    
        
        for(int i=0;i<length;i++) {
            val = (val << 8) + ( data[offset + i] & 0x00FF);
        }
        
        return Long.toString(val);
    }

    
    /**
     * Returns the SHORT value in MOTO -> host byte order
     * and converts to hex string
     * 
     * @param data Data buffer
     * @param offset Start offset
     * @return SHORT as hex string
     */
    public static String getSHORTMotoHEX(byte[] data, int offset)
    {
        String hexret = null;   
        int val = ((data[offset] << 8) & 0x0000FF00) 
            + (data[offset + 1] & 0x000000FF);
        
        if(Integer.toHexString(val).length() < 2){
            String hexval = Integer.toHexString(val);
            hexret = new String("000" + hexval);            
        } else if(Integer.toHexString(val).length() == 2){
            String hexval = Integer.toHexString(val);
            hexret = new String("00" + hexval);            
        } else if(Integer.toHexString(val).length() < 4){
            String hexval = Integer.toHexString(val);
            hexret = new String("0" + hexval);            
        } else {
            hexret = (Integer.toHexString(val));            
        }

        
        return hexret;
    }

    /**
     * Returns the 32 bits value in MOTO order as hex string
     * 
     * @param data Data buffer
     * @param offset Start offset
     * @return LONG as hex string
     */
    public static String getLONGMotoHEX(byte[] data, int offset)
    {
        String hex_hig = "";
        String hex_low = "";
        
        hex_hig = Integer.toHexString(getByteValueAsInt(data[offset + 0]));
        
        while (hex_hig.length() < 2) {
            hex_hig = "0" + hex_hig;
        }
        
        hex_low = Integer.toHexString(getByteValueAsInt(data[offset + 1]));
        
        while (hex_low.length() < 2) {
            hex_low = "0" + hex_low;
        }        
        String hex_mid = hex_hig + hex_low;
        
        hex_hig = Integer.toHexString(getByteValueAsInt(data[offset + 2]));
        while (hex_hig.length() < 2) {
            hex_hig = "0" + hex_hig;
        }  
        hex_low = Integer.toHexString(getByteValueAsInt(data[offset + 3]));
        while (hex_low.length() < 2) {
            hex_low = "0" + hex_low;
        }        
        
        hex_mid = hex_mid + hex_hig + hex_low;

        return hex_mid;
    }

    /**
     * Returns the 64 bits value in MOTO order as decimal string
     * 
     * @param data Data buffer
     * @param offset Start offset
     * @return Value as string
     */
    public static String getULONGLONGMoto(byte[] data, int offset)
    {
        return Long.toString(getValueAsLongMoto(data, offset));
    }

    /**
     * Returns the 64 bits value in MOTO order as hex string
     * with two digits per byte
     * 
     * @param data Data buffer
     * @param offset Start offset
     * @return Value as hex string
     */
    public static String getULONGLONGMotoHEX(byte[] data, int offset)
    {
        StringBuffer hexValue = new StringBuffer();

        for (int i = 0; i < 8; i++) {
            String hexString = Integer.toHexString(getByteValueAsInt(data[offset + i]));
            while (hexString.length() < 2) {
                hexString = "0" + hexString;
            }
            hexValue.append(hexString);
        }

        return hexValue.toString();
    }
  
    /**
     * Set the unsigned long integer value 
     * @param longValue
     * @param data
     * @param offset
     */
    public static void setUnsignedLONGMoto(long longValue, byte[] data, int offset)
    {
        data[0 + offset] = (byte) ((longValue >> 24) & 0x000000FF);
        data[1 + offset] = (byte) ((longValue >> 16) & 0x000000FF);
        data[2 + offset] = (byte) ((longValue >> 8) & 0x000000FF);
        data[3 + offset] = (byte) ((longValue) & 0x000000FF);
    }

    /**
     * Set the unsigned long integer value 
     * @param longValue
     * @param data
     * @param offset
     */
    public static void setUnsignedLONG(long longValue, byte[] data, int offset)
    {
        data[3 + offset] = (byte) ((longValue >> 24) & 0x000000FF);
        data[2 + offset] = (byte) ((longValue >> 16) & 0x000000FF);
        data[1 + offset] = (byte) ((longValue >> 8) & 0x000000FF);
        data[0 + offset] = (byte) ((longValue) & 0x000000FF);
    }

    /**
     * Retrieve the VARDAT data BINARY like
     * 
     * @param data data buffer
     * @param offset start offset
     * @param count Number of bytes to retrieve
     * @return the bytes as hex string, grouped by eight bytes
     */
    public static String getVARDAT(byte[] data, int offset, int count)
    {
         if(count <= 128){
            byte[] image = new byte[count];
            
            int i = 0;
            int j = 0;
            
            while(i < count)
            {
                image[i] = data[offset + j];
                i++;
                j++;
            }
            
            
            
            StringBuffer buffer = new StringBuffer();
            int linelen = 0;
            for(i=0;i<image.length;i++)
            {
                int b = getByteValueAsInt(image[i]);
                if ( b == 0 ) {
                    buffer.append("00 ");
                } else if ( b < 16 ) {
                    String hexString = Integer.toHexString(b);
                    buffer.append("0" + hexString + " ");
                } else {
                    String hexString = Integer.toHexString(b);
                    buffer.append(hexString + " ");
                }
                linelen++;

                if(linelen == 8){
                    linelen = 0;
                    buffer.append(" ");
                }
            }
            return buffer.toString();
        }
        return ("Binary Data of length " + count);        
    }

    /**
     * Sets the USHORT (2 bytes value) into the data buffer
     *  
     * @param ushortValue
     * @param data
     * @param offset
     */
    public static void setUSHORT(long ushortValue, byte[] data, int offset)
    {
        data[1 + offset] = (byte) ((ushortValue >> 8) & 0x000000FF);
        data[0 + offset] = (byte) (ushortValue & 0x000000FF);
    }

    /**
     * Sets the 64 bits unsigned long value into the data buffer
     * 
     * @param longValue Long value to set
     * @param data Data buffer taking the value
     * @param offset Data buffer start offset
     */
    public static void setULONGLONG(long longValue, byte[] data, int offset)
    {
        data[7 + offset] = (byte) ((longValue >> 56) & 0x000000FF);
        data[6 + offset] = (byte) ((longValue >> 48) & 0x000000FF);
        data[5 + offset] = (byte) ((longValue >> 40) & 0x000000FF);
        data[4 + offset] = (byte) ((longValue >> 32) & 0x000000FF);
        data[3 + offset] = (byte) ((longValue >> 24) & 0x000000FF);
        data[2 + offset] = (byte) ((longValue >> 16) & 0x000000FF);
        data[1 + offset] = (byte) ((longValue >> 8) & 0x000000FF);
        data[0 + offset] = (byte) (longValue & 0x000000FF);
    }

    /**
     * Retrieve value as long from MSB order and calculates the time in seconds to a string
     * 
     * @param data Data buffer
     * @param offset Start offset
     * @return Presentation string of the time in seconds
     */
    public static String _getValueAsLtoTime(byte[] data, int offset)
    {
        String dateString = "";

        long time = getValueAsLongMoto(data, offset);

        // Now return it as time format
        time = time / 300004269;

        long seconds = time % 60;

        time = time / 60;

        long minutes = time % 60;

        time = time / 60;

        long hours = time % 24;

        time = time / 24;

        long days = time;

        dateString += Integer.toString((int)days) + "d ";
        dateString += StringTrimmer.trimLeftToLength(Integer.toString((int)hours), 2, "0") + "h:";

        dateString += StringTrimmer.trimLeftToLength(Integer.toString((int)minutes), 2, "0") + "m:";

        dateString += StringTrimmer.trimLeftToLength(Integer.toString((int)seconds), 2, "0") + "s";

        return dateString;
    }		

    /**
     * Retrieve the value as time since 1970 from MSB order and use same
     * value as seconds
     * 
     * @param data Data buffer
     * @param offset Start offset where the value is located
     * @param timeVal Time value to adjust
     * @return Presentation string of the time in seconds
     */
    public static String getValueAsLtoTime(byte[] data, int offset, long timeVal)
    {
        String dateString = "";

        long time = (getValueAsIntMoto(data, offset) & 0xFFFFFFFFl);

        if (time == 0 ) {
            // no start given, we cannot calculate a proper time value
            return dateString;       	
        }
        
        time += timeVal;

        // Now return it as time format
        long seconds = time % 60;

        time = time / 60;

        long minutes = time % 60;

        time = time / 60;

        long hours = time % 24;

        time = time / 24;

        long days = time;

        if ( (days >= 3650) &&
             (days < ( (Calendar.getInstance().get(Calendar.YEAR) -1965) * 365)) ) {
        	return getValueAsTimeSince1970(data, offset, timeVal);
        }  
        dateString += Long.toString(days) + "d ";
        dateString += StringTrimmer.trimLeftToLength(Long.toString(hours), 2, "0") + "h:";

        dateString += StringTrimmer.trimLeftToLength(Long.toString(minutes), 2, "0") + "m:";

        dateString += StringTrimmer.trimLeftToLength(Long.toString(seconds), 2, "0") + "s";

        return dateString;
    }

    /**
     * Calculates the time for milliseconds since Epoch
     * (1.1.1970 0:00)
     * 
     * @param millisecondVal Value in milliseconds since 1970
     * @return String with date/time
     */
    public static String calcTimeForMilliSeconds(long millisecondVal)
    {
        ZoneId timezone = getTimeZoneId();

        return Instant.ofEpochMilli(millisecondVal)
                        .atZone(timezone)
                        .toLocalDateTime()
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }    
    
    /**
     * Retrieve the value as time since 1970 from MSB order and use same
     * value as seconds
     * 
     * @param data Data buffer
     * @param offset Start offset where the value is located
     * @param timeVal Time value to adjust
     * @return Presentation string of the time in seconds
     */
    public static String getValueAsTimeSince1970(byte[] data, int offset, long timeVal)
    {
        String dateString = "";

        long time = (getValueAsIntMoto(data, offset) & 0xFFFFFFFFl);

        if (time == 0 || time == 0xFFFFFFFFl ) {
            // no valid value given, we cannot calculate a proper time value
            return dateString;       	
        }
        
        time += timeVal;

        // Now return it as time format
        long seconds = time % 60;
        long minutes = (time / 60) % 60;
        long hours = (time / 3600) % 24;
        long days = time / 86400;

        if ( (days >= 3650) &&
             (days < ( (Calendar.getInstance().get(Calendar.YEAR) -1965) * 365)) ) {
            time *= 1000l; // milli seconds
            if ( days < (365*30) ) {
                // values below 30 years are counted from 2001
                time += 978307200000l; // ms between 1970 and 2001
            }
            return calcTimeForMilliSeconds(time);
        }   
        dateString += Long.toString(days) + "d ";
        dateString += StringTrimmer.trimLeftToLength(Long.toString(hours), 2, "0") + "h:";

        dateString += StringTrimmer.trimLeftToLength(Long.toString(minutes), 2, "0") + "m:";

        dateString += StringTrimmer.trimLeftToLength(Long.toString(seconds), 2, "0") + "s";

        return dateString;
    }
    
    /**
     * Return a firmware (MSG) from link level (SS) or vice versa
     * @param data Data buffer
     * @param resString True if a string version is kept
     * @return a 4-Byte firmware string
     */
    public static String getFirmwareFromLinkLevel(byte[] data, boolean resString)
    {
    	
        byte[] firmware_lut = new byte[FIRMWARE_LENGTH];

        if (data.length >=7)  
        {
            String alpha="0123456789ABCDEFGHJKMNPQRSTUVWXYZ";
            String lastalpha="123456789ABCDEFGHJKMNPQRST";

            int a1st2b; //firmware as bytes
            int a3th4b;
            int a5th6b;
            int last;
            /*
             * make sure the integer are ok
             */
            if(data[0]=='e' || data[0]=='r' || data[0]=='d' || data[0]=='c' || data[0]=='p'  || data[0]=='t'  || data[0]=='m'  || data[0]=='b' )
            {
                // skip the leading letters up to the first digit
                int startindex = 0;
                while(startindex < (data.length - 7) && (data[startindex] < '0' || data[startindex] > '9')) {
                     startindex++;
                }
                a1st2b = (data[startindex+0]-'0')*10 + (data[startindex+1]-'0'); //firmware as bytes
                a3th4b = (data[startindex+2]-'0')*10 + (data[startindex+3]-'0');
                a5th6b = (data[startindex+4]-'0')*10 + (data[startindex+5]-'0');
                last = data[startindex+6]-('a');
            }
            else
            {
                a1st2b = (data[0]-'0')*10 + (data[1]-'0'); //firmware as bytes
                a3th4b = (data[2]-'0')*10 + (data[3]-'0');
                a5th6b = (data[4]-'0')*10 + (data[5]-'0');
                last = data[6]-('a');
            }
             
            if (
	            (a1st2b>=alpha.length()) || 
	            (a3th4b>=alpha.length()) || 
	            (a5th6b>=alpha.length()) || 
	            (last>=lastalpha.length()) || 
	            !(a1st2b>=0 && a3th4b>=0 && a5th6b>=0)
               )
            {
                return new String(data).trim();
            }  
            else 
            {	 
	            firmware_lut[0] = (byte)alpha.charAt(a1st2b);
	            firmware_lut[1] = (byte)alpha.charAt(a3th4b);
	            firmware_lut[2] = (byte)alpha.charAt(a5th6b);   
	            if (last>=0)
	                firmware_lut[3] = (byte)lastalpha.charAt(last);
	            else 
	                firmware_lut[3] = '0'; 
                
                if (resString) {
                    String myfw = new String(firmware_lut).trim(); 
                    String mybt = new String(data).trim();
                    return myfw+" ("+mybt+")";
                }
                else {
                    return new String(firmware_lut).trim();
                }
            }  
        } else {		
            return new String(data).trim();
        }
        
    }
  
    /**
     * Get value from generic GetLSParam Characteristics
     * Div Logsense Characteristics should be passed
     * Return the byte read (2 bytes for characteristics + data)
     * Result is appended to StringBuffer
     * 
     * @param data Data buffer
     * @param offset Start offset for data
     * @param result Buffer where to append the received data
     * @return Number of bytes read
     */
    public static int getValueFromLSVolCharacteristics(byte[] data, int offset, StringBuffer result)
    {
        int i = offset;
        // Get Signature format

    	 int len = getByteValueAsInt(data[i+1]);
        
        if (len < 0 || len > 200 ) {
        	throw sneakyThrow(new Exception("Invalid Log Sense Parameter Length"));
        }
         
         String signature = ""; 
         
         int charact = 0;
         
         if (offset > 2) {
               charact = getValueAsShortMoto(data, offset -2); 
         }
         

         if ( charact >= 0x0040 &&  charact <=  0x007f) {
        	 signature = getFixedString(data, i+2, len);
         } else if ( charact >= 0x0200 &&  charact <=  0x0204) {
            int localLen = len; 
            while (localLen > 0) {
            	if (signature.length() > 0) {
            		signature += "§";
            	} 
        		int dataLen = getByteValueAsInt(data[offset +2]);
        		String dateTime = DataFormat.getMOTOVARINT(data, i+4, 2);
        		String remLife = DataFormat.getMOTOVARINT(data, i+6, dataLen - 3);
        	    signature +=  dateTime + " / " + remLife; 
         	  localLen = localLen - dataLen - 1;
      		i += (dataLen + 1);
            }         
         }        
         else if (len > 8)  {
        	 if ( DataFormat.isAsciiPrintable(data, i+2, len)) {
        		 signature = getFixedString(data, i+2, len);
                 
        	 } else {
        		 signature = getBINARY(data, i+2, len);
        	 }
         }

         else {
        	 signature = getMOTOVARINTUNSIGNED(data, i+2, len);
         }         
         
        
        result.append(signature);
        return len + 2;
    }

    /**
     * Get value from generic Log Sense Performance Characteristics
     * Div Logsense Characteristics should be passed
     * Return the byte read (2 bytes for characteristics + data)
     * Result is appended to StringBuffer
     * 
     * @param data Data buffer
     * @param offset Start offset for data
     * @param result Buffer where to append the received data
     * @return Number of bytes read
     */
    public static int getValueFromLSPerfCharacteristics(byte[] data, int offset, StringBuffer result)
    {
        int i = offset;
        // Get Signature format

    	 int len = getByteValueAsInt(data[i+1]);
        
        if (len < 0 ) {
        	throw sneakyThrow(new Exception("Invalid Log Sense Parameter Length"));
        }
         
         String signature = ""; 
         if (len > 8)  {
        	 signature = getHexDump(data, i+2, len);        	 
         }

         else {
        	 signature = getMOTOVARINTUNSIGNED(data, i+2, len);
         }         
         
        
        result.append(signature);
        return len + 2;
    }


    
    /**
     * Returns the hex content of binary data in lines of 16 bytes with
     * the readable characters appended; lines are separated by the
     * "§" separator character
     * 
     * @param data Binary data for hex display
     * @param offset Start offset for data
     * @param length Number of bytes to add
     * @return String with the dump contents
     */
    public static String getHexDump(byte[] data, int offset, int length)
    {
        StringBuffer dump = new StringBuffer();
        StringBuffer line = new StringBuffer();
        StringBuffer ascii = new StringBuffer();
        
        int byteVal = 0;
        
        for(int i=0; i<length; i++) {
            byteVal = getByteValueAsInt(data[offset+i]);
            line.append(String.format("%02X ", byteVal));
            if (byteVal < 0x30 || byteVal > 0x7a) { // Limit for readable chars
                ascii.append('.');
            } else
                ascii.append((char)byteVal); 
            if ( (i > 0 && ((i + 1) % 16) == 0 ) || i == length - 1 ) {
                dump.append(String.format("%-54s  :  ", line.toString()));
                dump.append(ascii);
                dump.append("§");
                // make new buffers for new line
                ascii = new StringBuffer();
                line = new StringBuffer();
            }   
        }
        
        if (dump.length() > 0 && dump.charAt(dump.length() - 1 ) == '§') {
            dump.deleteCharAt(dump.length() - 1);
        }
        
        return dump.toString();
    }
	
    /**
     * Reorders the records of the dump ring buffer in place so that the
     * oldest record comes first.
     * 
     * @param myData Dump data
     * @param currentOffset Not used, the header is always read at offset 24
     * @return "count/recLength" or null if the header is not valid
     */
    public static String getDumpEntryHeader(byte[] myData, int currentOffset)
    {
        currentOffset = 24;
        // get dump info
        //get number of subcontainers
        int size = getValueAsIntMoto(myData, currentOffset-12);
        int count = getValueAsIntMoto(myData, currentOffset);
        int recLength = getValueAsIntMoto(myData, currentOffset+4);
        int start = getValueAsIntMoto(myData, currentOffset+8);
        int attribute =  getValueAsIntMoto(myData, currentOffset+12);

        int attrReserved = 0;
        if (((attribute & 0xc0000000) == 0x40000000) && 
            ((attribute & 0x08000000)!=0)) {
                 attrReserved = 8;
             }

        
        if ( count < start ) {
            return null; //ignore  
        }  

        int arrayStart = currentOffset+16;
        int firstRecordStart = arrayStart;
        int lastRecordStart  = arrayStart+start*recLength;
        int lastRecordLength = getValueAsIntMoto(myData, arrayStart+ (start*recLength+12+attrReserved) % (count * recLength));       
        int lastIndex        = start + (lastRecordLength + recLength - 1)/recLength;

        int previousIndx     = start;
        int prev_previousIndx = previousIndx;
        int lastValidIndx    = start;
        int candidateOffset  = 0;
        
        boolean debug = false;

        if (debug==true) {
            System.out.println("Rec Count: " + count + " 0x" + Integer.toHexString(count) +
           " recLength:" + recLength);
            System.out.println("Array End: " + (count*recLength+arrayStart)
          + " 0x" + Integer.toHexString(count*recLength+arrayStart));
            System.out.println("lastEntry: " + start + " lastEntryLength:" + lastRecordLength +
           " lastIndexUsed:" + lastIndex);
            OutputFileHandler.saveFile("/tmp/BeforeSort.bin", myData, 0, myData.length);
        }
        
        
        boolean wrap = false;
        boolean cont = true; //fixed size
        if ( start>0 ) {  // only if there is one entry
            int count_loop = 0;
            int maxloopindex = count/((12+attrReserved)/recLength);
            for (;;) {
                if (count_loop++ > maxloopindex) //make sure we dont exceed buffer 
                {
                    throw sneakyThrow(new Exception("Buffer overflow"));
                }
                int subContainer = previousIndx * recLength + arrayStart;
                int offset = subContainer+8+attrReserved;
                if(offset >= myData.length ) {
                    offset = offset  - count * recLength;
                }
                previousIndx = getValueAsIntMoto(myData, offset);

                if (debug==true) {
                System.out.println("previousIndx :" + previousIndx + "  "
                 + Integer.toHexString(previousIndx)
                 + " @pos " + offset + " 0x" + Integer.toHexString(offset));
                        if (previousIndx == 136) {
                            System.out.println("got indx :" + previousIndx + "  "
                                + Integer.toHexString(previousIndx)
                                + " @pos " + offset + " 0x" + Integer.toHexString(offset));
                                }
                }

                if ( previousIndx > prev_previousIndx && previousIndx < lastIndex ) {
                    cont = false;
                    firstRecordStart = subContainer;
                    break; // ok we have the values
                }

                if(previousIndx > prev_previousIndx || (lastIndex > count && previousIndx < (lastIndex%count))) {
                    if (wrap == false) {
                        wrap = true;
                    }                        
                }
                if ( previousIndx  > count ) {  // not valid
                    // take only the last valid start entry
                    firstRecordStart = lastValidIndx * recLength + arrayStart;
                    break;
                }
                if (previousIndx == prev_previousIndx || previousIndx < 0) {
                    firstRecordStart = candidateOffset;
                    break;
                }    
                if (wrap == true && previousIndx <= start) {
                    firstRecordStart = candidateOffset;
                    break;
                }    
            
                if (wrap == true) {
                    candidateOffset = subContainer;
                }            
                
                if (wrap == true && (previousIndx <= lastIndex || 
                   (lastIndex > count && previousIndx < (lastIndex%count)))) {
                    firstRecordStart = subContainer;
                    break;
                }
                   
                if(previousIndx > prev_previousIndx && wrap == true ) {
                    if(prev_previousIndx > lastIndex) {
                        firstRecordStart = subContainer;
                        break;
                    }
                }  
                
                if (previousIndx > count || previousIndx == prev_previousIndx || previousIndx < 0 ){ // not valid
                    break;                   
                }    
                lastValidIndx = prev_previousIndx;
                prev_previousIndx = previousIndx;
            } 
            if (wrap == true) {
                if (debug==true) {
                System.out.println("firstRecordStart: " + firstRecordStart
        			 + " 0x" + Integer.toHexString(firstRecordStart));
                System.out.println("lastRecordStart: " + lastRecordStart
        			 + " 0x" + Integer.toHexString(lastRecordStart));
                System.out.println("lastRecordLength: " + lastRecordLength
					 + " 0x" + Integer.toHexString(lastRecordLength));
                }

                byte[] dataTmp = new byte[count * recLength];
                Arrays.fill(dataTmp, 0, dataTmp.length, (byte)0x00);
                System.arraycopy(myData, firstRecordStart, dataTmp, 0, myData.length - firstRecordStart);
                int bytes2Copy = (lastRecordStart - arrayStart) + lastRecordLength;
                if (lastRecordStart > firstRecordStart) {
                    bytes2Copy = (lastRecordStart + lastRecordLength) - count * recLength - arrayStart; 

                    if (debug==true) {
                        System.out.println("bytes2Copy : " + bytes2Copy + " lastRecordLength:" + lastRecordLength
                         + " recLength*recCount:" + recLength*count
                         + " dataBegin:" + Integer.toHexString(lastRecordLength));
                    }
                }
                
                try {
                    System.arraycopy(myData, arrayStart, dataTmp, myData.length - firstRecordStart, bytes2Copy);
                }
                catch(Exception e) {
                    if (debug==true) {
                        System.out.println("Exception 1:" + e.getMessage());
                    }
                }
                System.arraycopy(dataTmp, 0, myData, arrayStart, dataTmp.length);
            }
            else if (cont==false) {
                byte[] dataTmp = new byte[count * recLength];
                Arrays.fill(dataTmp, 0, dataTmp.length, (byte)0x00);
                int rangeMax = lastIndex * recLength;
                if (rangeMax + firstRecordStart >  myData.length) {
                    rangeMax = myData.length - firstRecordStart;
                    
                }
                try {
                    System.arraycopy(myData, firstRecordStart, dataTmp, 0, rangeMax);
                }
                catch(Exception e) {
                    if (debug==true) {
                        System.out.println("Exception 2:" + e.getMessage());
                    }
                }
                try {
                    System.arraycopy(dataTmp, 0, myData, arrayStart, dataTmp.length);
                }
                catch(Exception e) {
                    if (debug==true) {
                        System.out.println("Exception 3:" + e.getMessage());
                    }
                }
            }
        }
        if (debug==true) {
            OutputFileHandler.saveFile("/tmp/AfterSort.bin", myData, 0, myData.length);
        }

        return ( new String(count+"/"+recLength));
    }

    /**
     * Returns the hex dump of a dump record with variable length and
     * stores the number of bytes used in size[1].
     * 
     * @param myData Dump data
     * @param currentOffset Offset of the record
     * @param size size[1] receives the record size
     * @return Hex dump of the record data
     */
    public static String getDumpNonFixedHexDump(byte[] myData, int currentOffset, int[] size)
    {
        int attrReserved = 0; 
        String hexDump ="";
        // get dump info
        //get number of subcontainers
        int count = getValueAsIntMoto(myData, 24);
        int recLength = getValueAsIntMoto(myData, 28);
        int attribute =  getValueAsIntMoto(myData, 36);
        if (((attribute & 0xc0000000) == 0x40000000) && 
            ((attribute & 0x08000000)!=0)) {
                 attrReserved = 8;
             }
        int lastEntry = getValueAsIntMoto(myData, currentOffset);
        
        if (lastEntry < (16+attrReserved)) {
            size[1] = count * recLength;
            return (hexDump);
        } else {
            size[1] =  ((lastEntry + recLength - 1) / recLength)*recLength; 
            size[1] -=  12;  // Reserved
            size[1] -=  attrReserved;
        }
        return getHexDump(myData, (currentOffset+4), lastEntry-16-attrReserved);
    }

    /**
     * Returns the hex dump of a block whose length is stored in front of it
     * with size[0] bytes; size[1] receives the total number of bytes used.
     * 
     * @param data Data buffer
     * @param offset Start offset of the length field
     * @param size size[0] length of the length field, size[1] total size
     * @return Hex dump of the block
     */
    public static String getVarMbeHexDump(byte[] data, int offset, int[] size)
    {
    	int packSize = (int)getMOTOVARLONG(data, offset, size[0]);
    	size[1] = size[0] + packSize;
    	 
        return getHexDump(data, (offset + size[0]), packSize);
        
    }

    
    /**
     * Search the input string for the given key in the entries separated
     * by §. For the first entry containing the key and exactly one ':',
     * the part after the ':' is returned. Otherwise return the input string.
     *  
     * @param fullString Input string to search for the key
     * @param key String to search from the string
     * @return Value of the key or the input string
     */
    public static String searchSubKey(String fullString, String key)
    {
        if (!key.isEmpty()) {
            if (!fullString.endsWith("\r\n")) {
                fullString = fullString.trim(); 
            }
            
            for (String str: fullString.split("§")) {
                if (str.contains(key)) {
                    String value[] = str.split("\\:");
                    if (value.length == 2) {
                        return value[1];
                    }
                }
            }
        }
        
        return fullString;
    }
     
    /**
     * Check whether the buffer contains only ascii printable characters 
     * (no control characters).
     * @param buffer
     * @param offset
     * @param length
     * @return true if the buffer contains only ASCII-printable characters, 
     * false if there is any non-ASCII-printable characters
     */
    public static boolean isAsciiPrintable(byte[] buffer, int offset, int length) {
        if (buffer == null) {
            return false;
        }
        for (int i = offset; i < offset+length; i++) {
            if ( (buffer[i] < 32) || (buffer[i] > 127) ) { // Limit for readable chars
                return false;
            }
        }
        return true;
    }
     
    /** 
     * Format the given integer to a line address, e.g. 
     * value 0 -> \n0x0000\t, value 10 -> \n0x0010\t; null for values of 10000 or more
     * @param value
     * @return 
     */
    private static String formatLineAddress(int value) {
        if ( value == 0)                
            return ("\n" + "0x000" + value + "\t");
        else if (value < 100)
            return ("\n" + "0x00" + value + "\t");
        else if (value < 1000)
         return ("\n" + "0x0" + value + "\t");
        else if (value < 10000)
         return ("\n" + "0x" + value + "\t");
        
        return null;
    }
    
    /**
     * Formats hex data for a hex view with line addresses and, if the hex
     * string has no value separators, the readable characters of the buffer.
     * 
     * @param buffer Binary data
     * @param origStr Hex string of the data
     * @return Formatted hex view
     */
    public static String formatHexDataForHexView(byte buffer[], String origStr) {
        // short data is returned on a single line
        if (origStr.length() < 3*16) {
            StringBuffer outputStr = new StringBuffer();
            outputStr.append(origStr.toString());
            return "0x0000 " + outputStr;
        }

        /* Check value separator to figure out which format we are reading... 
        * if there is no separator present, consider the data to be in long format
        * and proceed diffrently...
        */
        boolean vsepPresent= hasSpaceAtEvenOffsets(origStr);        //call to check value separator
        
        // skip the first 16 bytes of short buffers, else the first 512 bytes
        byte[] table = new byte[(buffer.length < 512) ? buffer.length-16 : buffer.length-512 ];
        int origStart=(buffer.length < 512) ? 16 : 512;                                                
     
        int j=0;
        while(j<table.length) { 
            table[j]=buffer[origStart+j];
            j++; 
        }                       
        // ascii part //
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(table, 0, table.length);
        StringBuffer ascii = new StringBuffer(baos.toString());
        
        // filter chars we can't handle...
        for (j=0;j<ascii.length();j++) {
            if ((!Character.isLetterOrDigit(ascii.charAt(j))) && (!Character.isSpaceChar(ascii.charAt(j))) ) {
                ascii.replace(j, j+1, String.valueOf('.'));        
            }
        }
        
        StringBuffer outputStr = new StringBuffer();
        StringReader reader = new StringReader(origStr.toUpperCase());  	
        char array[] =new char[32];
        int addr= 0;                
        int asciiPointer=0;
        try {
            outputStr.append("\n");
            while(reader.read(array, 0, 32) > 0) {
                // Output "addr" value
               outputStr.append(formatLineAddress(addr));
               int i=0;
               while(i < array.length) {               // formated hex data start
                    if (vsepPresent) {                 // take data until i >= 32  
                        if(Character.isLetterOrDigit(array[i]) || Character.isSpaceChar(array[i])) {
                            outputStr.append(array[i]); 
                        }
                        i++;
                    } else {
                        for(int s=0; s< 2; s++){       // value separator not present... loop mod 2 
                            if(i< array.length) {
                                if (Character.isLetterOrDigit(array[i]) || Character.isSpaceChar(array[i])) {
                                    outputStr.append(array[i]);
                                } else {	
                                    outputStr.append(" ");
                                }
                                i++;
                            }
                        }    
                        outputStr.append(" ");        // take 2chars, i++ ... loop() 
                    }
                } // formated hex data   end
                
                if(!vsepPresent) {              // Process ascii if vsep not present...
                  //check last chunk and take correct part of buffer..
                int last = asciiPointer + 16;            
                if(ascii.length() < last) { 
                    last = ascii.length();
                } 
                String f = ascii.substring(asciiPointer, last);
                outputStr.append("  "+f);           // print chunk section 
                asciiPointer+=16;

                for(int z=0; z < array.length; z++) {  // Clear array
                    array[z]= ' ';
                }
              }    
              addr+=10; //used by formatLineAddress() 
            }
            outputStr.append("\n");
            
        } catch (IOException io) {}        
        return outputStr.toString();
    }
    
    /**
     * Formats the hex string in groups of two characters separated by spaces,
     * non letter or digit characters are replaced by spaces.
     * 
     * @param origStr Hex string
     * @return Formatted upper case hex string
     */
    public static String formatHexData(String origStr) {	
        StringBuffer outputStr = new StringBuffer();
        StringReader reader = new StringReader(origStr);  	
        char array[] =new char[32];
        int numChars = 0;
        try {
            while((numChars=reader.read(array, 0, 32)) > 0) {
               int i=0;
               while(i < numChars) {      // this loop is mod 2 
                   for(int s=0; s< 2; s++){
                      if(i< numChars) {
                          if (Character.isLetterOrDigit(array[i])) {
                              outputStr.append(array[i]);
                          } else {	
                              outputStr.append(" ");
                          }
                          i++;
                      }
                   }    
                   outputStr.append(" ");
               }    
            }
        } catch (IOException io) {
            System.err.println("Cannot read from string!");
        }
        
        return outputStr.toString().toUpperCase();
    }
    /**
     * Check if string has space at even offsets starting off at index 2  
     * returns true or false;  
     */
    private static boolean hasSpaceAtEvenOffsets(String str) {
        final int counter = str.length();
        for (int i = 2; i < counter; i+=2) {
            if ( Character.isSpaceChar(str.charAt(i)) ) {
                return true;           
            }
        }
        return false;
    }    
       
    /**
     * Get data as concatenated hex string of the (sign extended) bytes
     * 
     * @param data Data buffer
     * @param offset Start offset
     * @param length Number of bytes to get
     * @return String representation of the data
     */
    public static String getDataAsString(byte[] data, int offset, int length) {
        StringBuffer data_st = new StringBuffer();
            
        for (int i = 0; i < length; i++) {
            int data_int = Byte.valueOf(data[i+offset]).intValue();
            String hexString = Integer.toHexString(data_int);
            data_st.append(hexString); 		           
        }        
        return data_st.toString();
    }        
    
    /** 
     * Pads the given string of digits with the leading character to a length of
     * 'numChars'; leading "F"/"f" characters beyond that length are dropped.
     * @param str
     * @param numChars
     * @param leadingChar
     * @return 
     */
    public static String formatHexDigits(String str, int numChars, char leadingChar)
    {
        StringBuffer erg = new StringBuffer();
        int pos = numChars - str.length();
        while (pos > 0) {
             erg.append(leadingChar);
             pos--;
        }
        erg.append(str);        
        
        while ((erg.length() > numChars) && 
                (erg.charAt(0) == 'F' || erg.charAt(0) == 'f')) {
            erg.deleteCharAt(0);
        }

        return erg.toString();    
    }    

    /**
     * Formats the given number string to at least the given number of
     * integer digits with leading 0's. Fraction digits are rounded away.
     *
     * @param str
     * @param digits
     * @return formatted number
     *
     */
    public static String formatIntegerDigits(String str, int digits)
    {
        float valueFloat;
        StringBuffer erg = new StringBuffer();
        for (int i=0; i < digits; i++)
            erg.append("0");

        DecimalFormat df = new DecimalFormat(erg.toString());
        valueFloat = Float.valueOf(str).floatValue();

        return df.format(valueFloat);
    }

    /**
     * Round a string (containing a number) to the given number of digits
     * 
     * @param str
     * @param digits number of characters after dot
     * @return String 
     */
    public static String round (String str, int digits)
    {
        StringBuffer erg = new StringBuffer("0.");
        float valueFloat;
        
        if (digits == 0) erg.append("0");
        else {
            for (int i = 0; i < digits; i++)
                erg.append("0");
        }
        
        DecimalFormat df = new DecimalFormat(erg.toString());
        valueFloat = Float.valueOf(str).floatValue();
        return df.format(valueFloat);
      }
    /*
     * convert a string represenation to double
     */
    public static double convertStringToDouble(String value, int numberbase)
    {
        String osValueString = value.trim();

        double uptime=0;
        try {
            if (osValueString.matches("[0-9]*d [0-9]*h:[0-9]*m:[0-9]*s")) {
                    String[] uptimeValue = osValueString.split("d |h:|m:|s");
                    if (uptimeValue != null && uptimeValue.length == 4) {

                            long days = Long.parseLong(uptimeValue[0], numberbase);
                            long hours = Long.parseLong(uptimeValue[1], numberbase);
                            long minutes = Long.parseLong(uptimeValue[2], numberbase);
                            long seconds = Long.parseLong(uptimeValue[3], numberbase);
                            uptime = days *24*60 *60 + hours*60 *60 + minutes*60 + seconds;
                    }
            } else
            if (osValueString.matches("[0-9]*-[0-9]*-[0-9]* [0-9]*:[0-9]*:[0-9]*")) {
                if (osValueString.length() > osValueString.lastIndexOf(':')+3 ) {
                       osValueString = osValueString.substring(0, osValueString.lastIndexOf(':')+3);
                }
                // YYYY-MM-DD HH24:MI:SS
                SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss" );
                try {
                    Date theDate = formatter.parse(osValueString);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(theDate);
                    uptime = cal.getTimeInMillis() / 1000;
                }
                catch(ParseException e) {
                    // result stays 0
                }
                catch(Exception e) {
                    // result stays 0
                }
            }
            else
            if (osValueString.matches("[0-9]*\\.[0-9]* *\\([0-9]* days [0-9]*:[0-9]*:[0-9]*\\.[0-9]*\\)")) {
                    String[] uptimeValue = osValueString.split("  ");
                    if (uptimeValue != null && uptimeValue.length == 2) {
                         uptime = Double.parseDouble(uptimeValue[0]);
                     }
            }
            else
            if (osValueString.matches("[0-9]*\\.[0-9]* *\\([0-9]*-[0-9]*-[0-9]* [0-9]*:[0-9]*:[0-9]*\\.[0-9]*\\)")) {
                    // take the number in front of the date in brackets
                    int pos = osValueString.indexOf("(");
                    if (pos == -1 || !osValueString.trim().endsWith(")") ) {
                            uptime = 0;
                    } else {
                            uptime = Double.parseDouble(osValueString.substring(0,pos));
                    }
            }
            else
            if (osValueString.matches("[0-9]*-[0-9]*-[0-9]* [0-9]*:[0-9]*:[0-9]*[. ][0-9]*")) {
                   if (osValueString.length() > osValueString.lastIndexOf(':')+3 )
                       osValueString = osValueString.substring(0, osValueString.lastIndexOf(':')+3);
                   else uptime = 0;
                   // find out time in seconds since 01-01-1970
                   try {
                       LocalDateTime theDate = LocalDateTime.parse(osValueString, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                       uptime = theDate.toEpochSecond(ZoneOffset.UTC);
                   }
                   catch(Exception e) {
                       // result stays 0
                   }
             }
             else {
                // must be an integer
                uptime = Long.valueOf(osValueString, numberbase);
            }
        } catch (NumberFormatException e) {
            try {
                uptime = Double.parseDouble(osValueString);
            } catch (NumberFormatException ne) {
                uptime = 0;
            }
            catch(Exception e2) {
                uptime = 0;
            }
        }
        catch(Exception e1) {
            uptime = 0;
        }
        return uptime;
    }


    /**
     * Convert the given string with a presentation of
     * value to double value
     * 
     * @param value
     * @return Converted double value of this string
     */
    public static double convertToDouble(String value)
    {   // Convert the value string to double   
       if (value.endsWith("h"))
          return convertStringToDouble(value.substring(0, value.lastIndexOf('h')), BASE_HEX);
       else return convertStringToDouble(value, BASE_TEN);
        
    }
    
    /**
     * Returns the byte from given string
     * 
     * @param dataString String with hex values
     * @return Result byte
     */
    public static byte getByteFromString(String dataString)
    {
        if ( dataString.length() > 2 ) {
            // we can not handle any string which is longer than two characters
            return 0;
        }

        int resultValue = 0;
        
        try {
            resultValue = Integer.parseInt(dataString, BASE_HEX);
            if (resultValue > 0x7f)  {
                resultValue =  0x100 - resultValue;
                resultValue = resultValue * (-1);
            }
        } catch (NumberFormatException nfe) {
            return (byte)0x00;
        }
        
        return (byte)resultValue;
    }
    
    /**
     * Appends the degree Celsius unit to the given temperature
     * @param temp
     * @return
     */
    public static String formatTemperature(String temp)
    {
        StringBuffer temprString = new StringBuffer();        
        temprString.append(temp);
        temprString.append("\u00B0C");
        return temprString.toString();
    }

    /**
     * Returns the value of given length from byte array in MOTO order
     * as decimal string
     *  
     * @param data Data byte array
     * @param offset Byte array start offset
     * @param length Length of the data to retrieve
     * @return Value as string
     */
    public static String getMOTOVARINTUNSIGNED(byte[] data, int offset, int length)
    {
        byte[] octet8bytes = new byte[8];

        int skip = octet8bytes.length - length;
        int loopIndex = octet8bytes.length; // loop until 8
        int srcOffset = offset;    
        
        while(skip < loopIndex && skip >= 0)
        {
            octet8bytes[skip] = data[srcOffset];
            skip++;
            srcOffset++;
        }
        return String.valueOf(getValueAsLongMoto(octet8bytes, 0));
    }	


    /**
     * Returns the signed value from given byte array.
     * If the length is smaller than 8, then the variable must be
     * interpreted as variable length number.
     * 
     * @param data Data array
     * @param offset Start offset of data in array
     * @param length Length of the data in array
     * @return Value as string
     */
    public static String getMOTOVARINT(byte[] data, int offset, int length)
    {
        byte[] octet8bytes = new byte[8];

        int skip = octet8bytes.length - length;
        int loopIndex = octet8bytes.length; // loop until 8
        int srcOffset = offset;    
        
        while(skip < loopIndex && skip >= 0)
        {
            octet8bytes[skip] = data[srcOffset];
            skip++;
            srcOffset++;
        }
        
        if ( length > 0 ) {
            int last = octet8bytes[octet8bytes.length - length];
            if ( ( last & 0x80 ) != 0 ) {
                // We have a negative value to fill
                Arrays.fill(octet8bytes, 0, octet8bytes.length - length, (byte)0xFF);
            }
        }
        long value = getValueAsLongMoto(octet8bytes, 0);
        return String.valueOf(value);
    }	


    /**
     * Returns the long value of given length in MOTO order,
     * same as getMOTOVARINT, but no sign extension.
     * 
     * @param data Data array
     * @param offset Start offset of data in array
     * @param length Length of data in array
     * @return long value of the given range
     */
    public static long getMOTOVARLONG(byte[] data, int offset, int length)
    {
        byte[] octet8bytes = new byte[8];

        int skip = octet8bytes.length - length;
        int loopIndex = octet8bytes.length; // loop until 8
        int srcOffset = offset;    
        
        while(skip < loopIndex && skip >= 0)
        {
            octet8bytes[skip] = data[srcOffset];
            skip++;
            srcOffset++;
        }
        long value = getValueAsLongMoto(octet8bytes, 0);
        return value;           
    }	

    /**
     * Returns the hex string value of given length of the buffer
     * 
     * @param data Buffer of data 
     * @param offset Start offset of the data
     * @param length Number of bytes to read
     * @return String representation of the data in hex
     */
    public static String getMOTOVARHEX(byte[] data, int offset, int length)
    {
        StringBuffer hexValue = new StringBuffer();
        
        for (int i=0; i < length; i++) {
            String hexString = Integer.toHexString(Byte.valueOf(data[offset+i]) & 0xFF);
            // take care that single digit values will start with a '0'
            // such that they have a total of two digits
            if ( hexString.length() != 2 ) {
                hexString = "0" + hexString;
            }
            hexValue.append(hexString.toUpperCase());
        }
        hexValue.append('h');
        return hexValue.toString();
    }	

    /**
     * Throws the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
