// Stand-in for com.landicorp.android.eptapi.emv.process.data.CandidateAIDInfo of Landi's ePTAPI SDK (carried as bytes).
package com.landicorp.android.eptapi.emv.process.data;

import com.landicorp.android.eptapi.utils.BinaryData;

public class CandidateAIDInfo extends BinaryData {
}
