// Stand-in for a smart card a test hands to a terminal's card slot or contactless reader (the POS reader stand-ins).
package standin.posreaders;

public interface Card {
    /** answer to reset */
    byte[] atr();

    /** one command APDU in, response data followed by the two status bytes out */
    byte[] transmit(byte[] apdu);
}
