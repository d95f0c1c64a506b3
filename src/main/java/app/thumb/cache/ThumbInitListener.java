package app.thumb.cache;

import app.Session;
import app.ServiceKeys;
import app.tools.debug.DebugLog;

import framework.service.ServiceAttachListener;
import framework.service.ServiceContext;
import framework.service.ServiceEvent;

// 썸네일 컴퓨터 생성
// 세션 시작 후 썸네일 갱신
public abstract class ThumbInitListener implements ServiceAttachListener, Session.Listener
{
	@Override
	public void onStart( Session session) {
		// If no lookup was registered under the key, nothing is refreshed.
		ThumbnailLookup thumbLookup = (ThumbnailLookup)((ServiceContext)session.getService(ServiceKeys.CONTEXT)).get( ThumbnailDefaults.THUMB_TAG);
		if (thumbLookup != null) {
			thumbLookup.refresh();
		}
	}

	protected abstract ThumbnailLookup createComputer( ServiceContext context);
	
	// 서비스 컨텍스트에 썸네일 컴퓨터 등록
	@Override
	public void onAttach( ServiceEvent _event) {

		// Used only for the debug timing log.
		long start = System.currentTimeMillis();	
		
		ServiceEvent event = _event;
		ServiceContext serviceProvider = event.getContext();
		ThumbnailLookup computer = createComputer(serviceProvider);

		// register
		event.getContext().put( ThumbnailDefaults.THUMB_TAG, computer);
		
		// add listener for register
		Session session = (Session)serviceProvider.get( ServiceKeys.SESSION);
		// Registering here makes onStart run after the session starts. By then the lookup is
		// already in the context.
		session.register(  ThumbnailDefaults.LISTENERS, computer);
		session.addListener( this);

		if (DebugLog.getInstance().isEnabled()) {
			DebugLog.getInstance().log( "thumbnail computer init in : "+ ( System.currentTimeMillis() - start) + " ms", 2);
		}

	}

}
