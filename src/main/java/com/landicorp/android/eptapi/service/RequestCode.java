/*
 * Gives each request that can be sent for a device operation a fixed int code, and turns any int
 * back into a readable label. The codes are grouped into blocks. Each top-level block has a base
 * that is a multiple of 256, and each operation's code is that base plus a small step, so in hex
 * the digits above the low byte show the block: for example 777 is 0x309, in the 0x300 block.
 * getDescription maps each code that has a case to its constant's name and prints any other value
 * in hex, so it always yields some label. The class holds no state, and nothing outside it can
 * create an instance.
 */
package com.landicorp.android.eptapi.service;

/**
 * define request code 's number
 */
public final class RequestCode {
	/**
	 * This private, empty constructor means no instance can be made from outside the class.
	 * Callers only read the static constants and call getDescription statically.
	 */
	private RequestCode() {}

    /**
     * Base 0 puts the magnetic-card codes at 1 to 4. The base value 0 itself is not named by any
     * case, so getDescription(0) returns "0x0".
     */
    private static final int MAG_CARD_OFF = 0;
	/**
	 * Each constant here is a compile-time constant expression. That lets it serve as a case label
	 * in getDescription, and javac copies its value into every class that reads it. If a value is
	 * changed, classes compiled against the old value keep using the old number until they are
	 * recompiled.
	 */
	public static final int MAG_SEARCH_CARD = MAG_CARD_OFF + 1;
	public static final int MAG_STOP_SEARCH = MAG_CARD_OFF + 2;
    /**
     * This code is 3 and getDescription has no case for it, so it comes back as "0x3" rather than
     * its name.
     */
    public static final int MAG_SEARCH_AUTH_CARD = MAG_CARD_OFF + 3;
	/**
	 * This code is 4 and has no case in getDescription, so its label is "0x4".
	 */
	public final static int MAG_IO_CTRL = MAG_CARD_OFF + 4;

	/**
	 * The base 768 is 0x300. Its direct codes run from 769 to 782, which keeps them below 784,
	 * where the first card-type sub-block starts at 768 + 16.
	 */
	private static final int INSERTCARD_READER_OFF = 768;
	public static final int INSERTCARD_SEARCH_CARD = INSERTCARD_READER_OFF + 1;
	public static final int INSERTCARD_STOP_SEARCH = INSERTCARD_READER_OFF + 2;
	public static final int INSERTCARD_IS_CARD_IN = INSERTCARD_READER_OFF + 3;
	public static final int INSERTCARD_HALT = INSERTCARD_READER_OFF + 4;
	public static final int INSERTCARD_CPU_POWERUP = INSERTCARD_READER_OFF + 5;
	public static final int INSERTCARD_CPU_POWERDOWN = INSERTCARD_READER_OFF
			+ 6;
	public static final int INSERTCARD_CPU_EXCHANGE_APDU = INSERTCARD_READER_OFF
			+ 7;
	public static final int INSERTCARD_CPU_POWERUP_SYNC = INSERTCARD_READER_OFF
			+ 8;
	public static final int INSERTCARD_CPU_EXCHANGE_APDU_SYNC = INSERTCARD_READER_OFF
			+ 9;// 777
	public static final int INSERTCARD_CPU_INCOMING_APDU = INSERTCARD_READER_OFF
			+ 10;// 778
	public static final int INSERTCARD_CPU_OUTGOING_APDU = INSERTCARD_READER_OFF
			+ 11;// 779
	public static final int INSERTCARD_CPU_EXCHANGE_SAMCMD_SYNC = INSERTCARD_READER_OFF
			+ 12;// 780
	public static final int INSERTCARD_CPU_EXCHANGE_APDU_EXTEND = INSERTCARD_READER_OFF
			+ 13;// 781
	public static final int INSERTCARD_CPU_EXCHANGE_APDU_EXTEND_SYNC = INSERTCARD_READER_OFF
			+ 14;// 782

	/**
	 * Card-type sub-blocks inside the 768 block start 16 apart, at 784, 800, 816, 832 and 848, so
	 * the steps of one sub-block stay clear of the next base only while they are 15 or less. This
	 * one spans 785 to 794.
	 */
	private static final int INSERTCARD_SIM4442_OFF = INSERTCARD_READER_OFF + 16;
	public static final int INSERTCARD_SIM4442_POWERUP = INSERTCARD_SIM4442_OFF + 1;
	public static final int INSERTCARD_SIM4442_POWERDOWN = INSERTCARD_SIM4442_OFF + 2;
	public static final int INSERTCARD_SIM4442_VERIFY = INSERTCARD_SIM4442_OFF + 3;
	public static final int INSERTCARD_SIM4442_CHANGEKEY = INSERTCARD_SIM4442_OFF + 4;
	public static final int INSERTCARD_SIM4442_READERRORCOUNT = INSERTCARD_SIM4442_OFF + 5;
	public static final int INSERTCARD_SIM4442_LOCKCARD = INSERTCARD_SIM4442_OFF + 6;
	public static final int INSERTCARD_SIM4442_READ = INSERTCARD_SIM4442_OFF + 7;
	public static final int INSERTCARD_SIM4442_WRITE = INSERTCARD_SIM4442_OFF + 8;
	public static final int INSERTCARD_SIM4442_READSTATUS = INSERTCARD_SIM4442_OFF + 9;
	public static final int INSERTCARD_SIM4442_CHECKDATA = INSERTCARD_SIM4442_OFF + 10;

	/**
	 * This sub-block has base 768 + 32 = 800 and codes 801 to 810. It repeats the same ten step
	 * numbers as the sub-block before it, so the step alone does not identify the card type; the
	 * base does.
	 */
	private static final int INSERTCARD_SIM4428_OFF = INSERTCARD_READER_OFF + 32;
	public static final int INSERTCARD_SIM4428_POWERUP = INSERTCARD_SIM4428_OFF + 1;
	public static final int INSERTCARD_SIM4428_POWERDOWN = INSERTCARD_SIM4428_OFF + 2;
	public static final int INSERTCARD_SIM4428_VERIFY = INSERTCARD_SIM4428_OFF + 3;
	public static final int INSERTCARD_SIM4428_CHANGEKEY = INSERTCARD_SIM4428_OFF + 4;
	public static final int INSERTCARD_SIM4428_READERRORCOUNT = INSERTCARD_SIM4428_OFF + 5;
	public static final int INSERTCARD_SIM4428_LOCKCARD = INSERTCARD_SIM4428_OFF + 6;
	public static final int INSERTCARD_SIM4428_READ = INSERTCARD_SIM4428_OFF + 7;
	public static final int INSERTCARD_SIM4428_WRITE = INSERTCARD_SIM4428_OFF + 8;
	public static final int INSERTCARD_SIM4428_READSTATUS = INSERTCARD_SIM4428_OFF + 9;
	public static final int INSERTCARD_SIM4428_CHECKDATA = INSERTCARD_SIM4428_OFF + 10;

