package com.almetix.commonrequestauthority;

/**
 * 授权验证类的标记接口（AppRegister、KGSealAuth、KGUtil）
 */
public interface AuthCheckable {
}
