/*
 * Fixed-layout network settings record used with CStruct. It holds an int mode and seven 40-byte
 * text fields. Getters strip unprintable bytes from both ends of a field before turning it into a
 * String. Setters write into the existing 40-byte arrays through setBytes instead of replacing
 * them, so each field keeps its fixed size.
 */
package com.landicorp.android.eptapi.dock;

import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.android.eptapi.utils.CStruct;

import java.util.Arrays;

public class EthernetInfo extends CStruct {

		private static final int LEN = 40;
		byte[] dns1 = new byte[LEN];
		byte[] dns2 = new byte[LEN];
		byte[] dns3 = new byte[LEN];
		byte[] gateway = new byte[LEN];
		byte[] innerIp = new byte[LEN];
		byte[] ip = new byte[LEN];
		int mode;
		byte[] netmask = new byte[LEN];

		/**
		 * A byte counts as printable only if it is in the ASCII range from space (0x20) to tilde
		 * (0x7e); NUL padding and control bytes fail this test.
		 */
		private static boolean isVisibleCharacter(byte data) {
			return data >= 0x20 && data <= 0x7e;
		}

		/**
		 * Returns a null or empty input unchanged. Otherwise it cuts the array from the first
		 * printable byte to the last. For example, {0,'1','.','2',0,0} gives start 1 and end 3,
		 * and the result is "1.2". Unprintable bytes between the two ends are kept.
		 */
		private static byte[] trimData(byte data[]) {
			if (data == null || data.length == 0) {
				return data;
			}

			int start = -1;

			for (int i = 0; i < data.length; i++) {
				if (isVisibleCharacter(data[i])) {
					start = i;
					break;
				}
			}

			// When no byte is printable, the result is an empty array rather than the original
			// buffer.
			if (start == -1) {
				data = new byte[0];
				return data;
			}

			// At this point some printable byte is known to exist, so this loop always overwrites
			// the initial 0.
			int end = 0;
			for (int i = data.length - 1; i >= 0; i--) {
				if (isVisibleCharacter(data[i])) {
					end = i;
					break;
				}
			}

			// The end index is inclusive, which is why end + 1 is passed as the exclusive bound.
			data = Arrays.copyOfRange(data, start, end + 1);
			return data;
		}

		@Override
		protected String[] getDeclaredMemberNames() {
			// mode comes first here even though it is declared among the arrays, because this
			// list, not the field declaration order, is what is handed to CStruct.
			return new String[] { "mode", "ip", "netmask", "gateway", "dns1",
					"dns2", "dns3", "innerIp" };
		}

		public String getDns1() {
			return BytesUtil.fromBytes(trimData(dns1));
		}

		public String getDns2() {
			return BytesUtil.fromBytes(trimData(dns2));
		}

		public String getDns3() {
			return BytesUtil.fromBytes(trimData(dns3));
		}

		public String getGateway() {
			return BytesUtil.fromBytes(trimData(gateway));
		}

		public String getInnerIp() {
			return BytesUtil.fromBytes(trimData(innerIp));
		}

		public String getIp() {
			return BytesUtil.fromBytes(trimData(ip));
		}

		public int getMode() {
			return mode;
		}

		public String getNetmask() {
			return BytesUtil.fromBytes(trimData(netmask));
		}

		public void setDns1(String dns1) {
			setBytes(this.dns1, BytesUtil.toBytes(dns1));
		}

		public void setDns2(String dns2) {
			setBytes(this.dns2, BytesUtil.toBytes(dns2));
		}

		public void setDns3(String dns3) {
			setBytes(this.dns3, BytesUtil.toBytes(dns3));
		}

		public void setGateway(String gateway) {
			setBytes(this.gateway, BytesUtil.toBytes(gateway));
		}

		public void setInnerIp(String innerIp) {
			setBytes(this.innerIp, BytesUtil.toBytes(innerIp));
		}

		public void setIp(String ip) {
			setBytes(this.ip, BytesUtil.toBytes(ip));
		}

		public void setMode(int mode) {
			this.mode = mode;
		}

		public void setNetmask(String netmask) {
			setBytes(this.netmask, BytesUtil.toBytes(netmask));
		}

	}
