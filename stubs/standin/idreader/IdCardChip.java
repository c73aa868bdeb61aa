// Stand-in for the chip of a second-generation ID card as an NFC type-B tag. It answers the card APDUs the
// ID-card library (libidReader) sends: 00 36 00 00 08 card UID, 80 82 00 00 08 + challenge authentication,
// 80 B0 p1 p2 le read le bytes of the card data (text 256 | WLT photo 1024) at offset p1p2, masked with the
// challenge. Status words: 9000 OK, 6A82 not authenticated, 6D00 unknown instruction.
package standin.idreader;

public class IdCardChip {
    private final IdReaderDevice.Card card;
    private byte[] challenge;

    public IdCardChip(IdReaderDevice.Card card) {
        this.card = card;
    }

    public byte[] transceive(byte[] apdu) {
        int ins = apdu[1] & 0xFF;
        if (ins == 0x36) {
            return IdReaderDevice.concat(card.uid, new byte[]{(byte) 0x90, 0x00});
        }
        if (ins == 0x82 && apdu.length >= 13) {
            challenge = new byte[8];
            System.arraycopy(apdu, 5, challenge, 0, 8);
            byte[] r = new byte[10];
            for (int i = 0; i < 8; i++) r[i] = (byte) (challenge[i] ^ card.uid[i % card.uid.length] ^ 0x5A);
            r[8] = (byte) 0x90;
            return r;
        }
        if (ins == 0xB0) {
            if (challenge == null) return new byte[]{0x6A, (byte) 0x82};
            byte[] data = IdReaderDevice.concat(card.text, card.wlt);
            int off = (apdu[2] & 0xFF) << 8 | (apdu[3] & 0xFF);
            int le = apdu[4] & 0xFF;
            int n = Math.max(0, Math.min(le == 0 ? 256 : le, data.length - off));
            byte[] r = new byte[n + 2];
            for (int i = 0; i < n; i++) r[i] = (byte) (data[off + i] ^ challenge[(off + i) % 8]);
            r[n] = (byte) 0x90;
            return r;
        }
        return new byte[]{0x6D, 0x00};
    }
}
