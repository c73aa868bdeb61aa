// Stand-in for com.landicorp.android.eptapi.card.InsertCpuCardDriver of Landi's ePTAPI SDK: the CPU card in the
// contact slot (standin.posreaders.Slots.contact); APDUs reach it after powerup.
package com.landicorp.android.eptapi.card;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.IntegerBuffer;

import standin.posreaders.Card;
import standin.posreaders.Slots;

public class InsertCpuCardDriver extends InsertDriver {
    private int powerupMode;
    private int powerupVoltage;
    private Card powered;

    public InsertCpuCardDriver() {
        super("USERCARD");
    }

    public void setPowerupMode(int mode) {
        powerupMode = mode;
    }

    public void setPowerupVoltage(int voltage) {
        powerupVoltage = voltage;
    }

    public void powerup(BytesBuffer atr, IntegerBuffer atrLength) throws RequestException {
        Card c = Slots.contact;
        if (c == null) throw new RequestException("no card (mode " + powerupMode + ", voltage " + powerupVoltage + ")");
        powered = c;
        atr.setData(c.atr());
        atrLength.setData(c.atr().length);
    }

    public void powerdown() throws RequestException {
        powered = null;
    }

    public void exchangeApdu(byte[] apdu, BytesBuffer response) throws RequestException {
        if (powered == null || powered != Slots.contact) throw new RequestException("card not powered");
        response.setData(powered.transmit(apdu));
    }
}
