/*
 * Lists the five ways a card reader can be connected.
 */
package sunrise.api;

/**
 * NFC、OTG、POS、串口、蓝牙等方式
 */
public enum ReaderType {
	NFC,
	OTG,
	POS,
	SERIAL_PORT,
	BLUETOOTH
}
