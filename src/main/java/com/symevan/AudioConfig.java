package com.symevan;

/** Calibration table of one reader family: power tone, channels, sample rates and command signal level pairs. */
public interface AudioConfig {
	int[] getFrequencies();

	int[] getChannels();

	int[] getSampleRates();

	short[][] getLevels();
}
