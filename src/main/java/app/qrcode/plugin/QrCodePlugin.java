package app.qrcode.plugin;

import app.core.ServiceKeys;
import app.core.Session;

import app.qrcode.QrCodeKeys;
import app.qrcode.QrCodeLoader;
import app.qrcode.store.FileQrCodeStore;

import platform.api.Container;
import platform.api.Plugin;
import platform.api.PluginContext;

public class QrCodePlugin implements Plugin {
  @Override
	public void init(PluginContext context) {
    Session sess = (Session)context.getContainer().get(ServiceKeys.sessionKey);

    QrCodeLoader rollers = new FileQrCodeStore();
    // FileQrCodeStore.load always returns true, so the store is always registered in both the
    // session and the container.
    if(rollers.load(sess)) {
      sess.put(QrCodeKeys.keyHandle, rollers);
      ((Container)sess.get(ServiceKeys.containerKey)).put(QrCodeKeys.typeKey, rollers);
    }
  }
}
