package com.symevan;

/** Default calibration values, taken from the chosen {@link AudioConfig}. */
final class DeviceDefaults {
	private static DeviceDefaults instance;
	private final AudioConfig config;

	private DeviceDefaults(AudioConfig config) {
		this.config = config;
	}

	static synchronized DeviceDefaults getInstance() {
		if (instance == null)
			instance = new DeviceDefaults(new AudioConfigOne());
		return instance;
	}

	int[] getPowerFrequencies() {
		return config.getFrequencies();
	}

	int[] getPowerChannels() {
		return config.getChannels();
	}

	short[][] getCommandSignals() {
		return config.getLevels();
	}

	int[] getSampleRates() {
		return config.getSampleRates();
	}
}
