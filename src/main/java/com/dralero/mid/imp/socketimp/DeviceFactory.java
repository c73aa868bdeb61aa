/*
 * Creates the device-interface objects the middleware uses. Each getter reads the version number
 * from VersionHelper and loads the concrete class for that version by its full name through
 * reflection. Version 1 maps to classes in this package. For version 2, several getters throw a
 * not-implemented Exception or return null, and the rest load a class from the v8 subpackage whose
 * constructor takes the Context stored by setCtx. For that reason setCtx has to run before those
 * getters. Otherwise they receive null. Failures surface in two ways: most getters throw, while
 * the others print a stack trace and return null.
 */
package com.dralero.mid.imp.socketimp;

import android.content.Context;

import com.dralero.mid.inf.AutoCheckInf;
import com.dralero.mid.inf.CashierSysInf;
import com.dralero.mid.inf.EnMagCardDevInf;
import com.dralero.mid.inf.ExternalPINPadInf;
import com.dralero.mid.inf.FelicaDevInf;
import com.dralero.mid.inf.HsM1CardInf;
import com.dralero.mid.inf.HsmDevInf;
import com.dralero.mid.inf.ICCard2DevInf;
import com.dralero.mid.inf.ICCardDevInf;
import com.dralero.mid.inf.ICCardFinancialAppCmdInf;
import com.dralero.mid.inf.ICCardFinancialKernelCmdInf;
import com.dralero.mid.inf.ICCardLoadToKernelRequstCmdInf;
import com.dralero.mid.inf.IdCardReader;
import com.dralero.mid.inf.KeyEventInf;
import com.dralero.mid.inf.LcdManager;
import com.dralero.mid.inf.MEM1608CardDevInf;
import com.dralero.mid.inf.MEMAT24C02CardDevInf;
import com.dralero.mid.inf.MEMCard2DevInf;
import com.dralero.mid.inf.MEMCardDevInf;
import com.dralero.mid.inf.MagCardDevInf;
import com.dralero.mid.inf.MifareDevInf;
import com.dralero.mid.inf.ModemInf;
import com.dralero.mid.inf.OledDevInf;
import com.dralero.mid.inf.OneCardSolutionInf;
import com.dralero.mid.inf.PINPadDevInf;
import com.dralero.mid.inf.PINPadGlobalNorKeyUtilInf;
import com.dralero.mid.inf.PINPadNorKeyDevInf;
import com.dralero.mid.inf.PSAMDevinf;
import com.dralero.mid.inf.PrinterDevInf;
import com.dralero.mid.inf.RFIDDevInf;
import com.dralero.mid.inf.ScreenTouchListener;
import com.dralero.mid.inf.SerialPort7Inf;
import com.dralero.mid.inf.SerialPortInf;
import com.dralero.mid.inf.ShellMoniter;
import com.dralero.mid.inf.SystemDevInf;
import com.dralero.mid.inf.SystemUtilInf;
import com.dralero.mid.inf.TextToSpeechInf;
import com.dralero.mid.inf.UpdateM3Inf;
import com.dralero.mid.inf.UpdateUtil;
import com.dralero.mid.inf.UsbSerialPortInf;
import com.dralero.mid.inf.VFDCustomDisplayDevInf;
import com.dralero.mid.inf.XZF10PINPadInf;
import com.dralero.mid.util.VersionHelper;

import java.lang.reflect.Method;

/**
 * 接口实例化工厂类
 */
public class DeviceFactory {

    /**
     * Thrown, or only printed, when reflective creation fails. It carries no message and no cause.
     * Being private, callers outside this class see it only as a plain Exception, so they cannot
     * tell which step failed.
     */
    private static class UnsupportInterfaceException extends Exception {
    }

// <editor-fold desc="初始化相关">

    // <editor-fold desc="使用Android系统api需要的上下文">
    private static Context ctx;

    /**
     * 注入上下文
     *
     * @param ctx 上下文
     */
    public static void setCtx(Context ctx) {
        // Keeps the application context rather than the one passed in, so holding it in a static
        // field does not keep an Activity alive. A null argument throws NullPointerException here.
        // The stored value is what the v8 constructors below receive.
        DeviceFactory.ctx = ctx.getApplicationContext();
    }
    // </editor-fold>

    // <editor-fold desc="版本选择">
    //版本选择
    private static int choseVersion() {
        // Queried afresh on every getter call, so each getter picks its implementation by the
        // version current at that moment. Values other than 1 and 2 fall into each getter's
        // default branch.
        return VersionHelper.getInstance().getVersion();
    }
    // </editor-fold>
// </editor-fold>

// <editor-fold desc="实例化设备接口">
    /**
     * 实例化设备接口AutoCheck
     *
     * @return 返回AutoCheck实例
     * @throws Exception  上级接口调用异常
     */
    public static AutoCheckInf getAutoCheck() throws Exception {
        AutoCheckInf autoCheck = null;
        // Most getters share this shape: switch on the version, load the implementation class by
        // name, and instantiate it. Because the class is named only as a string, a missing
        // implementation shows up at run time as ClassNotFoundException rather than at compile
        // time.
        switch (choseVersion()) {
            case 1:
                try {
                    // Class.newInstance needs an accessible no-argument constructor and rethrows
                    // anything that constructor throws. A failed cast raises ClassCastException.
                    // All of these are Exceptions and land in the catch below.
                    autoCheck = (AutoCheckInf) Class.forName("com.dralero.mid.imp.socketimp.AutoCheckImp").newInstance();
                } catch (Exception e) {
                    // The original exception is discarded here, and the caller receives only
                    // UnsupportInterfaceException.
                    throw new UnsupportInterfaceException();
                }
                break;
            case 2:

                // Version 2 has no automatic-check implementation, so it fails with a message
                // instead of returning null.
                throw new Exception("未实现自动检测");
            default:
                // Unknown versions return null with no exception, so callers have to both catch
                // and check for null.
                break;
        }
        return autoCheck;
    }

