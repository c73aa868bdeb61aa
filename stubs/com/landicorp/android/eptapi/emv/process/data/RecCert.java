// Stand-in for com.landicorp.android.eptapi.emv.process.data.RecCert of Landi's ePTAPI SDK (carried as bytes).
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class RecCert extends BinaryData {
}
