package com.tormerix.services;


import org.robolectric.RuntimeEnvironment;

import com.pos.sdk.accessory.IPosAccessoryService;
import com.pos.sdk.card.IPosCardService;
import com.pos.sdk.emvcore.IPosEmvCoreService;
import com.pos.sdk.printer.IPosPrinterService;
import com.pos.sdk.security.IPosSecurityService;
import com.pos.service.TerminalAccessoryService;
import com.pos.service.TerminalCardService;
import com.pos.service.TerminalEmvCoreService;
import com.pos.service.TerminalPrinterService;
import com.pos.service.TerminalSecurityService;

import org.robolectric.shadows.ShadowServiceManager;

/** Registers the terminal's system services (stand-ins) under their names and starts the SDK. */
class PosTerminalRule {
    final TerminalAccessoryService accessory = new TerminalAccessoryService();
    final TerminalCardService card = new TerminalCardService();
    final TerminalSecurityService security = new TerminalSecurityService(card);
    final TerminalEmvCoreService emv = new TerminalEmvCoreService(card);
    final TerminalPrinterService printer = new TerminalPrinterService();
    final ServiceManager sdk;

    PosTerminalRule() throws Exception {
        this(true);
    }

    /** start false: the services are registered as the system has them before the app starts; the app inits the SDK. */
    PosTerminalRule(boolean start) throws Exception {
        // each test is a fresh application: drop the SDK singleton of the previous one
        java.lang.reflect.Field f = ServiceManager.class.getDeclaredField("instence");
        f.setAccessible(true);
        f.set(null, null);
        accessory.versions.put(1, "SP-1.2.7");
        accessory.versions.put(3, "AP-7.1.2");
        accessory.versions.put(5, "2.0.19");
        accessory.versions.put(7, "SN-00001");
        accessory.versions.put(8, "KSN-FFFF0001");
        ShadowServiceManager.addBinderService("com.pos.service.accessory", IPosAccessoryService.class, accessory);
        ShadowServiceManager.addBinderService("com.pos.service.card", IPosCardService.class, card);
        ShadowServiceManager.addBinderService("com.pos.service.security", IPosSecurityService.class, security);
        ShadowServiceManager.addBinderService("com.pos.service.emvcore", IPosEmvCoreService.class, emv);
        ShadowServiceManager.addBinderService("com.pos.service.printer", IPosPrinterService.class, printer);
        sdk = ServiceManager.getInstence();
        if (start) sdk.init(RuntimeEnvironment.getApplication());
    }
}
