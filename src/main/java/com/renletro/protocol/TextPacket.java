/*
 * Keeps a packet body as a parsed text document, decoding incoming bytes with the chosen charset
 * and re-encoding the document's text whenever the body is read.
 */
package com.renletro.protocol;

import com.renletro.reader.Logger;
import com.renletro.text.TextDocument;
import com.renletro.text.TextParser;

import java.io.UnsupportedEncodingException;

public class TextPacket extends Packet {

    protected TextDocument t = new TextDocument();

    protected String charsetName = "UTF-8";

    public TextPacket() {
        this("UTF-8");
    }

    public TextPacket(String charsetName) {
        this.charsetName = charsetName;
    }

    @Override
    public Packet setBody(byte... body) {
        try {
            // Replaces the whole document; if the charset is unsupported, the previous document is
            // kept and only an error is logged.
            this.t = TextParser.parse(new String(body, charsetName));
        } catch (UnsupportedEncodingException ex) {
            Logger.logError("", ex.getMessage());
        }
        return this;
    }

    @Override
    public Packet setBodyRange(int offset, int length, byte... body) {
        super.setBodyRange(offset, length, body);
        // Parses this.body as it stands after the superclass call.
        return setBody(this.body);
    }

    @Override
    public byte[] getBody() {
        byte[] bytes;
        try {
            // Encodes the current document, so later edits to it show here.
            bytes = t.toText().getBytes(charsetName);
        } catch (UnsupportedEncodingException ex) {
            bytes = new byte[0];
            Logger.logError("", ex.getMessage());
        }
        return bytes;
    }
}
