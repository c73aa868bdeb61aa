/*
 * Receives the data read from an ID card: a parsed object, picture bytes or raw text bytes.
 */
package com.renletro.reader;

import com.renletro.icardreader.model.IdentityCardZ;

public interface IdInfoListener {
	void idInfo(IdentityCardZ cardInfoZ);

	void idImage(byte[] pic);

	void idInfoText(byte[] info);
}
