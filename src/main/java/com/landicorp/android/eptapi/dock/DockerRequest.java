/*
 * Performs one synchronous round trip to the dock service. The request parcel holds the function
 * ID as an int, then the dock name as GBK bytes, then any fields that writeParams adds. In the
 * reply, the first int is the result code, and readReply runs only when that code is ERROR_NONE.
 * Both hooks do nothing by default, so an anonymous subclass overrides only the ones it needs.
 */
package com.landicorp.android.eptapi.dock;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.RequestCode;
import com.landicorp.android.eptapi.utils.StringUtil;

abstract class DockerRequest {

	static final Logger logger = Logger.getLogger(DockerRequest.class);

	private MasterController controller = MasterController.getInstance();
	private String dockerName;
	private String packageName;

	public DockerRequest(String packageName, String dockerName) {
		this.packageName = packageName;
		this.dockerName = dockerName;
	}

	// dockerName 不为空，此处不用判断
	public final int interact(int funcID) {
		Parcel parcel = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			parcel.writeInt(funcID);
			parcel.writeByteArray(StringUtil.getGBK(dockerName));
			writeParams(parcel);
			controller.request(packageName, RequestCode.DOCKER_INTERFACE,
					parcel, reply);
			// An empty reply has no result code to read, so it is reported as ERROR_FAIL instead
			// of letting readInt run on missing data.
			if (reply.dataAvail() == 0) {
				logger.error("# interact | reply data size error!");
				return Docker.ERROR_FAIL;
			}
			int err = reply.readInt();
			if (err == Docker.ERROR_NONE) readReply(reply);
			return err;
		} catch (RequestException e) {
			e.printStackTrace();
			return Docker.ERROR_FAIL;
		} finally {
			// Both parcels are recycled on every exit path, including the early returns above.
			parcel.recycle();
			reply.recycle();
		}
	}

	void readReply(Parcel reply) {}

	void writeParams(Parcel data) {}

}
