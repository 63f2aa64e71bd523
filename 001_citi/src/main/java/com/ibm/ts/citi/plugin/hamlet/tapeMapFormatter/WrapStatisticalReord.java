package com.ibm.ts.citi.plugin.hamlet.tapeMapFormatter;

/**
 * Statistical record of one wrap as filled by TapeMapFormatter.getStatisticalRecord: times in ms,
 * data set counts, bytes, and the BOT/MOT/EOT humidity (%) and temperature readings.
 */
public class WrapStatisticalReord {
	/**
	 * Both wrap numbers start at 0 until clear() sets them to -1.
	 */
	public int wrap, physicalWrap;
	public int readTime, writeTime, readErpTime, writeErpTime, readPause, writePause, writeOtherErpTime, readOtherErpTime;
	public int readDataSetCount, writeDataSetCount, readRegionsAccessed, writeRegionsAccessed;
	public long readBytes, writeBytes;
	public int humidityBOTMin, humidityBOTMax, humidityBOTMean, humidityMOTMin, humidityMOTMax, humidityMOTMean,
			humidityEOTMin, humidityEOTMax, humidityEOTMean;
	public int temperatureBOTMin, temperatureBOTMax, temperatureBOTMean, temperatureMOTMin, temperatureMOTMax,
			temperatureMOTMean, temperatureEOTMin, temperatureEOTMax, temperatureEOTMean;

	public void clear() {
		wrap = physicalWrap = -1;
		readTime = writeTime = readErpTime = writeErpTime = readPause = writePause = writeOtherErpTime = readOtherErpTime = 0;
		readDataSetCount = writeDataSetCount = readRegionsAccessed = writeRegionsAccessed = 0;
		readBytes = writeBytes = 0;
		humidityBOTMin = humidityBOTMax = humidityBOTMean = humidityMOTMin = humidityMOTMax = humidityMOTMean = 0;
		humidityEOTMin = humidityEOTMax = humidityEOTMean = 0;
		temperatureBOTMin = temperatureBOTMax = temperatureBOTMean = temperatureMOTMin = temperatureMOTMax = 0;
		temperatureMOTMean = temperatureEOTMin = temperatureEOTMax = temperatureEOTMean = 0;
	}

	// Total time spent in the wrap: transfer, ERP, other ERP and host pause (ms), the four stacked
	// parts of the statistics plot.
	public long getTotalReadTime() {
		// The first term is widened to long, so four large int times cannot overflow the sum.
		return (long) readTime + readErpTime + readOtherErpTime + readPause;
	}

	public long getTotalWriteTime() {
		return (long) writeTime + writeErpTime + writeOtherErpTime + writePause;
	}

	// Unwritten records read as all ones (-1); such a set is not valid.
	public boolean isReadDataValid() {
		// Only time and bytes are checked; a -1 in an ERP or pause field still counts as valid.
		return readTime >= 0 && readBytes >= 0;
	}

	public boolean isWriteDataValid() {
		return writeTime >= 0 && writeBytes >= 0;
	}
}
