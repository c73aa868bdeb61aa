/*
 * Callbacks passed to the native openCardReader call in DeviceApi.
 */
package com.renletro.reader.pos.esapos;

public abstract interface IOpenCardReader {
  public abstract int onCloseCardReader();

  public abstract void onOpenCardReader(int type);
}
