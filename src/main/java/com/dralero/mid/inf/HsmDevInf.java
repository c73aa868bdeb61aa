package com.dralero.mid.inf;

import com.dralero.mid.bean.HSMObjectProperty;
import com.dralero.mid.exception.DraleroApiException;

import java.util.List;

/**
 * SD卡接口
 * 
 */
public interface HsmDevInf {
	
	/**
	 *HSM对象数据格式的场景类型标记 
	 */
	public static final int HSM_OBJECT_DATA_TYPE_pem = 0,
							HSM_OBJECT_DATA_TYPE_der = 1,
							HSM_OBJECT_DATA_TYPE_p7b = 2,
							HSM_OBJECT_DATA_TYPE_pfx = 3;
	/**
	*签名算法RSA
	*/
	public static final int ALGORITHM_RSA = 0x0;
	/**
	*签名算法DSA
	*/
	public static final int ALGORITHM_DSA = 0x1;
	/**
	*签名算法ECKEY
	*/
	public static final int ALGORITHM_ECKEY = 0x2;
	/**
	*签名算法DH
	*/
	public static final int ALGORITHM_DH = 0x3;
	
	/**
	 * 启用安全管理器
	 * 
	 * @throws DraleroApiException.DevOperateException
	 */
	public void open() throws DraleroApiException.DevOperateException;

	/**
	 * 关闭安全管理器和释放资源
	 * 
	 * @throws DraleroApiException.DevOperateException
	 */
	public void close() throws DraleroApiException.DevOperateException;
	
	/**
	 * 保存对象
	 * @param data hsmobject 的 私钥数据 
	 * @param type pem/der/p7b/pfx
	 * @param hsmObject hsmObject
	 * @return 错误码，0为保存成功。
	 */
	public int saveObject(HSMObjectProperty hsmObject,int type ,byte[] data);
	
	/**
	 * 以指定的类型数据加载标签指向的对象
	 * @param hsmObject hsmObject
	 * @param type pem/der/p7b
	 * @return 返回私钥数据。
	 * @throws DraleroApiException.DevOperateException
	 */
	public byte[] loadObject(HSMObjectProperty hsmObject, int type) throws DraleroApiException.DevOperateException;

	
	/**
	 * 根据指定的签名算法和私钥生成对应的自签名标准数字证书
	 * @param hsmObject hsmObject
	 * @param startString 签名信息字符串
	 * @return 自签名标准数字证书数据
	 * @throws DraleroApiException.DevOperateException 
	 */
	public byte[] generateCSR(HSMObjectProperty hsmObject, String startString) throws DraleroApiException.DevOperateException;
	
	/**
	 * 指定对应的签名算法生成一对私钥
	 * @param hsmObject hsmObject
	 * @param algAlgorithm 私钥算法
	 * @param length 私钥长度
	 * @throws DraleroApiException.DevOperateException
	 */
	public void generateKeyPair(HSMObjectProperty hsmObject,int algAlgorithm ,int length) throws DraleroApiException.DevOperateException;
	
	/**
	 * 判断当前密码模块是否被篡改
	 * @return 若模块已被篡改则返回true；否则返回false。
	 */
	public boolean isTampered() throws DraleroApiException.DevOperateException;
	
	/**
	 * 删除该标签指向的对象
	 * @param hsmObject hsmObject
	 * @throws DraleroApiException.DevOperateException
	 */
	public void deleteObject(HSMObjectProperty hsmObject) throws DraleroApiException.DevOperateException;
	
	/**
	 * 使用公钥或私钥对数据进行解密
	 * @param alogorithm 解密算法
	 * @param hsmObject hsmObject
	 * @param data 被加密的数据
	 * @return 解密后的明文数据
	 * @throws DraleroApiException.DevOperateException
	 */
	public byte[] decrypt(int alogorithm, HSMObjectProperty hsmObject, byte[] data) throws DraleroApiException.DevOperateException;
	
	/**
	 * 使用公钥或私钥对数据进行加密
	 * @param alogorithm 加密算法
	 * @param hsmObject hsmObject
	 * @param data 待加密的明文数据
	 * @return 加密后的数据 （数据不为null时）
	 * @throws DraleroApiException.DevOperateException
	 */
	public byte[] encrypt(int alogorithm, HSMObjectProperty hsmObject, byte[] data) throws DraleroApiException.DevOperateException;
	
	/**
	 * 生成固定长度的随机数据
	 * @param length 
	 * @return 随机数据（非null）
	 * @throws DraleroApiException.DevOperateException
	 */
	public byte[] generateRandom(int length) throws DraleroApiException.DevOperateException;
	
	/**
	 * 删除所有的私钥和公钥 
	 * @throws DraleroApiException.DevOperateException
	 */
	public void deleteAll() throws DraleroApiException.DevOperateException;
	
	/**
	 * 获取HSM模块的可用空间
	 * @return
	 * @throws DraleroApiException.DevOperateException
	 */
	public long getFreeSpace() throws DraleroApiException.DevOperateException;
	
	
	/**
	 * 获取存储对象的Label
	 * @return
	 * @throws DraleroApiException.DevOperateException
	 */
	public List<String> getLabels() throws DraleroApiException.DevOperateException;
	
	/**
	 * 将数字证书数据转换为包含私钥在内的PFX证书信息
	 * @param source 原公钥或数字证书
	 * @param target 私钥数字证书
	 * @throws DraleroApiException.DevOperateException
	 */
	public void certToPfx(HSMObjectProperty source, HSMObjectProperty target) throws DraleroApiException.DevOperateException;
}
