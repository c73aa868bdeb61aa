/*
 * Keeps one TCP connection to a back-end server that card packets are relayed through, and reports
 * each state change (4 disconnected, 5 connecting, 6 connected) to a StateListener. setServer must
 * be called before connect, or connect returns -10010. connect picks one of two transports from
 * the config's display name: a raw SocketConnection, or a Connection authorized through
 * AuthorizeTask. transceive and disconnect then choose their transport by cardType.
 */
package com.renletro.reader;

import com.renletro.bytes.ByteUtils;
import com.renletro.net.Connection;
import com.renletro.protocol.Packet;
import union.IdcardpackInterface.IdcardCommand;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ServerConnection {

	private String logTag = "ReaderServer";
	private StateListener listener;
	// 4: disconnected, 5: connecting, 6: connected
	private int state = 4;
	private ServerInfo server;
	private Connection cardChannel;
	private SocketConnection unicomStream;
	// 目前专门用于标记联通卡
	private String cardType ="";
	public ServerConnection(StateListener who){
		this.listener = who;
	}
	/**
	 * Returns 0 on success, -10010 when config or server is missing, and -10009 after any
	 * Throwable during setup, which also sets state 4; otherwise returns whatever
	 * cardChannel.dispatch returned.
	 */
	public int connect(ReaderConfig config){
		if(config == null || server == null){
			return -10010;
		}
		
		Logger.logInfo(logTag, "正在连接后台... " + " " + server.getAddress() + "  " + server.getPort() );
		
		int result = 0;
		try {
			setState(5);
			Socket socket = new Socket();
			
			// set the socket properties
			socket.setTcpNoDelay(true);
			// Both the read timeout and the connect timeout come from static values on HttpClient.
			socket.setSoTimeout(HttpClient.decodeReadTimeout);
			
			// bind the socket to an ephemeral local port
			socket.bind(null);
			// connect the socket to the server
			socket.connect(new InetSocketAddress(server.getAddress(), server.getPort()), HttpClient.decodeConnectTimeout);
			
			//联通卡
			if(config.getDisplayName().equals("unicom_china")){
				// cardType takes the model, not the display name, so transceive and disconnect use
				// the raw stream only when the model string is also "unicom_china".
				cardType = config.getModel();
				unicomStream = new SocketConnection(socket);
				setState(6);
			}else{//普通的卡全部走后台
				cardType = "";
 			//返回一个从Socket获取channnel
 			cardChannel = Connection.fromSocket(socket, null, new AuthorizeTask(config, server));
 			// State moves to 6 only on a zero result; a non-zero result is returned and state
 			// stays at 5.
 			result = cardChannel.dispatch(null);
 			if(result == 0){
 				setState(6);
 			}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			result = -10009;
			setState(4);
		}
		
		return result;
	}
	
	public Packet transceive(Packet packet){
		Packet response = null;
		try {
			// Every outgoing packet gets checksum byte 0x10 before it is sent.
			packet.setChecksum((byte) 0x10);
			if(cardType.equals("unicom_china")){
				unicomStream.send(packet);
				response = unicomStream.receive(packet);
				
			}else{
				cardChannel.send(packet);
				response = cardChannel.receive(packet);
			}
			
			
		} catch (Exception e) {
			// On any exception, including a null transport when connect never succeeded, returns
			// null; the finally block still sets state 6.
			Logger.logError("send err", e);
			return null;
		}finally{
			setState(6);
		}
		return response;
	}
	
	public ServerConnection setServer(ServerInfo server){
		this.server = server;
		Logger.logDebug(logTag, "切换后台服务器：" + server);
		return this;
	}
	
	public ServerInfo getServer(){
		return this.server;
	}
	
	/**
	 * Notifies the listener synchronously on every call, even when the state is unchanged.
	 */
	protected void setState(int newState){
		this.state = newState;
		if(listener != null){
			listener.stateChanged(newState);
		}
	}
	
	/**
	 * On the raw-stream path, sends an empty payload through IdcardCommand.encrypt with mode
	 * argument 1 and reads the reply frame before closing. Whether that succeeds or fails, the
	 * stream is closed and nulled and state becomes 4.
	 */
	public void disconnect(){
		if(cardType.equals("unicom_china")){
			try {
				byte[] bDisSend = new byte[2000];
				short[] nDisSendLen = new short[1];
				IdcardCommand.encrypt(new byte[0], (short) 0, bDisSend, nDisSendLen, 1);
				unicomStream.output.write(bDisSend,0,nDisSendLen[0]);
				unicomStream.output.flush();
				// read the reply frame: head, 2-byte length, body, tail
				ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
				byte[] dataHead = new byte[1];
				unicomStream.input.readFully(dataHead);
				dataOut.write(dataHead);
				byte[] dataLenBuf = new byte[2];
				unicomStream.input.readFully(dataLenBuf);
				int bodyLen = ByteUtils.readInt(false, 0, 2, dataLenBuf);
				dataOut.write(dataLenBuf);
				// The body holds the length value minus 2 bytes; a length field of 10 reads an
				// 8-byte body.
				byte[] dataBody = new byte[bodyLen - 2];
				unicomStream.input.readFully(dataBody);
				dataOut.write(dataBody);
				byte[] dataTail = new byte[1];
				unicomStream.input.readFully(dataTail);
				dataOut.write(dataTail);
				
				if (unicomStream != null) {
					unicomStream.close(false);
					unicomStream = null;
				}
				
				setState(4);
			}catch (Exception e) {
				e.printStackTrace();
				if (unicomStream != null) {
					try {
						unicomStream.close(false);
					} catch (Exception closeErr) {
						closeErr.printStackTrace();
					}
					unicomStream = null;
				}
				setState(4);
			}
			
		}else{
			// This branch closes the channel without calling setState, so the listener gets no
			// state 4 here.
			if(cardChannel != null){
				cardChannel.close(true);
				cardChannel = null;
			}
		}
		

	}
	
}
