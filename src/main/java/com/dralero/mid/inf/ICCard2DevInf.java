package com.dralero.mid.inf;

public interface ICCard2DevInf {
}
