/*
 * Puts a card type into a wrapped Intent as the int extra "cardType".
 */
package com.renletro.message;

import android.content.Intent;

public class CardTypeIntent extends IntentHolder {
	
	public CardTypeIntent(Intent data) {
		super(data);
	}

	public void setCardType(int cardType) {
		intent.putExtra("cardType", cardType);
	}
}
