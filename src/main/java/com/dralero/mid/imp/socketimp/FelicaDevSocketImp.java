package com.dralero.mid.imp.socketimp;

import com.dralero.mid.inf.FelicaDevInf;

/**
 * v1 Felica 设备. 本终端无 Felica 底层, 不可实例化 (DeviceFactory 得到 null)
 */
public abstract class FelicaDevSocketImp implements FelicaDevInf {
}
