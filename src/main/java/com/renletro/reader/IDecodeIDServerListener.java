package com.renletro.reader;

/**
 * Told which decode server a read is about to use, and the attempt number on it.
 */
public interface IDecodeIDServerListener {
    void getThisServer(String address, int port, int attempt);
}
