package com.symevan;

/**
 * Hands a decoded frame to the handler on its own thread.
 */
final class ParseTask implements Runnable {
    private DataParser parser;
    private final String frame;

    ParseTask(DataParser parser,
              String frame) {
        this.parser = parser;
        this.frame = frame;
    }

    @Override
    public final void run() {
        this.parser.handler.onParseData(this.frame);
    }
}