    /**
     * 实例化设备接口CashierSys
     *
     * @return 返回CashierSys实例
     * @throws Exception 上级接口调用异常
     */
    public static CashierSysInf getCashierSystem() throws Exception {
        CashierSysInf cashierSys = null;
        // Same pattern as getAutoCheck: version 1 builds CashierSysImp, version 2 throws, and any
        // other version returns null.
        switch (choseVersion()) {
            case 1:
                try {
                    cashierSys = (CashierSysInf) Class.forName("com.dralero.mid.imp.socketimp.CashierSysImp").newInstance();
                } catch (Exception e) {
                    throw new UnsupportInterfaceException();
                }
                break;
            case 2:
                throw new Exception("未实现收银接口");
            default:
                break;
        }
        return cashierSys;
    }

    /**
     * 实例化设备接口 VFDCustomDisplayDev
     *
     * @return 返回VFDCustomDisplayDev实例
     * @throws Exception 上级接口调用异常
     */
    public static VFDCustomDisplayDevInf getCustomDisplayDev() throws Exception {
        VFDCustomDisplayDevInf customDisplay = null;
        switch (choseVersion()) {
            case 1:
                try {
                    // Class.forName also initializes the named class, running its static
                    // initializers before the display implementation is built. If
                    // SerialPort2Native is absent, ClassNotFoundException stops creation before
                    // VFDCustomDisplayImp is loaded. An error thrown from a static initializer
                    // arrives as ExceptionInInitializerError, which is not an Exception and passes
                    // through this catch.
                    Class.forName("com.dralero.dev_manager.SerialPort2Native");
                    customDisplay = (VFDCustomDisplayDevInf) Class.forName("com.dralero.mid.imp.socketimp.VFDCustomDisplayImp").newInstance();
                } catch (Exception e) {
                    throw new UnsupportInterfaceException();
                }
                break;
            case 2:
                throw new Exception("未实现客显接口");
            default:
                break;
        }
        return customDisplay;
    }

    /**
     * 实例化设备接口EnMagCardDev
     *
     * @return 返回EnMagCardDev实例
     * @throws Exception :上级接口调用异常
     */
    public static EnMagCardDevInf getEnMagCardDev() throws Exception {
        EnMagCardDevInf enMagCard = null;
        // Version 1 builds EnMagCardDevSocketImp, version 2 throws a not-implemented message, and
        // unknown versions return null.
        switch (choseVersion()) {
            case 1:
                try {
                    enMagCard = (EnMagCardDevInf) Class.forName("com.dralero.mid.imp.socketimp.EnMagCardDevSocketImp").newInstance();
                } catch (Exception e) {
                    throw new UnsupportInterfaceException();
                }
                break;
            case 2:
                throw new Exception("未实现EnMagCardDev设备");
            default:
                break;
        }
        return enMagCard;
    }

    /**
     * 实例化设备接口ExternalPINPad
     *
     * @return 返回ExternalPINPad实例
     * @throws Exception :上级接口调用异常
     */
    public static ExternalPINPadInf getExternalPINPadDev() throws Exception {
        ExternalPINPadInf externalPINPadDev = null;
        switch (choseVersion()) {
            case 1:
                try {
                    // Two classes are loaded and initialized first, in this order, so both are
                    // ready before ExternalPINPadDevSocketImp is constructed. If either is
                    // missing, creation stops with UnsupportInterfaceException.
                    Class.forName("com.dralero.dev_manager.SerialPort7Native");
                    Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp");
                    externalPINPadDev = (ExternalPINPadInf) Class.forName("com.dralero.mid.imp.socketimp.ExternalPINPadDevSocketImp").newInstance();
                } catch (Exception e) {
                    throw new UnsupportInterfaceException();
                }
                break;
            case 2:
                throw new Exception("未实现外置密码键盘");
            default:
                break;
        }
        return externalPINPadDev;
    }

