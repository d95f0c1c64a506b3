/*
 * When the plugin starts, it builds a file-backed qr-code store for the session. If loading
 * reports success, the store is registered under both the session key and the service registry
 * key.
 */
package app.qrcode.plugin;

import app.core.ServiceKeys;
import app.core.Session;

import app.qrcode.QrCodeKeys;
import app.qrcode.QrCodeLoader;
import app.qrcode.store.FileQrCodeStore;

import web.server.Context;
import d.a.Plugin;
import d.a.PluginContext;

public class QrCodePlugin implements Plugin {
  @Override
	public void onInit(PluginContext context) {
    Session sess = (Session)context.getRegistry().get(ServiceKeys.SESSION);

    QrCodeLoader store = new FileQrCodeStore();
    if(store.load(sess)) {
      sess.put(QrCodeKeys.keyHandle, store);
      ((Context)sess.get(ServiceKeys.SERVICE_REGISTRY)).put(QrCodeKeys.typeKey, store);
    }
  }
}