	/**
	 * This sub-block has base 816 and uses nine steps, giving 817 to 825. Its step numbers do not
	 * line up with the 4442 and 4428 sub-blocks after step 5; for example, READ is +6 here but +7
	 * there.
	 */
	private static final int INSERTCARD_AT1604_OFF = INSERTCARD_READER_OFF + 48;
	public static final int INSERTCARD_AT1604_POWERUP = INSERTCARD_AT1604_OFF + 1;
	public static final int INSERTCARD_AT1604_POWERDOWN = INSERTCARD_AT1604_OFF + 2;
	public static final int INSERTCARD_AT1604_VERIFY = INSERTCARD_AT1604_OFF + 3;
	public static final int INSERTCARD_AT1604_CHANGEKEY = INSERTCARD_AT1604_OFF + 4;
	public static final int INSERTCARD_AT1604_READERRORCOUNT = INSERTCARD_AT1604_OFF + 5;
	public static final int INSERTCARD_AT1604_READ = INSERTCARD_AT1604_OFF + 6;
	public static final int INSERTCARD_AT1604_WRITE = INSERTCARD_AT1604_OFF + 7;
	public static final int INSERTCARD_AT1604_SETCARDTYPE = INSERTCARD_AT1604_OFF + 8;
	public static final int INSERTCARD_AT1604_BLOW = INSERTCARD_AT1604_OFF + 9;

	/**
	 * This sub-block has base 832. The steps used are +1, +2, +4, +5 and +6, giving 833, 834, 836,
	 * 837 and 838. Step +3 is skipped, so 835 has no name and getDescription(835) returns "0x343".
	 */
	private static final int INSERTCARD_AT24CXX_OFF = INSERTCARD_READER_OFF + 64;
	public static final int INSERTCARD_AT24CXX_POWERUP = INSERTCARD_AT24CXX_OFF + 1;
	public static final int INSERTCARD_AT24CXX_POWERDOWN = INSERTCARD_AT24CXX_OFF + 2;
	public static final int INSERTCARD_AT24CXX_READ = INSERTCARD_AT24CXX_OFF + 4;
	public static final int INSERTCARD_AT24CXX_WRITE = INSERTCARD_AT24CXX_OFF + 5;
	public static final int INSERTCARD_AT24CXX_SETCARDTYPE = INSERTCARD_AT24CXX_OFF + 6;

	/**
	 * This base is public, unlike the other sub-block bases, so other classes can read 848
	 * directly. Its 17 steps run from 849 to 865. No other constant lies between 849 and the next
	 * top-level base 1024, so all of these values are distinct.
	 */
	public static final int INSERTCARD_AT1608_OFF = INSERTCARD_READER_OFF + 80;
	public static final int INSERTCARD_AT1608_POWERUP = INSERTCARD_AT1608_OFF + 1;
	public static final int INSERTCARD_AT1608_POWERDOWN = INSERTCARD_AT1608_OFF + 2;
	public static final int INSERTCARD_AT1608_VERIFY = INSERTCARD_AT1608_OFF + 3;
	public static final int INSERTCARD_AT1608_CHANGEKEY = INSERTCARD_AT1608_OFF + 4;
	public static final int INSERTCARD_AT1608_READERRORCOUNT = INSERTCARD_AT1608_OFF + 5;
	public static final int INSERTCARD_AT1608_READ = INSERTCARD_AT1608_OFF + 6;
	public static final int INSERTCARD_AT1608_WRITE = INSERTCARD_AT1608_OFF + 7;
	public static final int INSERTCARD_AT1608_READACCESSSTATUS = INSERTCARD_AT1608_OFF + 8;
	public static final int INSERTCARD_AT1608_CHANGEACCESSSTATUS = INSERTCARD_AT1608_OFF + 9;
	public static final int INSERTCARD_AT1608_SETUSERZONE = INSERTCARD_AT1608_OFF + 10;
	public static final int INSERTCARD_AT1608_READFUSE = INSERTCARD_AT1608_OFF + 11;
	public static final int INSERTCARD_AT1608_WRITEFUSE = INSERTCARD_AT1608_OFF + 12;
	public static final int INSERTCARD_AT1608_AUTHENTICATIONSTEP1 = INSERTCARD_AT1608_OFF + 13;
	public static final int INSERTCARD_AT1608_AUTHENTICATIONSTEP2 = INSERTCARD_AT1608_OFF + 14;
	public static final int INSERTCARD_AT1608_READAUTHINFO = INSERTCARD_AT1608_OFF + 15;
	public static final int INSERTCARD_AT1608_WRITEAUTHINFO = INSERTCARD_AT1608_OFF + 16;
	/**
	 * This is the highest code in the 0x300 block: 848 + 17 = 865, which is 0x361 in hex.
	 */
	public static final int INSERTCARD_AT1608_IOTEST = INSERTCARD_AT1608_OFF + 17;

	/**
	 * The base 1792 is 0x700, with codes 1793 to 1805. Blocks are declared in no numeric order.
	 * What matters for correctness is only that values stay distinct, not where a block appears in
	 * the file.
	 */
	private static final int IDCARD_OFF = 1792;
	public static final int IDCARD_SEARCHCARD = IDCARD_OFF + 1;
	public static final int IDCARD_READ_FIX_MESSAGE = IDCARD_OFF + 2;
	public static final int IDCARD_READ_APPEND_MESSAGE = IDCARD_OFF + 3;
	public static final int IDCARD_READ_MANAGE_MESSAGE = IDCARD_OFF + 4;
	public static final int IDCARD_RESET = IDCARD_OFF + 5;
	public static final int IDCARD_COLD_RESET = IDCARD_OFF + 6;
	public static final int IDCARD_CHECK_STATUS = IDCARD_OFF + 7;
	public static final int IDCARD_GET_CTL_VERSION = IDCARD_OFF + 8;
	public static final int IDCARD_READ_CTL_DATA = IDCARD_OFF + 9;
	public static final int IDCARD_SELECT_CARD = IDCARD_OFF + 10;
	public static final int IDCARD_STOPSEARCH = IDCARD_OFF + 11;
	public static final int IDCARD_DOFINAL = IDCARD_OFF + 12;
	public static final int IDCARD_CONVERT_IMAGE = IDCARD_OFF + 13;

