package com.dralero.mid.imp.socketimp;

import com.dralero.mid.inf.HsmDevInf;

/**
 * 安全模块. 本终端无 HSM 底层, 不可实例化 (DeviceFactory 得到 null)
 */
public abstract class HsmDevImp implements HsmDevInf {
}
