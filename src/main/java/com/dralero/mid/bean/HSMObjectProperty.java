package com.dralero.mid.bean;

/** 安全模块 (HsmDevInf) 中对象的属性 */
public class HSMObjectProperty {
}