    /**
     * 实例化设备接口FelicaDev
     *
     * @return 返回FelicaDev实例
     */
    public static FelicaDevInf getFelicaDev() {
        // Declared as the concrete FelicaDevSocketImp, which this file names directly, yet
        // returned as FelicaDevInf. That class therefore has to implement the interface for this
        // method to compile.
        FelicaDevSocketImp felicaDev = null;
        switch (choseVersion()) {
            case 1:
                try {
                    felicaDev = (FelicaDevSocketImp) Class.forName("com.dralero.mid.imp.socketimp.FelicaDevSocketImp").newInstance();
                } catch (Exception e) {
                    // Both the real failure and a new UnsupportInterfaceException are printed, and
                    // then null is returned. Nothing is thrown, so the caller learns of the
                    // failure only through the null result.
                    e.printStackTrace();
                    new UnsupportInterfaceException().printStackTrace();
                }
                break;
            case 2:
                // Version 2 returns null, the same value a failure gives, so a null result cannot
                // tell an unsupported version from a failed load.
                felicaDev = null;
                break;
            default:
                break;
        }
        return felicaDev;
    }

    /**
     * 实例化设备接口HsM1Card
     *
     * @return 返回HsM1Card实例
     */
    public static HsM1CardInf getHsM1Card() {
        HsM1CardInf hsMifareCard = null;
        switch (choseVersion()) {
            case 1:
                try {
                    hsMifareCard = (HsM1CardInf) Class.forName("com.dralero.mid.imp.socketimp.HsM1CardImp").newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Prints both traces and then returns null, like getFelicaDev.
                    new UnsupportInterfaceException().printStackTrace();
                }
                break;
            // Version 2 keeps the null from the declaration. As with failures and unknown
            // versions, the result is null.
            case 2:
                break;
            default:
                break;
        }
        return hsMifareCard;
    }

    /**
     * 实例化设备接口HsmDev
     *
     * @return 返回HsmDev实例
     */
    public static HsmDevInf getHsmDev() {
        HsmDevImp hsmDev = null;
        // Unlike the other getters, this one never consults the version. It always tries
        // HsmDevImp, and any failure is printed and gives null.
        try {
            hsmDev = (HsmDevImp) Class.forName("com.dralero.mid.imp.socketimp.HsmDevImp").newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            new UnsupportInterfaceException().printStackTrace();
        }
        return hsmDev;
    }

    /**
     * 实例化设备接口ICCard2Dev
     *
     * @return 返回ICCard2Dev实例
     * @throws Exception :上级接口调用异常
     */
    public static ICCard2DevInf getICCard2Dev() throws Exception {
        ICCard2DevInf iccDev2 = null;
        switch (choseVersion()) {
            case 1:
                try {
                    iccDev2 = (ICCard2DevInf) Class.forName("com.dralero.mid.imp.socketimp.ICCard2DevSocketImp").newInstance();
                } catch (Exception e) {
                    throw new UnsupportInterfaceException();
                }
                break;
            case 2:
                // Version 2 throws a message stating there is no vertical IC card device. Only
                // version 1 builds ICCard2DevSocketImp.
                throw new Exception("无立式IC卡设备");
            default:
                break;
        }
        return iccDev2;
    }

