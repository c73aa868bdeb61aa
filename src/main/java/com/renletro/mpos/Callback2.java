package com.renletro.mpos;

public interface Callback2
{
    public void onFinish();
}
