/*
 * Navigates to a page and returns the HTML shown in its place. Params come from the request itself
 * or from the tag's object list, and without params the target is "getHomePage". A TS value with
 * the current time is added unless params turn it off, so "page?x=1" becomes
 * "page?x=1&TS=<millis>".
 */
package app.page;

import app.core.Session;
import app.model.PageRequest;
import app.resources.Component;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.core.view.PageCommand;

import com.briravio.android.APlayer;

import java.util.Date;

public class PageChangeResolver implements ItemFactory {

	/**
	 * When true, requests with params go through goDelayed with params.delay and return
	 * params.content as the page.
	 */
	public boolean delayed;
	
	public PageChangeResolver(boolean delayed) {
		this.delayed = delayed;
	}
	
	@Override
	public Component createComponent(PageRequest request, Tag tag) {
		ObjectList objects = (ObjectList)tag;
		String url = null;
		
		PageCommand.Params params = null;
		if(request instanceof PageCommand.Params) {
			params = (PageCommand.Params)request;
		} else if(tag instanceof ObjectList && !objects.isEmpty()) {
			params = (PageCommand.Params)objects.findInstance(PageCommand.Params.class);
		}
		
		boolean addTs = true;
		
		if(params != null) {
			url = params.url;
			addTs = params.addTimestamp;
		} else {
			url = "getHomePage";
		}
		if(addTs && url != null) {
			boolean hasQuery = url.indexOf('?') != -1;
			url = url + (hasQuery ? '&':'?') + "TS=";
			url = url + new Date().getTime();				
		}
				
		// Without a tag, the player's navigator, which the session's holder also gives, changes the page.
		APlayer.JSPageChanger changer = objects == null ? APlayer.navigator : ((APlayer.PageChangerHolder)((Session)objects.findInstance(Session.class)).get(APlayer.PAGE_CHANGER)).getChanger();
		// The home-page fallback, with no params, goes at once.
		if(delayed && params != null) {
			changer.goDelayed(url, params.delay);
			if(params.content.indexOf("<html") != -1) {
				return new NamedItem(params.content, request);
			}
			else {
				return new NamedItem("<html><head/><body>"+params.content+"</body></html>", request);
			}
		} else {
			// A null url, which comes only from a null params.url, navigates nowhere and returns
			// an empty HTML document.
			if(url != null) {
				changer.go(url);
				return new NamedItem("",request);
			} else {
				return new NamedItem("<html/>",request);
			}
		}
	}	
}
