// Stand-in for a magnetic stripe card swiped through the terminal's reader: three ASCII tracks.
package com.pos.service;

public class MagStripeCard implements TerminalCardService.Card {
    private final String[] tracks;

    public MagStripeCard(String track1, String track2, String track3) {
        tracks = new String[]{track1, track2, track3};
    }

    byte[] track(int n) {
        String t = n >= 1 && n <= 3 ? tracks[n - 1] : null;
        return t == null ? null : t.getBytes();
    }

    @Override
    public byte[] transmit(byte[] command) {
        return null;
    }
}
