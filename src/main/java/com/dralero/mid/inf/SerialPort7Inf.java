package com.dralero.mid.inf;

public interface SerialPort7Inf {
}
