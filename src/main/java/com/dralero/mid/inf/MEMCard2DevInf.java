package com.dralero.mid.inf;

public interface MEMCard2DevInf {
}