	/**
	 * The base 1536 is 0x600, with codes 1537 to 1540.
	 */
	private static final int SCANNER_OFF = 1536;
	public static final int SCANNER_START = SCANNER_OFF + 1;
	public static final int SCANNER_STOP = SCANNER_OFF + 2;
	public static final int SCANNER_SET_PARAM = SCANNER_OFF + 3;
	/**
	 * This code is 1540 and has no case in getDescription, so it is reported as "0x604". Its value
	 * is also not checked against the switch labels for duplicates.
	 */
	public static final int SCANNER_SET_DEVICE = SCANNER_OFF + 4;

	/**
	 * The base 256 is 0x100, with codes 257 to 260. All four have cases in getDescription.
	 */
	private static final int PRINTER_OFF = 256;
	public static final int PRINTER_START_PRINT = PRINTER_OFF + 1;
	public static final int PRINTER_GET_STATUS = PRINTER_OFF + 2;
	public static final int PRINTER_CACHE_PRINT = PRINTER_OFF + 3;
	public static final int PRINTER_GET_FORMAT = PRINTER_OFF + 4;

	/**
	 * The base 512 is 0x200. This is the largest block: it has 30 steps, from 513 to 542 (0x21E),
	 * and all of them stay below the insert-card base of 768.
	 */
	private static final int RFREADER_OFF = 512;
	public static final int RFREADER_SEARCH_CARD = RFREADER_OFF + 1;
	public static final int RFREADER_STOP_SEARCH = RFREADER_OFF + 2;
	public static final int RFREADER_IS_CARD_IN = RFREADER_OFF + 3;
	public static final int RFREADER_HALT = RFREADER_OFF + 4;
	public static final int RFREADER_ACTIVATE_CARD = RFREADER_OFF + 5;
	public static final int RFREADER_CPU_EXCHANGE_APDU = RFREADER_OFF + 6;
	public static final int RFREADER_M1_AUTH = RFREADER_OFF + 7;
	public static final int RFREADER_M1_READ = RFREADER_OFF + 8;
	public static final int RFREADER_M1_WRITE = RFREADER_OFF + 9;
	public static final int RFREADER_M1_BACKUP = RFREADER_OFF + 10;
	public static final int RFREADER_M1_RESTORE = RFREADER_OFF + 11;
	public static final int RFREADER_M1_INC = RFREADER_OFF + 12;
	public static final int RFREADER_M1_DEC = RFREADER_OFF + 13;
	public static final int RFREADER_LED_CTL = RFREADER_OFF + 14;
	public static final int RFREADER_SET_PARAM = RFREADER_OFF + 15;
	/**
	 * These two values, 528 and 529, are separate codes from the earlier ACTIVATE_CARD (517) and
	 * CPU_EXCHANGE_APDU (518). Each has its own case in getDescription.
	 */
	public static final int RFREADER_ACTIVATE_CARD_SYNC = RFREADER_OFF + 16;
	public static final int RFREADER_CPU_EXCHANGE_APDU_SYNC = RFREADER_OFF + 17;
	public static final int RFREADER_CARD_TRANSPARENT = RFREADER_OFF + 18;
	public static final int RFREADER_DEACTIVATE_CARD = RFREADER_OFF + 19;

	public static final int RFREADER_SET_TIME = RFREADER_OFF + 20;// 532
	/**
	 * Codes 533 to 542 extend the same block past the SET_TIME step of 20, continuing the
	 * numbering without a gap.
	 */
	public static final int RFREADER_OPEN_DEVICE = RFREADER_OFF + 21;
	public static final int RFREADER_CLOSE_DEVICE = RFREADER_OFF + 22;
	public static final int RFREADER_M1_REQUEST = RFREADER_OFF + 23;
	public static final int RFREADER_M1_ANTI_COLL = RFREADER_OFF + 24;
	public static final int RFREADER_M1_SELECT = RFREADER_OFF + 25;
	public static final int RFREADER_POWER_SAVE_SET = RFREADER_OFF + 26;
	public static final int RFREADER_POWER_SAVE_GET = RFREADER_OFF + 27; // 539
	public static final int RFREADER_POLL_CARD = RFREADER_OFF + 28;//540
    public static final int RFREADER_CMD_IOCTL = RFREADER_OFF + 29;//541
	public static final int RFREADER_CMD_IOCTL_ASYNC = RFREADER_OFF + 30;//542

    /**
     * The base 1280 is 0x500, with only two codes, 1281 and 1282.
     */
    private static final int PACKET_OFF = 1280;
	public static final int PACKET_MAKE_PACK = PACKET_OFF + 1;
	public static final int PACKET_UNPACK = PACKET_OFF + 2;

	/**
	 * The base 1024 is 0x400, with codes 1025 and 1026. This block lies directly after the
	 * insert-card block's range, which ends at 865.
	 */
	private static final int CASHBOX_OFF = 1024;
	public static final int CASHBOX_OPEN = CASHBOX_OFF + 1;
	public static final int CASHBOX_SET_KEY_STATUS = CASHBOX_OFF + 2;

	/**
	 * From here on the bases are public, so other classes can read them. A base itself has no
	 * case, though, so getDescription(3584) returns "0xe00". The codes in this block run from 3585
	 * to 3592.
	 */
	public static final int DLED_OFFSET = 3584;
	public static final int DLED_OPEN = DLED_OFFSET + 1;
	public static final int DLED_CLOSE = DLED_OFFSET + 2;
	public static final int DLED_DISPLAY = DLED_OFFSET + 3;
	public static final int DLED_DISPLAY_SEG = DLED_OFFSET + 4;
	public static final int DLED_CLEAR_LINE = DLED_OFFSET + 5;
	public static final int DLED_LIGHT_SET = DLED_OFFSET + 6;
	public static final int DLED_LIGHT_GET = DLED_OFFSET + 7;
	public static final int DLED_GET_ITEM = DLED_OFFSET + 8;

	/**
	 * The base 4096 is 0x1000, with twelve codes from 4097 to 4108. SIGNPANEL_STOP is the last
	 * step, +12, even though START and END are +3 and +4.
	 */
	public static final int SIGNPANEL_OFFSET = 4096;
	public static final int SIGNPANEL_OPEN = SIGNPANEL_OFFSET + 1;
	public static final int SIGNPANEL_CLOSE = SIGNPANEL_OFFSET + 2;
	public static final int SIGNPANEL_START = SIGNPANEL_OFFSET + 3;
	public static final int SIGNPANEL_END = SIGNPANEL_OFFSET + 4;
	public static final int SIGNPANEL_SET_PARAM = SIGNPANEL_OFFSET + 5;
	public static final int SIGNPANEL_GET_PARAM = SIGNPANEL_OFFSET + 6;
	public static final int SIGNPANEL_GET_SIGN_DATA = SIGNPANEL_OFFSET + 7;
	public static final int SIGNPANEL_JBIG_COMPRESSION = SIGNPANEL_OFFSET + 8;
	public static final int SIGNPANEL_JBIG_DECOMPRESSION = SIGNPANEL_OFFSET + 9;
	public static final int SIGNPANEL_TRANS_BITMAP_TO_PRINTER = SIGNPANEL_OFFSET
			+ 10;
	public static final int SIGNPANEL_BMP_RESIZE_FOR_STYLUS_PRINTER = SIGNPANEL_OFFSET
			+ 11;
	public static final int SIGNPANEL_STOP = SIGNPANEL_OFFSET + 12;

