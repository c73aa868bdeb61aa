// Stand-in for the secure PIN app com.cylalix.tysecuritypin: answers the keyboard intent the SDK starts with
// the broadcasts com.cylalix.tysecuritypin.keyboard.result (one per key, then the result); the PIN block
// comes from the security chip (format 0 with the card number of the request, under the PIK).
package com.cylalix.tysecuritypin;

import android.content.Context;
import android.content.Intent;

import com.cylalix.smartpos.service.PosServiceStandIn;

import java.nio.charset.StandardCharsets;

public class PinPadAppStandIn {
    public static final String RESULT = "com.cylalix.tysecuritypin.keyboard.result";
    static final int CONFIRM_WITH_PIN = -1, CANCEL = 0x15, ON_CLICK = 0x17;
    /** the chip's PIN command: CLA F0 and the instruction of the sub-application's PIN command */
    private final PosServiceStandIn chip;
    private final byte pinIns;

    public PinPadAppStandIn(PosServiceStandIn chip, byte pinIns) {
        this.chip = chip;
        this.pinIns = pinIns;
    }

    /** the cardholder types the PIN and confirms */
    public void enter(Context context, Intent request, String pin) {
        for (int i = 1; i <= pin.length(); i++) {
            context.sendBroadcast(new Intent(RESULT).putExtra("type", ON_CLICK).putExtra("count", i));
        }
        byte[] pan = request.getStringExtra("cardNum").getBytes(StandardCharsets.US_ASCII);
        byte[] cmd = new byte[5 + pan.length];
        cmd[0] = (byte) 0xF0;
        cmd[1] = pinIns;
        cmd[4] = (byte) pan.length;
        System.arraycopy(pan, 0, cmd, 5, pan.length);
        chip.keyIn(pin);
        byte[] r = chip.transceive(cmd);
        if (r == null || r.length != 10 || r[8] != (byte) 0x90) {
            context.sendBroadcast(new Intent(RESULT).putExtra("type", -0xff));
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(String.format("%02X", r[i] & 0xFF));
        context.sendBroadcast(new Intent(RESULT).putExtra("type", CONFIRM_WITH_PIN).putExtra("pinblock", sb.toString()));
    }

    /** the cardholder presses cancel */
    public void cancel(Context context) {
        context.sendBroadcast(new Intent(RESULT).putExtra("type", CANCEL));
    }
}
