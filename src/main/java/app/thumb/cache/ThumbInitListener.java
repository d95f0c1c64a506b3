/*
 * Plugin hook that builds the thumbnail lookup at init and registers it in the service registry
 * under THUMB_TAG and in the session's thumbnail listener list. It then refreshes the lookup each
 * time the session starts.
 */
package app.thumb.cache;

import app.core.Session;
import app.core.ServiceKeys;
import app.util.log.Log;

import d.a.Plugin;
import web.server.Context;
import d.a.PluginContext;

// 썸네일 컴퓨터 생성
// 세션 시작 후 썸네일 갱신
public abstract class ThumbInitListener implements Plugin, Session.Listener
{
	@Override
	public void onStart( Session session) {
		// The lookup is fetched from the registry here rather than held in a field, so the refresh
		// is skipped when nothing is registered.
		ThumbnailLookup thumbLookup = (ThumbnailLookup)((Context)session.get(ServiceKeys.SERVICE_REGISTRY)).get( ThumbnailDefaults.THUMB_TAG);
		if (thumbLookup != null) {
			thumbLookup.refresh();
		}
	}

	/**
	 * Subclasses choose the concrete lookup, and the registry they receive is the one it gets
	 * stored in.
	 */
	protected abstract ThumbnailLookup createComputer( Context context);
	
	// 서비스 컨텍스트에 썸네일 컴퓨터 등록
	@Override
	public void onInit( PluginContext event) {

		long start = System.currentTimeMillis();	
		
		Context serviceProvider = event.getRegistry();
		ThumbnailLookup computer = createComputer(serviceProvider);

		// register
		event.getRegistry().put( ThumbnailDefaults.THUMB_TAG, computer);
		
		// add listener for register
		Session session = (Session)serviceProvider.get( ServiceKeys.SESSION);
		session.register(  ThumbnailDefaults.LISTENERS, computer);
		session.addListener( this);

		if (Log.getInstance().isEnabled()) {
			Log.getInstance().log( "thumbnail computer init in : "+ ( System.currentTimeMillis() - start) + " ms", 2);
		}

	}

}
