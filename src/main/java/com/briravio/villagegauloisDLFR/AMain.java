/*
 * Configures the shared launcher for this app. It names Player as the player activity and takes
 * the base URL, target app, app name and each user message from string resources. It also sets the
 * launcher layout and version view, builds download tasks for the described app and uses the
 * default launcher helper. Update checks are enabled and the build is marked as non-trial; Main
 * supplies the language code.
 */
package com.briravio.villagegauloisDLFR;

import core.app.activity.LauncherHelper;
import core.app.download.listener.DownloadListener;
import core.app.download.task.DownloadTask;
import core.app.launcher.DefaultLauncherHelper;

import com.briravio.android.APlayerLauncherSDK26;
import com.briravio.application.paprika.wifi.WifiAPsManager;

public abstract class AMain extends APlayerLauncherSDK26 {
  @Override
  public Class<?> getPlayerClass() {
    return Player.class;
  } 
	@Override
	public String getBaseUrl() {
		return getString(R.string.baseURL);
	} 
	
	@Override
	public void checkKnownWifi() {
		// The boolean result is discarded; the call matters for its side effect of writing the
		// kwap file when the current network is recognised.
		WifiAPsManager.isKnownWifi(getApplicationContext());
	}

  @Override
  public String getTargetApp() {
    return getString(R.string.targetApp);
  }

  @Override
  public String getAppName(String lang) {
    // The lang argument is ignored, so every language gets the same name.
    return getString(R.string.app_name);
  } 

	@Override
	public int getCannotStartAppMessageId() {
		return R.string.cannotStartApp;
	}

	@Override
	public int getCheckForUpdatesMessageId() {
		return R.string.checkForUpdates;
	}

	@Override
	public int getCannotUpdateMessageId() {
		return R.string.cannotUpdate;
	}

	@Override
	public int getUpdatedMessageId() {
		return R.string.updated;
	}

  @Override
  public int getUpToDateMessageId() {
		return R.string.uptodate;
	}

	@Override
	public int getUpdateInProgressMessageId() {
		return R.string.updateInProgress;
	}

	@Override
	public int getDownloadingMessageId() {
		return R.string.downloading;
	}

	@Override
	public int getNoConnectionForUpdatesMessageId() {
		return R.string.noCxForUpdates;
	}

	@Override
	public int getNoConnectionToDownloadMessageId() {
		return R.string.noCxToDownload;
	}

	@Override
	public int getNoDataForAppMessageId() {
		return R.string.noDataForApp;
	}

	@Override
	public int getTrialMessageId() {
		return R.string.essai;
	} 

  @Override
  public void setLauncherContentView() {
    setContentView(R.layout.fond);
  }

  @Override
  public int getNoDataMessageId() {
    return R.string.noData;
  }

  @Override
  public int getNoDataNoConnectionMessageId() {
    return R.string.noDataNoConnexionMessage;
  }

  @Override
  public int getNoDataNoConnectionTitleId() {
    return R.string.noDataNoConnexionTitle;
  }

  @Override
  public int getNoDataNoConnectionOkId() {
    return R.string.noDataNoConnexionOk;
  }

  @Override
  public int getRoamingMessageId() {
    return R.string.roamingConnexionMessage;
  }

  @Override
  public int getRoamingTitleId() {
    return R.string.roamingConnexionTitle;
  }

  @Override
  public int getRoamingOkId() {
    return R.string.roamingConnexionOk;
  }

  @Override
  public int getRoamingNotOkId() {
    return R.string.roamingConnexionNotOk;
  }

  @Override
  public int getVersionViewId() {
    return R.id.version;
  }

  @Override
  public DownloadTask createDownloadTask(DownloadListener listener, String address) {
    // The target path is the local path with the descriptor name appended directly, with no
    // separator added here; name and version come from the same descriptor.
    return new DownloadTask(getLocalPath()+appDescriptor.name, appDescriptor.version, appDescriptor.name, address, listener);
  }

  @Override
  public LauncherHelper createLauncherHelper()  {
    // The helper receives this launcher as its activity.
    return new DefaultLauncherHelper(this);
  }

  @Override
  public boolean isUpdateCheckEnabled() {
    return true;
  }

  @Override
  public boolean isTrialVersion() {
    return false;
  }
}
