/*
 * Callback that Connection's socket constructor invokes once its fields are set.
 */
package com.renletro.net;

public interface ConnectionListener {
    void onConnected(Connection connection);
}
