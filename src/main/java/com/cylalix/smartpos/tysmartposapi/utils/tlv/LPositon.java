/*
 * Holds one parsed BER-TLV length: the value length in bytes and the hex-string index just past
 * the length field, where value data starts.
 */
package com.cylalix.smartpos.tysmartposapi.utils.tlv;

class LPositon {

    private int valueLength = 0;

    private int _position = 0;

    LPositon(int valueLength, int _position) {
        super();
        this.valueLength = valueLength;
        this._position = _position;
    }

    int getValueLength() {
        return valueLength;
    }

    void setValueLength(int valueLength) {
        this.valueLength = valueLength;
    }

    int get_position() {
        return _position;
    }

    void set_position(int _position) {
        this._position = _position;
    }
}
