package com.dralero.mid.inf;

import com.dralero.mid.exception.DraleroApiException;

import java.util.Map;

public interface ModemInf {
	
    /**
     * Key in the map returned by getVersion. Callers must match the string exactly as written.
     */
    public static final String V_HADWARE = "v_hadware";
    
    /**
     * Key in the map returned by getVersion for the software version.
     */
    public static final String V_SOFTWARE = "v_software";
    
    /**
     * Key in the map returned by getVersion for the boot version, as in the example
     * {V_BOOT=v2.3.2}.
     */
    public static final String V_BOOT = "v_boot";
	
	/**
	 * open modem device
	 * @throws Exception
	 */
	public void open() throws Exception;

	/**
	 * close modem device
	 * @throws Exception
	 */
	public void close() throws Exception;
	
	/**
	 * dial
	 * @param dialNum
	 * @return
	 * @throws Exception
	 */
	public int dial(String dialNum) throws Exception;
	
	/**
	 * modem hangup
	 * @throws Exception
	 */
	public void hangup() throws Exception;

	/**
	 * get modem connect mode
	 * @return the connect mode
	 * @throws Exception
	 */
	public int getConnectionMode() throws Exception;

	/**
	 * get modem link state
	 * @return the link state
	 * @throws Exception
	 */
	public int getLinkState() throws Exception;

	/**
	 * get modem version
	 * @return  A map datum of modem version.For exmaple:<br>
	 *              For example:{V_BOOT=v2.3.2};<br>
	 * @throws Exception
	 */
	public Map<String, String> getVersion() throws Exception;

	/**
	 * send AT command
	 * @param cmd The command must terminate with '\r'
	 * @return  AT response
	 * @throws DraleroApiException.ATCommadException
	 * @throws Exception
	 */
	public String atcmd(String cmd) throws DraleroApiException.ATCommadException, Exception;

	/**
	 * send transparent data
	 * @param data Dada to be sent
	 * @param dstAddr the destination address
	 * @return  The responding data
	 * @throws DraleroApiException.SocketReadTimeoutException
	 * @throws DraleroApiException.SocketReadCancelException
	 * @throws DraleroApiException.ModemUnConnectException
	 * @throws Exception
	 */
	public byte[] sendAndReceiveData(byte[] data,String dstAddr) throws DraleroApiException.ModemUnConnectException, Exception;
	
	/**
	 * Set the dial timeout, i.e. the timeout for method {@link ModemInf#dial(String)}
	 * @param sec the dial timeout
	 */
	public void setDialTimeout(int sec);
	
	/**
	 * Set the data sending timeout
	 * @param sec The data sending timeout
	 */
	public void setSendDataTimeout(int sec);
	
	/**
	 * Set the data receiving timeout
	 * @param sec The data receiving timeout
	 */
	public void setrecvDataTimeout(int sec);
	
	/**
	 * Set the Timeout of AT command
	 * @param sec The data receiving timeout
	 */
	public void setAtTimeout(int sec);
	
	/**
	 * 测试用
	 * @param data
	 * @throws Exception 
	 */
	public byte[] testCommunication(byte[] data) throws Exception;
	
	/**
	 * No description is given. The address and the reply are both raw bytes, so their layout is up
	 * to the implementation.
	 */
	public byte[] readStorage(byte[] addr) throws Exception;
	
	/**
	 * Takes a raw command buffer and returns the raw reply without interpreting either.
	 */
	public byte[] setParam(byte[] cmd) throws Exception;
}
