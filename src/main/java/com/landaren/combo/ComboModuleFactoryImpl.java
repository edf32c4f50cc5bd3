/*
 * Supplies two lookup tables for the combo framework, keyed by short module names such as "login"
 * or "web", whose values are fully qualified class names held as strings. loadComboModules maps
 * each name to a module class, and loadDispatchers maps the same fifteen names to that module's
 * nested Dispatcher class.
 */
package com.landaren.combo;

import com.landaren.combo.base.IComboModuleFactory;

import java.util.HashMap;

public class ComboModuleFactoryImpl implements IComboModuleFactory {
    @Override
    public HashMap loadComboModules() {
        // A fresh map is built on every call, so a caller that edits the returned map does not
        // change what later calls return.
        HashMap module = new HashMap();
	        // Only strings are stored, so nothing here loads or checks these classes; a mistyped
	        // class name is not caught by this method.
	        module.put("apm-crash", "com.landaren.combo.apm.crash.APMCrashPluginModule");
    	module.put("launch", "com.torvinor.framework.LaunchModule");
    	module.put("user_agreement", "com.torvinor.module.ua.UAModule");
    	module.put("web", "com.landaRen.sdk.WebViewModule");
    	module.put("apm-gamelog", "com.landaren.combo.apm.gamelog.APMGameLogModule");
    	module.put("ui", "com.landaren.combo.plugin.ui.ReplaceableUIModule");
    	module.put("report", "com.torvinor.framework.module.report.ReportModule");
    	module.put("share", "com.torvinor.module.share.sora.ShareModule");
    	module.put("push", "com.torvinor.module.push.impl.JPushPush");
    	module.put("apm", "com.landaren.combo.module.apm.AstrolabeModule");
    	module.put("info", "com.torvinor.framework.module.info.InfoModule");
    	module.put("login", "com.landaren.combo.account.AccountModule");
    	module.put("download", "com.torvinor.module.download.DownloadModule");
    	module.put("all", "com.torvinor.framework.DispatchModule");
    	module.put("notice", "com.torvinor.module.notice.NoticeModule");
    	return module;
    }

    @Override
    public HashMap loadDispatchers() {
        // Each value is the module class name from loadComboModules with "$Dispatcher" appended,
        // which is the binary name of a nested class; a module added there needs a matching entry
        // here under the same key.
        HashMap dispatcher = new HashMap();
	        dispatcher.put("notice", "com.torvinor.module.notice.NoticeModule$Dispatcher");
    	dispatcher.put("download", "com.torvinor.module.download.DownloadModule$Dispatcher");
    	dispatcher.put("ui", "com.landaren.combo.plugin.ui.ReplaceableUIModule$Dispatcher");
    	dispatcher.put("apm", "com.landaren.combo.module.apm.AstrolabeModule$Dispatcher");
    	dispatcher.put("report", "com.torvinor.framework.module.report.ReportModule$Dispatcher");
    	dispatcher.put("login", "com.landaren.combo.account.AccountModule$Dispatcher");
    	dispatcher.put("apm-gamelog", "com.landaren.combo.apm.gamelog.APMGameLogModule$Dispatcher");
    	dispatcher.put("share", "com.torvinor.module.share.sora.ShareModule$Dispatcher");
    	dispatcher.put("apm-crash", "com.landaren.combo.apm.crash.APMCrashPluginModule$Dispatcher");
    	dispatcher.put("web", "com.landaRen.sdk.WebViewModule$Dispatcher");
    	dispatcher.put("launch", "com.torvinor.framework.LaunchModule$Dispatcher");
    	dispatcher.put("user_agreement", "com.torvinor.module.ua.UAModule$Dispatcher");
    	dispatcher.put("info", "com.torvinor.framework.module.info.InfoModule$Dispatcher");
    	dispatcher.put("all", "com.torvinor.framework.DispatchModule$Dispatcher");
    	dispatcher.put("push", "com.torvinor.module.push.impl.JPushPush$Dispatcher");
    	return dispatcher;
    }

}