    /**
     * 实例化设备接口ICCardDev
     *
     * @return 返回ICCardDev实例
     * @throws Exception :上级接口调用异常
     */
    public static ICCardDevInf getICCardDev() throws Exception {
        // Here the whole switch sits inside the try. Failures in either version, including a
        // missing v8 class or a missing Context constructor (NoSuchMethodException), become
        // UnsupportInterfaceException. This getter also prints the original trace before replacing
        // it.
        try {
            ICCardDevInf icCard = null;
            switch (choseVersion()) {
                case 1:
                    icCard = (ICCardDevInf) Class.forName("com.dralero.mid.imp.socketimp.ICCardDevSocketImp").newInstance();
                    break;
                case 2:
                    // getConstructor(Context.class) needs a public constructor that takes exactly
                    // one Context. Constructor.newInstance wraps anything that constructor throws
                    // in InvocationTargetException. ctx is whatever setCtx last stored, or null if
                    // setCtx was never called.
                    icCard = (ICCardDevInf) Class.forName("com.dralero.mid.imp.socketimp.v8.ICCardDevSocketImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return icCard;
        } catch (Exception e) {
            e.printStackTrace();
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 金融应用接口
     *
     * @return ICCardFinancialAppCmdInf按照名称中 App 表示金融应用实例，反之则为金融内核
     * @throws Exception :上级接口调用异常
     */

    public static ICCardFinancialAppCmdInf getICCardFinancialAppDev() throws Exception {
        // Same two-version scheme as getICCardDev, except that the original exception is not
        // printed before it is replaced.
        try {
            ICCardFinancialAppCmdInf icCard = null;
            switch (choseVersion()) {
                case 1:
                    icCard = (ICCardFinancialAppCmdInf) Class.forName("com.dralero.mid.imp.socketimp.ICCardFinancialAppCmdImp").newInstance();
                    break;
                case 2:
                    icCard = (ICCardFinancialAppCmdInf) Class.forName("com.dralero.mid.imp.socketimp.v8.ICCardFinancialAppCmdImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return icCard;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }


    /**
     * Kernel-side counterpart of getICCardFinancialAppDev, built the same way from the
     * KernelCmdImp classes of both packages. Unknown versions return null.
     */
    public static ICCardFinancialKernelCmdInf getICCardFinancialKernelDev() throws Exception {
        try {
            ICCardFinancialKernelCmdInf icCard = null;
            switch (choseVersion()) {
                case 1:
                    icCard = (ICCardFinancialKernelCmdInf) Class.forName("com.dralero.mid.imp.socketimp.ICCardFinancialKernelCmdImp").newInstance();
                    break;
                case 2:
                    icCard = (ICCardFinancialKernelCmdInf) Class.forName("com.dralero.mid.imp.socketimp.v8.ICCardFinancialKernelCmdImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return icCard;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }


    /**
     * Builds the load-to-kernel request command object for version 1 or version 2. A failure in
     * either branch becomes UnsupportInterfaceException, and unknown versions return null.
     */
    public static ICCardLoadToKernelRequstCmdInf getICCardLoadToKernelRequstCmdInf() throws Exception {
        try {
            ICCardLoadToKernelRequstCmdInf icCard = null;
            switch (choseVersion()) {
                case 1:
                    icCard = (ICCardLoadToKernelRequstCmdInf) Class.forName("com.dralero.mid.imp.socketimp.ICCardLoadToKernelRequstCmdImp").newInstance();
                    break;
                case 2:
                    icCard = (ICCardLoadToKernelRequstCmdInf) Class.forName("com.dralero.mid.imp.socketimp.v8.ICCardLoadToKernelRequstCmdImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return icCard;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 身份证阅读器
     *
     * @return 实例
     */
    public static IdCardReader getIdCardDev() {
        IdCardReader idCard = null;
        switch (choseVersion()) {
            case 1:
                try {
                    idCard = (IdCardReader) Class.forName("com.dralero.mid.imp.socketimp.IdCardReaderImp").newInstance();
                } catch (Exception e) {
                    // Only the replacement exception is printed. The original error and its trace
                    // are lost, and null is returned.
                    new UnsupportInterfaceException().printStackTrace();
                }
                break;
            case 2:
                // Version 2 has no identity-card reader, and it returns null without trying any
                // class.
                idCard = null;
                break;
            default:
                break;
        }
        return idCard;
    }

    /**
     * 实例化按键事件接口
     *
     * @return 返回KeyEvent实例
     * @throws Exception :上级接口调用异常
     */
    public static KeyEventInf getKeyEventInf() throws Exception {
        // Keyed the same way as getICCardDev: version 1 uses the no-argument class, version 2 uses
        // the v8 class with ctx. Any reflective failure becomes UnsupportInterfaceException
        // without a printed trace.
        try {
            KeyEventInf keyEvent = null;
            switch (choseVersion()) {
                case 1:
                    keyEvent = (KeyEventInf) Class.forName("com.dralero.mid.imp.socketimp.KeyEventSocketImp").newInstance();
                    break;
                case 2:
                    keyEvent = (KeyEventInf) Class.forName("com.dralero.mid.imp.socketimp.v8.KeyEventSocketImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return keyEvent;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 获取LcdManager控制接口
     *
     * @param context 安卓上下文
     * @return 设备管理类
     */
    public static LcdManager getLcdManager(Context context) {
        LcdManager lcdDev = null;
        // Only version 1 is handled. Every other version, including 2, returns null.
        switch (choseVersion()) {
            case 1:
                try {
                    // ShellmoniterImp and LcdManagerImp are loaded and initialized first. A
                    // missing class is printed as a failure and the method returns null.
                    // LcdManagerImp is then obtained through its static getInstance with the
                    // caller's context, not the stored ctx.
                    Class.forName("com.dralero.mid.imp.socketimp.ShellmoniterImp");
                    Class.forName("com.dralero.mid.imp.socketimp.LcdManagerImp");
                    lcdDev = LcdManagerImp.getInstance(context);
                } catch (Exception e) {
                    new UnsupportInterfaceException().printStackTrace();
                }
                break;
            default:
                break;
        }
        return lcdDev;
    }


    /**
     * 实例化设备接口MEMCard2Dev
     *
     * @return 返回MEMCard2Dev实例
     * @throws Exception :上级接口调用异常
     */
    public static MEMCard2DevInf getMEM2CardDev() throws Exception {
        // Version 1 builds MEMCard2DevSocketImp with no arguments, and version 2 builds the v8
        // class with ctx. Any failure becomes UnsupportInterfaceException.
        try {
            MEMCard2DevInf mem2Dev = null;
            switch (choseVersion()) {
                case 1:
                    mem2Dev = (MEMCard2DevInf) Class.forName("com.dralero.mid.imp.socketimp.MEMCard2DevSocketImp").newInstance();
                    break;
                case 2:
                    mem2Dev = (MEMCard2DevInf) Class.forName("com.dralero.mid.imp.socketimp.v8.MEMCard2DevSocketImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return mem2Dev;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 实例化设备接口MEM1608CardDev
     *
     * @return 实例
     * @throws Exception 异常
     */
    public static MEM1608CardDevInf getMEM1608CardDev() throws Exception {
        try {
            MEM1608CardDevInf mem1608Dev = null;
            // Same version split as the other memory-card getters. Only the class names differ.
            switch (choseVersion()) {
                case 1:
                    mem1608Dev = (MEM1608CardDevInf) Class.forName("com.dralero.mid.imp.socketimp.MEM1608CardDevSocketImp").newInstance();
                    break;
                case 2:
                    mem1608Dev = (MEM1608CardDevInf) Class.forName("com.dralero.mid.imp.socketimp.v8.MEM1608CardDevSocketImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return mem1608Dev;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 实例化设备接口MEMAT24C02CardDev
     *
     * @return 返回MEMAT24C02CardDev实例
     * @throws Exception :上级接口调用异常
     */
    public static MEMAT24C02CardDevInf getMEMAT24C02CardDev() throws Exception {
        try {
            MEMAT24C02CardDevInf memAt24C02Dev = null;
            // Follows the same pattern. The v8 branch needs a public constructor that takes a
            // single Context.
            switch (choseVersion()) {
                case 1:
                    memAt24C02Dev = (MEMAT24C02CardDevInf) Class.forName("com.dralero.mid.imp.socketimp.MEMAT24C02CardDevSocketImp").newInstance();
                    break;
                case 2:
                    memAt24C02Dev = (MEMAT24C02CardDevInf) Class.forName("com.dralero.mid.imp.socketimp.v8.MEMAT24C02CardDevSocketImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return memAt24C02Dev;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 实例化设备接口MEMCardDev
     *
     * @return 返回MEMCardDev实例
     * @throws Exception :上级接口调用异常
     */
    public static MEMCardDevInf getMEMCardDev() throws Exception {
        try {
            MEMCardDevInf memCardDev = null;
            // Unknown versions return null here rather than throwing, even though reflective
            // failures do throw.
            switch (choseVersion()) {
                case 1:
                    memCardDev = (MEMCardDevInf) Class.forName("com.dralero.mid.imp.socketimp.MEMCardDevSocketImp").newInstance();
                    break;
                case 2:
                    memCardDev = (MEMCardDevInf) Class.forName("com.dralero.mid.imp.socketimp.v8.MEMCardDevSocketImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return memCardDev;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 实例化设备接口MagCardDev
     *
     * @return 返回MagCardDev实例
     * @throws Exception :上级接口调用异常
     */
    public static MagCardDevInf getMagCardDev() throws Exception {
        try {
            MagCardDevInf magCardDev = null;
            // The magnetic-card reader uses the same two-branch reflection. Both branches sit
            // inside the try, so either one failing is reported the same way.
            switch (choseVersion()) {
                case 1:
                    magCardDev = (MagCardDevInf) Class.forName("com.dralero.mid.imp.socketimp.MagCardDevSocketImp").newInstance();
                    break;
                case 2:
                    magCardDev = (MagCardDevInf) Class.forName("com.dralero.mid.imp.socketimp.v8.MagCardDevSocketImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return magCardDev;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 实例化设备接口MifareDev
     *
     * @return 返回MifareDev实例
     * @throws Exception :上级接口调用异常
     */
    public static MifareDevInf getMifrareDev() throws Exception {
        try {
            MifareDevInf mifareDev = null;
            switch (choseVersion()) {
                case 1:
                    Class.forName("com.dralero.mid.imp.socketimp.RFIDDevSocketImp");     //先加载RFIDDevSocketImp
                    // Only the version 1 branch preloads RFIDDevSocketImp. The v8
                    // MifareDevSocketImp is built directly with ctx.
                    mifareDev = (MifareDevInf) Class.forName("com.dralero.mid.imp.socketimp.MifareDevSocketImp").newInstance();
                    break;
                case 2:
                    mifareDev = (MifareDevInf) Class.forName("com.dralero.mid.imp.socketimp.v8.MifareDevSocketImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return mifareDev;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 实例化设备接口ModemDev
     *
     * @return 返回ModemDev实例
     */
    public static ModemInf getModemDev() {
        ModemInf modemDev = null;
        switch (choseVersion()) {
            case 1:
                try {
                    modemDev = (ModemInf) Class.forName("com.dralero.mid.imp.socketimp.ModemImp").newInstance();
                } catch (Exception e) {
                    // A failure is printed as a bare UnsupportInterfaceException, and the null
                    // result is returned.
                    new UnsupportInterfaceException().printStackTrace();
                }
                break;

            // Version 2 returns null without trying any class.
            case 2:
                modemDev = null;
                break;
            default:
                break;
        }
        return modemDev;
    }

    /**
     * 实例化设备接口OledDev
     *
     * @return 返回OledDev实例
     */
    public static OledDevInf getOledDev() {
        OledDevInf oledDev = null;
        switch (choseVersion()) {
            case 1:
                try {
                    // Same null-on-failure style as getModemDev. Version 2 and unknown versions
                    // also return null.
                    oledDev = (OledDevInf) Class.forName("com.dralero.mid.imp.socketimp.OledDevImp").newInstance();
                } catch (Exception e) {
                    new UnsupportInterfaceException().printStackTrace();
                }
                break;
            case 2:
                oledDev = null;
                break;
            default:
                break;
        }
        return oledDev;
    }

    /**
     * 实例化OneCardSolution接口
     *
     * @return 返回OneCardSolution 实例
     * @throws Exception :上级接口调用异常
     */
    public static OneCardSolutionInf getOneCardSolutionDev() throws Exception {
        OneCardSolutionInf oneCardSolution = null;
        switch (choseVersion()) {
            case 1:
                try {
                    // Same SerialPort2Native preload as getCustomDisplayDev, so both getters
                    // depend on that class being present and initialized.
                    Class.forName("com.dralero.dev_manager.SerialPort2Native");
                    oneCardSolution = (OneCardSolutionInf) Class.forName("com.dralero.mid.imp.socketimp.OneCardSolutionImp").newInstance();
                } catch (Exception e) {
                    throw new UnsupportInterfaceException();
                }
                break;
            case 2:
                throw new Exception("未实现一卡通接口");
            default:
                break;
        }
        return oneCardSolution;
    }

    /**
     * 实例化设备接口PINPadDev
     *
     * @return 返回PINPadDev实例
     * @throws Exception :上级接口调用异常
     */
    public static PINPadDevInf getPINPadDev() throws Exception {
        try {
            PINPadDevInf pinPadDev = null;
            switch (choseVersion()) {
                case 1:
                    //先加载SystemDevSocketImp
                    Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp");
                    // PinPadDevSocketImp is built only after SystemDevSocketImp has been
                    // initialized. The v8 branch has no such preload.
                    pinPadDev = (PINPadDevInf) Class.forName("com.dralero.mid.imp.socketimp.PinPadDevSocketImp").newInstance();
                    break;
                case 2:
                    pinPadDev = (PINPadDevInf) Class.forName("com.dralero.mid.imp.socketimp.v8.PinPadDevSocketImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return pinPadDev;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 获取PINPadGlobalNorKeyUtil实例
     *
     * @return 实例，失败时为null
     */
    public static PINPadGlobalNorKeyUtilInf getPINPadGlobalNkeyUtil() {
        PINPadGlobalNorKeyUtilInf util = null;
        switch (choseVersion()) {
            case 1:
                try {
                    util = (PINPadGlobalNorKeyUtilInf) Class.forName("com.dralero.mid.imp.socketimp.PINPadGlobalNorKeyUtil").newInstance();
                } catch (Exception e) {
                    // Only the original trace is printed, with no replacement exception. As the
                    // javadoc says, a failure gives null, and so do version 2 and unknown
                    // versions.
                    e.printStackTrace();
                }
                break;
            case 2:
                util = null;
                break;
            default:
                break;
        }
        return util;

    }

    /**
     * 实例化设备接口PINPadNorKeyDev
     *
     * @return 返回PINPadNorKeyDev实例
     * @throws Exception :上级接口调用异常
     */
    public static PINPadNorKeyDevInf getPINPadNorKeyDev() throws Exception {
        PINPadNorKeyDevInf util = null;
        switch (choseVersion()) {
            case 1:
                try {
                    // Version 1 builds PINPadNorKeyDevSocketImp, version 2 throws a
                    // not-implemented message, and other versions return null.
                    util = (PINPadNorKeyDevInf) Class.forName("com.dralero.mid.imp.socketimp.PINPadNorKeyDevSocketImp").newInstance();
                } catch (Exception e) {

                    throw new UnsupportInterfaceException();
                }
                break;
            case 2:
                throw new Exception("未实现PINPadNorKeyDev设备");
            default:
                break;
        }
        return util;
    }


    /**
     * 实例化设备接口PSAMDev
     *
     * @param PSAMDevID PSAM设备号
     * @return 返回PSAMDev实例
     * @throws Exception :上级接口调用异常
     */
    public static PSAMDevinf getPSAMCardDev(byte PSAMDevID) throws Exception {
        PSAMDevinf psamDev = null;
        try {
            switch (choseVersion()) {
                case 1:
                    // The constructor is found by the primitive byte parameter type. The boxed
                    // PSAMDevID is unboxed by reflection when passed. Version 2 instead needs a
                    // constructor taking (Context, byte) in that order.
                    psamDev = (PSAMDevinf) Class.forName("com.dralero.mid.imp.socketimp.PSAMDevSocketImp").getConstructor(byte.class).newInstance(PSAMDevID);
                    break;
                case 2:
                    psamDev = (PSAMDevinf) Class.forName("com.dralero.mid.imp.socketimp.v8.PSAMDevSocketImp").getConstructor(Context.class, byte.class).newInstance(ctx, PSAMDevID);
                    break;
                default:
                    break;
            }
            return psamDev;
        } catch (Exception e) {
            // The original trace is printed before it is replaced, as in getICCardDev.
            e.printStackTrace();
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 实例化设备接口PrinterDev
     *
     * @return 返回PrinterDev实例
     * @throws Exception :上级接口调用异常
     */
    public static PrinterDevInf getPrinterDev() throws Exception {
        try {
            PrinterDevInf printerDev = null;
            switch (choseVersion()) {
                case 1:
                    // SystemDevSocketImp is initialized before the printer implementation is
                    // built, the same preload getPINPadDev does.
                    Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp");
                    printerDev = (PrinterDevInf) Class.forName("com.dralero.mid.imp.socketimp.PrinterDevSocketImp").newInstance();
                    break;
                case 2:
                    printerDev = (PrinterDevInf) Class.forName("com.dralero.mid.imp.socketimp.v8.PrinterDevSocketImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return printerDev;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 实例化设备接口RFIDDev
     *
     * @return 返回RFIDDev实例
     * @throws Exception :上级接口调用异常
     */
    public static RFIDDevInf getRFIDDev() throws Exception {
        try {
            RFIDDevInf rfidDev = null;
            switch (choseVersion()) {
                case 1:
                    // The v8 RFIDDevSocketImp built below is independent of the version 1 class
                    // that getMifrareDev preloads.
                    rfidDev = (RFIDDevInf) Class.forName("com.dralero.mid.imp.socketimp.RFIDDevSocketImp").newInstance();
                    break;
                case 2:
                    rfidDev = (RFIDDevInf) Class.forName("com.dralero.mid.imp.socketimp.v8.RFIDDevSocketImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return rfidDev;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 实例化 屏幕触摸监听实例
     *
     * @return 返回ScreenTouchListener实例
     * @throws Exception :上级接口调用异常
     */
    public static ScreenTouchListener getScreenTouchListener() throws Exception {
        try {
            ScreenTouchListener screenTouchListener = null;
            switch (choseVersion()) {
                case 1:
                    // The class names are used exactly as spelled. A mismatch with the real class
                    // name surfaces only as UnsupportInterfaceException.
                    screenTouchListener = (ScreenTouchListener) Class.forName("com.dralero.mid.imp.socketimp.ScreenOnTouchListsnerSocketImp").newInstance();
                    break;
                case 2:
                    screenTouchListener = (ScreenTouchListener) Class.forName("com.dralero.mid.imp.socketimp.v8.ScreenOnTouchListsnerSocketImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return screenTouchListener;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }

    }

    /**
     * 实例化设备接口SerialPort7
     *
     * @return 返回SerialPort7实例
     * @throws Exception :上级接口调用异常
     */
    public static SerialPort7Inf getSerialPort7Inf() throws Exception {
        SerialPort7Inf serialPort7 = null;
        switch (choseVersion()) {
            case 1:
                try {
                    // Only version 1 is supported. Version 2 throws and other versions return
                    // null.
                    serialPort7 = (SerialPort7Inf) Class.forName("com.dralero.mid.imp.socketimp.SerialPoart7Imp").newInstance();
                } catch (Exception e) {
                    throw new UnsupportInterfaceException();
                }
                break;
            case 2:
                throw new Exception("未实现串口7测试");
            default:
                break;
        }
        return serialPort7;
    }

    /**
     * 实例化设备接口SerialPortDev
     *
     * @return 返回SerialPortDev实例
     */
    public static SerialPortInf getSerialPortDev() throws Exception {
        SerialPortInf serialPort = null;
        switch (choseVersion()) {
            case 1:
                try {
                    // Same shape as getSerialPort7Inf. A reflective failure becomes
                    // UnsupportInterfaceException.
                    serialPort = (SerialPortInf) Class.forName("com.dralero.mid.imp.socketimp.SerialPortSocketImp").newInstance();
                } catch (Exception e) {
                    throw new UnsupportInterfaceException();
                }
                break;
            case 2:
                throw new Exception("未实现串口接口");
            default:
                break;
        }
        return serialPort;
    }


    /**
     * 实例化自定义shell模拟器
     *
     * @return 返回ShellMoniter 实例
     * @throws Exception :上级接口调用异常
     */
    public static ShellMoniter getShellMoniter() throws Exception {
        ShellMoniter shellMoniter = null;
        switch (choseVersion()) {
            case 1:
                try {
                    // Builds the same ShellmoniterImp class that getLcdManager only preloads.
                    shellMoniter = (ShellMoniter) Class.forName("com.dralero.mid.imp.socketimp.ShellmoniterImp").newInstance();

                } catch (Exception e) {
                    throw new UnsupportInterfaceException();
                }
                break;
            case 2:
                throw new Exception("未实现shell模拟器");
            default:
                break;
        }
        return shellMoniter;
    }

    /**
     * 实例化设备接口SystemDev
     *
     * @return 返回SystemDev实例
     * @throws Exception :上级接口调用异常
     */
    public static SystemDevInf getSystemDev() throws Exception {
        try {
            SystemDevInf systemDev = null;
            switch (choseVersion()) {
                case 1:
                    // Creates the SystemDevSocketImp that several version 1 getters preload.
                    // Version 2 builds the v8 class with ctx.
                    systemDev = (SystemDevInf) Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp").newInstance();
                    break;
                case 2:
                    systemDev = (SystemDevInf) Class.forName("com.dralero.mid.imp.socketimp.v8.SystemDevSocketImp").getConstructor(Context.class).newInstance(ctx);
                    break;
                default:
                    break;
            }
            return systemDev;
        } catch (Exception e) {
            throw new UnsupportInterfaceException();
        }
    }

    /**
     * 实例化设备接口SystemUtil
     *
     * @return 返回SystemUtil实例
     */
    public static SystemUtilInf getSystemUtil() {
        SystemUtilInf systemUtil = null;
        switch (choseVersion()) {
            case 1:
                try {
                    systemUtil = (SystemUtilInf) Class.forName("com.dralero.mid.imp.socketimp.SystemUtilImp").newInstance();
                } catch (Exception e) {
                    // A failure prints only the replacement exception and returns null, as with
                    // version 2.
                    new UnsupportInterfaceException().printStackTrace();
                }
                break;
            case 2:
                systemUtil = null;
                break;
            default:
                break;
        }
        return systemUtil;
    }

    /**
     * 实例化语音合成工具类
     *
     * @param context 安卓上下文
     * @return 返回TextToSpeech实例，失败时为null
     */
    public static TextToSpeechInf getTextToSppechDev(Context context) {
        TextToSpeechInf textToSpeechImp = null;
        switch (choseVersion()) {
            case 1:
                try {
                    Class<?> impClass = Class.forName("com.dralero.mid.imp.socketimp.TextToSpeachImp");
                    //通过静态方法getInstance(Context)获取实例
                    Method getInstance = impClass.getMethod("getInstance", Context.class);
                    // A null receiver is accepted because getInstance is static. Errors thrown
                    // inside it arrive wrapped in InvocationTargetException, and a missing method
                    // gives NoSuchMethodException. Both are printed and lead to a null result. The
                    // caller's context, not ctx, is passed.
                    textToSpeechImp = (TextToSpeechInf) getInstance.invoke(null, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    new UnsupportInterfaceException().printStackTrace();
                }
                break;
            case 2:

                textToSpeechImp = null;
                break;

            default:
                break;
        }

        return textToSpeechImp;
    }

    /**
     * 实例化UpdateM3接口
     *
     * @return 返回UpdateM3实例
     * @throws Exception :上级接口调用异常
     */
    public static UpdateM3Inf getUpdateM3Inf() throws Exception {
        // Left unassigned at its declaration, so every path has to assign it or leave the method.
        // That is why the default branch sets null explicitly.
        UpdateM3Inf updateM3;
        switch (choseVersion()) {
            case 1:
                try {
                    updateM3 = (UpdateM3Inf) Class.forName("com.dralero.mid.imp.socketimp.UpdateM3Imp").newInstance();
                } catch (Exception e) {
                    throw new UnsupportInterfaceException();
                }
                break;
            case 2:
                throw new Exception("未实现UpdateM3");
            default:
                updateM3 = null;
                break;
        }
        return updateM3;
    }

    /**
     * 实例化UpdateUtil升级接口
     *
     * @return 返回UpdateUtil实例，失败时为null
     */
    public static UpdateUtil getUpdateMid2Util() {
        UpdateUtil updateUtil = null;
        switch (choseVersion()) {
            case 1:
                try {
                    updateUtil = (UpdateUtil) Class.forName("com.dralero.mid.imp.socketimp.UpdateUtilImp").newInstance();
                } catch (Exception e) {
                    new UnsupportInterfaceException().printStackTrace();
                }
                break;
            case 2:
                updateUtil = null;
                break;
            default:
                break;
        }
        return updateUtil;
    }


    /**
     * @param portNo 指定端口
     * @return 实例
     * @throws Exception :上级接口调用异常
     */
    public static UsbSerialPortInf getUsbSerialPort(int portNo) throws Exception {
        UsbSerialPortInf usbSerialPort = null;
        switch (choseVersion()) {
            case 1:
                // Version 1 has no USB serial port and throws. This is the only getter whose
                // version 1 branch builds nothing.
                throw new Exception("未实现usb设备");
            case 2:

                // No try surrounds this call. Reflection failures reach the caller as their own
                // types, such as ClassNotFoundException, NoSuchMethodException or
                // InvocationTargetException, not as UnsupportInterfaceException. portNo is boxed
                // and matched against the int parameter.
                usbSerialPort = (UsbSerialPortInf) Class.forName("com.dralero.mid.imp.socketimp.v8.UsbSerialPortSocketImp").getConstructor(Context.class, int.class).newInstance(ctx, portNo);
                break;
            default:
                break;
        }
        return usbSerialPort;
    }


    /**
     * 实例化设备接口XZF10PINPad
     *
     * @return 返回XZF10PINPad实例
     * @throws Exception :上级接口调用异常
     */
    public static XZF10PINPadInf getXZF10PINPadDev() throws Exception {
        XZF10PINPadInf util = null;
        switch (choseVersion()) {
            case 1:
                try {
                    util = (XZF10PINPadInf) Class.forName("com.dralero.mid.imp.socketimp.XZF10PINPadDevSocketImp").newInstance();
                } catch (Exception e) {

                    // The failure cause is dropped, as in the other version 1 throwing getters.
                    throw new UnsupportInterfaceException();
                }
                break;
            case 2:
                // Version 2 throws a not-implemented message, and unknown versions return null.
                throw new Exception("未实现XZF10密码键盘");
            default:
                break;
        }
        return util;
    }

// </editor-fold>

}