	/**
	 * The base 4608 is 0x1200, with codes 4609 to 4617.
	 */
	public static final int FISCAL_OFFSET = 4608;
	public static final int FISCAL_OPEN = FISCAL_OFFSET + 1;
	public static final int FISCAL_CLOSE = FISCAL_OFFSET + 2;
	public static final int FISCAL_READ = FISCAL_OFFSET + 3;
	public static final int FISCAL_WRITE = FISCAL_OFFSET + 4;
	public static final int FISCAL_READ_AND_WRITE = FISCAL_OFFSET + 5;
	public static final int FISCAL_SET_TIMEOUT = FISCAL_OFFSET + 6;
	public static final int FISCAL_SET_TRYTIMES = FISCAL_OFFSET + 7;
	public static final int FISCAL_POWER = FISCAL_OFFSET + 8;
	public static final int FISCAL_GET_POWER_STATE = FISCAL_OFFSET + 9;

	/**
	 * The base 3840 is 0xF00, with codes 3841 to 3848. It sits numerically between the DLED block
	 * (0xE00) and the sign-panel block (0x1000).
	 */
	public static final int NFCRFREADER_OFFSET = 3840;

	public static final int NFCRFREADER_OPEN_DEVICE = NFCRFREADER_OFFSET + 1;
	public static final int NFCRFREADER_CLOSE_DEVICE = NFCRFREADER_OFFSET + 2;
	public static final int NFCRFREADER_SET_PARAM = NFCRFREADER_OFFSET + 3;
	public static final int NFCRFREADER_POLL_CARD = NFCRFREADER_OFFSET + 4;
	public static final int NFCRFREADER_STOP_POLL = NFCRFREADER_OFFSET + 5;
	public static final int NFCRFREADER_TRANSPARENT = NFCRFREADER_OFFSET + 6;
	public static final int NFCRFREADER_GET_UID = NFCRFREADER_OFFSET + 7;
	public static final int NFCRFREADER_LED_CONTROL = NFCRFREADER_OFFSET + 8;

	/**
	 * The base 4352 is 0x1100, with codes 4353 to 4363. The SYNC and ASYNC forms of each operation
	 * are separate adjacent codes, such as 4355 and 4356.
	 */
	public static final int FELICA_OFFSET = 4352;
	public static final int FELICA_OPEN = FELICA_OFFSET + 1;
	public static final int FELICA_CLOSE = FELICA_OFFSET + 2;
	public static final int FELICA_POLL_SYNC = FELICA_OFFSET + 3;
	public static final int FELICA_POLL_ASYNC = FELICA_OFFSET + 4;
	public static final int FELICA_ACTIVATE_SYNC = FELICA_OFFSET + 5;
	public static final int FELICA_ACTIVATE_ASYNC = FELICA_OFFSET + 6;
	public static final int FELICA_COMMAND_SYNC = FELICA_OFFSET + 7;
	public static final int FELICA_COMMAND_ASYNC = FELICA_OFFSET + 8;
	public static final int FELICA_SET_PARAM_CONFIG = FELICA_OFFSET + 9;
	public static final int FELICA_STOP_POLL = FELICA_OFFSET + 10;
	public static final int FELICA_DEACTIVATE = FELICA_OFFSET + 11;

	/**
	 * The base 4864 is 0x1300, with codes 4865 to 4871.
	 */
	public static final int VBT_SERIALPORT_OFFSET = 4864;
	public static final int VBT_SERIALPORT_OPEN = VBT_SERIALPORT_OFFSET + 1;
	public static final int VBT_SERIALPORT_CLOSE = VBT_SERIALPORT_OFFSET + 2;
	public static final int VBT_SERIALPORT_WRITE = VBT_SERIALPORT_OFFSET + 3;
	public static final int VBT_SERIALPORT_READ = VBT_SERIALPORT_OFFSET + 4;
	public static final int VBT_SERIALPORT_IS_BUFFER_EMPTY = VBT_SERIALPORT_OFFSET + 5;
	public static final int VBT_SERIALPORT_CLEAR_BUFFER = VBT_SERIALPORT_OFFSET + 6;
	public static final int VBT_SERIALPORT_GET_BASE_STATE = VBT_SERIALPORT_OFFSET + 7;

	/**
	 * This is a single code, 5120 (0x1400). It uses the block value itself, with no step added,
	 * and it has its own case, so it prints by name rather than as hex.
	 */
	public static final int DOCKER_INTERFACE = 5120;

	/**
	 * The base 5376 is 0x1500, with codes 5377 and 5378.
	 */
	public static final int FLASH_LIGHT_OFFSET = 5376;
	public static final int FLASH_LIGHT_CONTROL = FLASH_LIGHT_OFFSET + 1;
	public static final int FLASH_LIGHT_BRIGHT = FLASH_LIGHT_OFFSET + 2;

	/**
	 * The base 5632 is 0x1600. The HID codes are 5633 to 5636, and the CDC codes start at +11,
	 * giving 5643 to 5648. The values 5637 to 5642 have no name; for example, getDescription(5637)
	 * gives "0x1605".
	 */
	public static final int VIRTUAL_USB_0FFSET = 5632;
	public static final int VIRTUAL_USB_HID_OPEN = VIRTUAL_USB_0FFSET + 1;
	public static final int VIRTUAL_USB_HID_CLOSE = VIRTUAL_USB_0FFSET + 2;
	public static final int VIRTUAL_USB_HID_WRITE = VIRTUAL_USB_0FFSET + 3;
	public static final int VIRTUAL_USB_HID_SET_MODE = VIRTUAL_USB_0FFSET + 4;// 5636
	/**
	 * The CDC group is numbered from +11 rather than +5, which leaves a gap of six unnamed values
	 * after the HID group.
	 */
	public static final int VIRTUAL_USB_CDC_OPEN = VIRTUAL_USB_0FFSET + 11;
	public static final int VIRTUAL_USB_CDC_CLOSE = VIRTUAL_USB_0FFSET + 12;
	public static final int VIRTUAL_USB_CDC_WRITE = VIRTUAL_USB_0FFSET + 13;
	public static final int VIRTUAL_USB_CDC_READ = VIRTUAL_USB_0FFSET + 14;
	public static final int VIRTUAL_USB_CDC_CLEAR_RX = VIRTUAL_USB_0FFSET + 15;
	public static final int VIRTUAL_USB_CDC_IF_RX_EMPTY = VIRTUAL_USB_0FFSET + 16;

