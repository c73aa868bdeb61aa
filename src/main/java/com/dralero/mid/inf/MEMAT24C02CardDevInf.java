package com.dralero.mid.inf;

public interface MEMAT24C02CardDevInf {
}
