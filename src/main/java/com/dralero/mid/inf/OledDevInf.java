package com.dralero.mid.inf;

public interface OledDevInf {
}