    /**
     * The base 0xFF0000 equals 16711680, far above the highest device code of 5648. The three
     * codes below are written as the literals 0xFF0001 to 0xFF0003, which equal this base plus 1
     * to 3.
     */
    private static final int OTHER_OFF = 0xFF0000;
    public final static int USE_DEFAULT_IME = 0xFF0001;
    public final static int EMVL2_DO_INTERFACE = 0xFF0002;
    public final static int EMVL2_PROCESS_DO_INTERFACE = 0xFF0003;

	/**
	 * Returns the constant's name for any code that has a case below. Otherwise it returns "0x"
	 * followed by Integer.toHexString of the code: lowercase, with no leading zeros. It never
	 * returns null, because every path assigns a string.
	 */
	public static String getDescription(final int requestCode) {
		// This final local has no initializer, so Java's definite-assignment rules require each
		// path to assign it exactly once. A case that forgets to assign, or a missing break that
		// falls into the next assignment, is a compile error rather than a wrong label.
		final String description;
		// Every case label is a compile-time constant, so two labels with the same value will not
		// compile. That check covers only constants that appear here: a new constant with no case
		// can silently share a value. Because the labels are distinct, the order of the cases has
		// no effect on the result.
		switch (requestCode) {
		// Each string is a literal copy of the constant's identifier, with nothing linking the
		// two. Renaming a constant leaves the old text here unless this string is edited as well.
		case MAG_SEARCH_CARD:
			description = "MAG_SEARCH_CARD";
			break;
		case MAG_STOP_SEARCH:
			description = "MAG_STOP_SEARCH";
			break;
		case PRINTER_START_PRINT:
			description = "PRINTER_START_PRINT";
			break;
		case PRINTER_GET_STATUS:
			description = "PRINTER_GET_STATUS";
			break;
		// The serial-port cases appear in a different order from their step values, which makes no
		// difference since each matches only its own value, 4865 to 4871.
		case VBT_SERIALPORT_READ:
			description = "VBT_SERIALPORT_READ";
			break;
		case VBT_SERIALPORT_CLEAR_BUFFER:
			description = "VBT_SERIALPORT_CLEAR_BUFFER";
			break;
		case VBT_SERIALPORT_CLOSE:
			description = "VBT_SERIALPORT_CLOSE";
			break;
		case VBT_SERIALPORT_IS_BUFFER_EMPTY:
			description = "VBT_SERIALPORT_IS_BUFFER_EMPTY";
			break;
		case VBT_SERIALPORT_OPEN:
			description = "VBT_SERIALPORT_OPEN";
			break;
		case VBT_SERIALPORT_WRITE:
			description = "VBT_SERIALPORT_WRITE";
			break;
		case VBT_SERIALPORT_GET_BASE_STATE:
			description = "VBT_SERIALPORT_GET_BASE_STATE";
			break;
		// All eleven FeliCa codes, 4353 to 4363, have a case, each returning its own name.
		case FELICA_ACTIVATE_ASYNC:
			description = "FELICA_ACTIVATE_ASYNC";
			break;
		case FELICA_ACTIVATE_SYNC:
			description = "FELICA_ACTIVATE_SYNC";
			break;
		case FELICA_CLOSE:
			description = "FELICA_CLOSE";
			break;
		case FELICA_COMMAND_ASYNC:
			description = "FELICA_COMMAND_ASYNC";
			break;
		case FELICA_COMMAND_SYNC:
			description = "FELICA_COMMAND_SYNC";
			break;
		case FELICA_OPEN:
			description = "FELICA_OPEN";
			break;
		case FELICA_POLL_ASYNC:
			description = "FELICA_POLL_ASYNC";
			break;
		case FELICA_POLL_SYNC:
			description = "FELICA_POLL_SYNC";
			break;
		case FELICA_SET_PARAM_CONFIG:
			description = "FELICA_SET_PARAM_CONFIG";
			break;
		case FELICA_STOP_POLL:
			description = "FELICA_STOP_POLL";
			break;
		case FELICA_DEACTIVATE:
			description = "FELICA_DEACTIVATE";
			break;
		// All eight NFC reader codes, 3841 to 3848, are covered here, although they are listed out
		// of step order.
		case NFCRFREADER_CLOSE_DEVICE:
			description = "NFCRFREADER_CLOSE_DEVICE";
			break;
		case NFCRFREADER_GET_UID:
			description = "NFCRFREADER_GET_UID";
			break;
		case NFCRFREADER_OPEN_DEVICE:
			description = "NFCRFREADER_OPEN_DEVICE";
			break;
		case NFCRFREADER_POLL_CARD:
			description = "NFCRFREADER_POLL_CARD";
			break;
		case NFCRFREADER_STOP_POLL:
			description = "NFCRFREADER_STOP_POLL";
			break;
		case NFCRFREADER_SET_PARAM:
			description = "NFCRFREADER_SET_PARAM";
			break;
		case NFCRFREADER_TRANSPARENT:
			description = "NFCRFREADER_TRANSPARENT";
			break;
		case NFCRFREADER_LED_CONTROL:
			description = "NFCRFREADER_LED_CONTROL";
			break;
        // These two printer cases, 259 and 260, sit apart from the other printer cases, 257 and
        // 258. That placement does not change the lookup.
        case PRINTER_CACHE_PRINT:
            description = "PRINTER_CACHE_PRINT";
            break;
        case PRINTER_GET_FORMAT:
            description = "PRINTER_GET_FORMAT";
            break;
		// Only the ten named virtual USB codes have cases. Values in the gap between the two
		// groups fall through to the hex default.
		case VIRTUAL_USB_HID_OPEN:
			description = "VIRTUAL_USB_HID_OPEN";
			break;
		case VIRTUAL_USB_HID_CLOSE:
			description = "VIRTUAL_USB_HID_CLOSE";
			break;
		case VIRTUAL_USB_HID_WRITE:
			description = "VIRTUAL_USB_HID_WRITE";
			break;
		case VIRTUAL_USB_HID_SET_MODE:
			description = "VIRTUAL_USB_HID_SET_MODE";
			break;
		case VIRTUAL_USB_CDC_OPEN:
			description = "VIRTUAL_USB_CDC_OPEN";
			break;
		case VIRTUAL_USB_CDC_CLOSE:
			description = "VIRTUAL_USB_CDC_CLOSE";
			break;
		case VIRTUAL_USB_CDC_WRITE:
			description = "VIRTUAL_USB_CDC_WRITE";
			break;
		case VIRTUAL_USB_CDC_READ:
			description = "VIRTUAL_USB_CDC_READ";
			break;
		case VIRTUAL_USB_CDC_CLEAR_RX:
			description = "VIRTUAL_USB_CDC_CLEAR_RX";
			break;
		case VIRTUAL_USB_CDC_IF_RX_EMPTY:
			description = "VIRTUAL_USB_CDC_IF_RX_EMPTY";
			break;
		// The reader cases for the 512 block are spread over several places in the switch.
		// Together they cover all 30 steps, from 513 to 542.
		case RFREADER_HALT:
			description = "RFREADER_HALT";
			break;
		case RFREADER_SEARCH_CARD:
			description = "RFREADER_SEARCH_CARD";
			break;
        case RFREADER_POLL_CARD:
            description = "RFREADER_POLL_CARD";
            break;
        case RFREADER_CMD_IOCTL:
            description = "RFREADER_CMD_IOCTL";
            break;
        case RFREADER_CMD_IOCTL_ASYNC:
            description = "RFREADER_CMD_IOCTL_ASYNC";
            break;
        case RFREADER_STOP_SEARCH:
			description = "RFREADER_STOP_SEARCH";
			break;
		case DLED_OPEN:
			description = "DLED_OPEN";
			break;
		case DLED_CLOSE:
			description = "DLED_CLOSE";
			break;
		case DLED_DISPLAY:
			description = "DLED_DISPLAY";
			break;
		case DLED_DISPLAY_SEG:
			description = "DLED_DISPLAY_SEG";
			break;
		case DLED_CLEAR_LINE:
			description = "DLED_CLEAR_LINE";
			break;
		case DLED_LIGHT_SET:
			description = "DLED_LIGHT_SET";
			break;
		case DLED_LIGHT_GET:
			description = "DLED_LIGHT_GET";
			break;
		case DLED_GET_ITEM:
			description = "DLED_GET_ITEM";
			break;
		case SIGNPANEL_OPEN:
			description = "SIGNPANEL_OPEN";
			break;
		// This case sits among the sign-panel cases, but it matches only 5120. Its position has no
		// effect.
		case DOCKER_INTERFACE:
			description = "DOCKER_INTERFACE";
			break;
		case SIGNPANEL_CLOSE:
			description = "SIGNPANEL_CLOSE";
			break;
		case SIGNPANEL_START:
			description = "SIGNPANEL_START";
			break;
		case SIGNPANEL_END:
			description = "SIGNPANEL_END";
			break;
		case SIGNPANEL_SET_PARAM:
			description = "SIGNPANEL_SET_PARAM";
			break;
		case SIGNPANEL_GET_PARAM:
			description = "SIGNPANEL_GET_PARAM";
			break;
		case SIGNPANEL_GET_SIGN_DATA:
			description = "SIGNPANEL_GET_SIGN_DATA";
			break;
		case SIGNPANEL_JBIG_COMPRESSION:
			description = "SIGNPANEL_JBIG_COMPRESSION";
			break;
		case SIGNPANEL_JBIG_DECOMPRESSION:
			description = "SIGNPANEL_JBIG_DECOMPRESSION";
			break;
		case SIGNPANEL_TRANS_BITMAP_TO_PRINTER:
			description = "SIGNPANEL_TRANS_BITMAP_TO_PRINTER";
			break;
		case SIGNPANEL_BMP_RESIZE_FOR_STYLUS_PRINTER:
			description = "SIGNPANEL_BMP_RESIZE_FOR_STYLUS_PRINTER";
			break;
		case SIGNPANEL_STOP:
			description = "SIGNPANEL_STOP";
			break;
		// Only three of the four scanner codes, 1537 to 1539, have cases here. Code 1540 is
		// handled by the default branch.
		case SCANNER_START:
			description = "SCANNER_START";
			break;
		case SCANNER_STOP:
			description = "SCANNER_STOP";
			break;
		case SCANNER_SET_PARAM:
			description = "SCANNER_SET_PARAM";
			break;
		case FISCAL_OPEN:
			description = "FISCAL_OPEN";
			break;
		case FISCAL_CLOSE:
			description = "FISCAL_CLOSE";
			break;
		case FISCAL_READ:
			description = "FISCAL_READ";
			break;
		case FISCAL_WRITE:
			description = "FISCAL_WRITE";
			break;
		case FISCAL_READ_AND_WRITE:
			description = "FISCAL_READ_AND_WRITE";
			break;
		case FISCAL_SET_TIMEOUT:
			description = "FISCAL_SET_TIMEOUT";
			break;
		case FISCAL_SET_TRYTIMES:
			description = "FISCAL_SET_TRYTIMES";
			break;
		case FISCAL_POWER:
			description = "FISCAL_POWER";
			break;
		case FISCAL_GET_POWER_STATE:
			description = "FISCAL_GET_POWER_STATE";
			break;
		// These cases cover codes 1025 and 1026, the only two codes in the 0x400 block.
		case CASHBOX_OPEN:
			description = "CASHBOX_OPEN";
			break;
		case CASHBOX_SET_KEY_STATUS:
			description = "CASHBOX_SET_KEY_STATUS";
			break;
		case RFREADER_M1_ANTI_COLL:
			description = "RFREADER_M1_ANTI_COLL";
			break;
		case RFREADER_M1_DEC:
			description = "RFREADER_M1_DEC";
			break;
		case RFREADER_M1_INC:
			description = "RFREADER_M1_INC";
			break;
		case RFREADER_M1_REQUEST:
			description = "RFREADER_M1_REQUEST";
			break;
		case RFREADER_M1_SELECT:
			description = "RFREADER_M1_SELECT";
			break;
		case RFREADER_CPU_EXCHANGE_APDU:
			description = "RFREADER_CPU_EXCHANGE_APDU";
			break;
		case RFREADER_DEACTIVATE_CARD:
			description = "RFREADER_DEACTIVATE_CARD";
			break;
		case RFREADER_ACTIVATE_CARD:
			description = "RFREADER_ACTIVATE_CARD";
			break;
		case RFREADER_CPU_EXCHANGE_APDU_SYNC:
			description = "RFREADER_CPU_EXCHANGE_APDU_SYNC";
			break;
		case RFREADER_ACTIVATE_CARD_SYNC:
			description = "RFREADER_ACTIVATE_CARD_SYNC";
			break;
		case RFREADER_OPEN_DEVICE:
			description = "RFREADER_OPEN_DEVICE";
			break;
		case RFREADER_CLOSE_DEVICE:
			description = "RFREADER_CLOSE_DEVICE";
			break;
		case RFREADER_M1_AUTH:
			description = "RFREADER_M1_AUTH";
			break;
		case RFREADER_M1_BACKUP:
			description = "RFREADER_M1_BACKUP";
			break;
		case RFREADER_M1_READ:
			description = "RFREADER_M1_READ";
			break;
		case RFREADER_M1_RESTORE:
			description = "RFREADER_M1_RESTORE";
			break;
		case RFREADER_SET_TIME:
			description = "RFREADER_SET_TIME";
			break;
		case RFREADER_M1_WRITE:
			description = "RFREADER_M1_WRITE";
			break;
		case RFREADER_LED_CTL:
			description = "RFREADER_LED_CTL";
			break;
		case RFREADER_SET_PARAM:
			description = "RFREADER_SET_PARAM";
			break;
		case RFREADER_IS_CARD_IN:
			description = "RFREADER_IS_CARD_IN";
			break;
		case RFREADER_CARD_TRANSPARENT:
			description = "RFREADER_CARD_TRANSPARENT";
			break;
		case FLASH_LIGHT_CONTROL:
			description = "FLASH_LIGHT_CONTROL";
			break;
		case FLASH_LIGHT_BRIGHT:
			description = "FLASH_LIGHT_BRIGHT";
			break;
		// This case for 769 sits away from the rest of the insert-card cases, which continue after
		// the power-save cases.
		case INSERTCARD_SEARCH_CARD:
			description = "INSERTCARD_SEARCH_CARD";
			break;
		case RFREADER_POWER_SAVE_SET:
			description = "RFREADER_POWER_SAVE_SET";
			break;
		case RFREADER_POWER_SAVE_GET:
			description = "RFREADER_POWER_SAVE_GET";
			break;

		case INSERTCARD_STOP_SEARCH:
			description = "INSERTCARD_STOP_SEARCH";
			break;
		case INSERTCARD_HALT:
			description = "INSERTCARD_HALT";
			break;
		case INSERTCARD_IS_CARD_IN:
			description = "INSERTCARD_IS_CARD_IN";
			break;
		case INSERTCARD_CPU_POWERUP:
			description = "INSERTCARD_CPU_POWERUP";
			break;
		case INSERTCARD_CPU_POWERDOWN:
			description = "INSERTCARD_CPU_POWERDOWN";
			break;
		case INSERTCARD_CPU_EXCHANGE_APDU:
			description = "INSERTCARD_CPU_EXCHANGE_APDU";
			break;
		case INSERTCARD_CPU_POWERUP_SYNC:
			description = "INSERTCARD_CPU_POWERUP_SYNC";
			break;
		case INSERTCARD_CPU_EXCHANGE_APDU_SYNC:
			description = "INSERTCARD_CPU_EXCHANGE_APDU_SYNC";
			break;
		case INSERTCARD_CPU_INCOMING_APDU:
			description = "INSERTCARD_CPU_INCOMING_APDU";
			break;
		case INSERTCARD_CPU_OUTGOING_APDU:
			description = "INSERTCARD_CPU_OUTGOING_APDU";
			break;
		case INSERTCARD_CPU_EXCHANGE_SAMCMD_SYNC:
			description = "INSERTCARD_CPU_EXCHANGE_SAMCMD_SYNC";
			break;
		case INSERTCARD_CPU_EXCHANGE_APDU_EXTEND:
			description = "INSERTCARD_CPU_EXCHANGE_APDU_EXTEND";
			break;
		case INSERTCARD_CPU_EXCHANGE_APDU_EXTEND_SYNC:
			description = "INSERTCARD_CPU_EXCHANGE_APDU_EXTEND_SYNC";
			break;
		// From here, cases follow the sub-block order 784, 800, 816, 832 and 848, which makes it
		// easy to check each step against its declaration.
		case INSERTCARD_SIM4442_POWERUP:
			description = "INSERTCARD_SIM4442_POWERUP";
			break;
		case INSERTCARD_SIM4442_POWERDOWN:
			description = "INSERTCARD_SIM4442_POWERDOWN";
			break;
		case INSERTCARD_SIM4442_VERIFY:
			description = "INSERTCARD_SIM4442_VERIFY";
			break;
		case INSERTCARD_SIM4442_CHANGEKEY:
			description = "INSERTCARD_SIM4442_CHANGEKEY";
			break;
		case INSERTCARD_SIM4442_READERRORCOUNT:
			description = "INSERTCARD_SIM4442_READERRORCOUNT";
			break;
		case INSERTCARD_SIM4442_LOCKCARD:
			description = "INSERTCARD_SIM4442_LOCKCARD";
			break;
		case INSERTCARD_SIM4442_READ:
			description = "INSERTCARD_SIM4442_READ";
			break;
		case INSERTCARD_SIM4442_WRITE:
			description = "INSERTCARD_SIM4442_WRITE";
			break;
		case INSERTCARD_SIM4442_READSTATUS:
			description = "INSERTCARD_SIM4442_READSTATUS";
			break;
		case INSERTCARD_SIM4442_CHECKDATA:
			description = "INSERTCARD_SIM4442_CHECKDATA";
			break;
		case INSERTCARD_SIM4428_POWERUP:
			description = "INSERTCARD_SIM4428_POWERUP";
			break;
		case INSERTCARD_SIM4428_POWERDOWN:
			description = "INSERTCARD_SIM4428_POWERDOWN";
			break;
		case INSERTCARD_SIM4428_VERIFY:
			description = "INSERTCARD_SIM4428_VERIFY";
			break;
		case INSERTCARD_SIM4428_CHANGEKEY:
			description = "INSERTCARD_SIM4428_CHANGEKEY";
			break;
		case INSERTCARD_SIM4428_READERRORCOUNT:
			description = "INSERTCARD_SIM4428_READERRORCOUNT";
			break;
		case INSERTCARD_SIM4428_LOCKCARD:
			description = "INSERTCARD_SIM4428_LOCKCARD";
			break;
		case INSERTCARD_SIM4428_READ:
			description = "INSERTCARD_SIM4428_READ";
			break;
		case INSERTCARD_SIM4428_WRITE:
			description = "INSERTCARD_SIM4428_WRITE";
			break;
		case INSERTCARD_SIM4428_READSTATUS:
			description = "INSERTCARD_SIM4428_READSTATUS";
			break;
		case INSERTCARD_SIM4428_CHECKDATA:
			description = "INSERTCARD_SIM4428_CHECKDATA";
			break;
		case INSERTCARD_AT1604_POWERUP:
			description = "INSERTCARD_AT1604_POWERUP";
			break;
		case INSERTCARD_AT1604_POWERDOWN:
			description = "INSERTCARD_AT1604_POWERDOWN";
			break;
		case INSERTCARD_AT1604_VERIFY:
			description = "INSERTCARD_AT1604_VERIFY";
			break;
		case INSERTCARD_AT1604_CHANGEKEY:
			description = "INSERTCARD_AT1604_CHANGEKEY";
			break;
		case INSERTCARD_AT1604_READERRORCOUNT:
			description = "INSERTCARD_AT1604_READERRORCOUNT";
			break;
		case INSERTCARD_AT1604_READ:
			description = "INSERTCARD_AT1604_READ";
			break;
		case INSERTCARD_AT1604_WRITE:
			description = "INSERTCARD_AT1604_WRITE";
			break;
		case INSERTCARD_AT1604_SETCARDTYPE:
			description = "INSERTCARD_AT1604_SETCARDTYPE";
			break;
		case INSERTCARD_AT1604_BLOW:
			description = "INSERTCARD_AT1604_BLOW";
			break;
		// This sub-block has only five cases, matching its five named steps. The unnamed value 835
		// goes to the default branch.
		case INSERTCARD_AT24CXX_POWERUP:
			description = "INSERTCARD_AT24CXX_POWERUP";
			break;
		case INSERTCARD_AT24CXX_POWERDOWN:
			description = "INSERTCARD_AT24CXX_POWERDOWN";
			break;
		case INSERTCARD_AT24CXX_READ:
			description = "INSERTCARD_AT24CXX_READ";
			break;
		case INSERTCARD_AT24CXX_WRITE:
			description = "INSERTCARD_AT24CXX_WRITE";
			break;
		case INSERTCARD_AT24CXX_SETCARDTYPE:
			description = "INSERTCARD_AT24CXX_SETCARDTYPE";
			break;
		case INSERTCARD_AT1608_POWERUP:
			description = "INSERTCARD_AT1608_POWERUP";
			break;
		case INSERTCARD_AT1608_POWERDOWN:
			description = "INSERTCARD_AT1608_POWERDOWN";
			break;
		case INSERTCARD_AT1608_VERIFY:
			description = "INSERTCARD_AT1608_VERIFY";
			break;
		case INSERTCARD_AT1608_CHANGEKEY:
			description = "INSERTCARD_AT1608_CHANGEKEY";
			break;
		case INSERTCARD_AT1608_READERRORCOUNT:
			description = "INSERTCARD_AT1608_READERRORCOUNT";
			break;
		case INSERTCARD_AT1608_READ:
			description = "INSERTCARD_AT1608_READ";
			break;
		case INSERTCARD_AT1608_WRITE:
			description = "INSERTCARD_AT1608_WRITE";
			break;
		case INSERTCARD_AT1608_READACCESSSTATUS:
			description = "INSERTCARD_AT1608_READACCESSSTATUS";
			break;
		case INSERTCARD_AT1608_CHANGEACCESSSTATUS:
			description = "INSERTCARD_AT1608_CHANGEACCESSSTATUS";
			break;
		case INSERTCARD_AT1608_SETUSERZONE:
			description = "INSERTCARD_AT1608_SETUSERZONE";
			break;
		case INSERTCARD_AT1608_READFUSE:
			description = "INSERTCARD_AT1608_READFUSE";
			break;
		case INSERTCARD_AT1608_WRITEFUSE:
			description = "INSERTCARD_AT1608_WRITEFUSE";
			break;
		case INSERTCARD_AT1608_AUTHENTICATIONSTEP1:
			description = "INSERTCARD_AT1608_AUTHENTICATIONSTEP1";
			break;
		case INSERTCARD_AT1608_AUTHENTICATIONSTEP2:
			description = "INSERTCARD_AT1608_AUTHENTICATIONSTEP2";
			break;
		case INSERTCARD_AT1608_READAUTHINFO:
			description = "INSERTCARD_AT1608_READAUTHINFO";
			break;
		case INSERTCARD_AT1608_WRITEAUTHINFO:
			description = "INSERTCARD_AT1608_WRITEAUTHINFO";
			break;
		case INSERTCARD_AT1608_IOTEST:
			description = "INSERTCARD_AT1608_IOTEST";
			break;
		// The ID card cases cover all thirteen codes, 1793 to 1805, in step order.
		case IDCARD_SEARCHCARD:
			description = "IDCARD_SEARCHCARD";
			break;
		case IDCARD_READ_FIX_MESSAGE:
			description = "IDCARD_READ_FIX_MESSAGE";
			break;
		case IDCARD_READ_APPEND_MESSAGE:
			description = "IDCARD_READ_APPEND_MESSAGE";
			break;
		case IDCARD_READ_MANAGE_MESSAGE:
			description = "IDCARD_READ_MANAGE_MESSAGE";
			break;
		case IDCARD_RESET:
			description = "IDCARD_RESET";
			break;
		case IDCARD_COLD_RESET:
			description = "IDCARD_COLD_RESET";
			break;
		case IDCARD_CHECK_STATUS:
			description = "IDCARD_CHECK_STATUS";
			break;
		case IDCARD_GET_CTL_VERSION:
			description = "IDCARD_GET_CTL_VERSION";
			break;
		case IDCARD_READ_CTL_DATA:
			description = "IDCARD_READ_CTL_DATA";
			break;
		case IDCARD_SELECT_CARD:
			description = "IDCARD_SELECT_CARD";
			break;
		case IDCARD_STOPSEARCH:
			description = "IDCARD_STOPSEARCH";
			break;
		case IDCARD_DOFINAL:
			description = "IDCARD_DOFINAL";
			break;
		case IDCARD_CONVERT_IMAGE:
			description = "IDCARD_CONVERT_IMAGE";
			break;
		// These cases cover 1281 and 1282, the two codes in the 0x500 block.
		case PACKET_MAKE_PACK:
			description = "PACKET_MAKE_PACK";
			break;
		case PACKET_UNPACK:
			description = "PACKET_UNPACK";
			break;
		// The three high codes, 0xFF0001 to 0xFF0003, are matched here like any other named code.
		// They never reach the hex default.
		case USE_DEFAULT_IME:
			description = "USE_DEFAULT_IME";
			break;
		case EMVL2_DO_INTERFACE:
			description = "EMVL2_DO_INTERFACE";
			break;
		case EMVL2_PROCESS_DO_INTERFACE:
			description = "EMVL2_PROCESS_DO_INTERFACE";
			break;
		// Any value without a case, including block bases and gaps, lands here. For example, 768
		// gives "0x300", 835 gives "0x343" and 5637 gives "0x1605". A negative code is shown as
		// its unsigned 32-bit form, so -1 gives "0xffffffff".
		default:
			description = "0x" + Integer.toHexString(requestCode);
			break;
		}
		// The result is always a non-empty string: either a constant name or text beginning with
		// "0x". Callers can use it without a null check.
		return description;
	}
}
