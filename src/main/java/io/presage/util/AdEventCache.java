/*
 * Collects ad lifecycle events in a static map keyed by ad unit id, dropping repeats, and sends
 * them as one JSON log request on flush. addEvent appends to the per-unit list, and flush turns
 * the whole map into a device-info object with a "content" array. It posts that object to the
 * "precache_log" URL, then swaps in an empty map. Both methods are synchronized on the class and
 * do nothing unless Settings2 reports enabled.
 */
package io.presage.util;

import okhttp3.Headers;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.presage.download.Settings2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdEventCache {

	/**
	 * Lists are created only in addEvent; reset replaces the whole map rather than clearing it.
	 */
	private static ConcurrentHashMap<String, ArrayList<AdEvent>> eventsByAdUnit = new ConcurrentHashMap<String, ArrayList<AdEvent>>();

	private static void reset(){
		eventsByAdUnit = new ConcurrentHashMap<String, ArrayList<AdEvent>>();
	}
	
	/**
	 * Synchronized so that a buildLogJson run cannot overlap another flush or an addEvent.
	 */
	public static synchronized void flush(){
		// On a JSONException the method returns before reset, so the cached events stay for the
		// next flush.
		if (Settings2.getInstance().isEnabled() && eventsByAdUnit.size() != 0){
			JSONObject logJson; 
			try {
				logJson = buildLogJson();
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			String urlPath = Settings2.getInstance().getClient().getUrl("precache_log");
			Headers headers = Settings2.getInstance().getClient().getClientInfo().getApiHeaders();
			// reset follows this call directly; nothing here checks the request's result before
			// the events are dropped.
			Settings2.getInstance().getClient().sendRequestWithHeaders(urlPath, headers, 1, logJson.toString(), null, null);
			reset();
		}
	}
	
	private static JSONObject buildLogJson() throws JSONException {
		// Events are written into the device-info object under the "content" key.
		JSONObject ret = Settings2.getInstance().getClient().getClientInfo().getDeviceInfo();
		JSONArray content = new JSONArray();
		for (Map.Entry<String, ArrayList<AdEvent>> list : eventsByAdUnit.entrySet()){
			for (AdEvent event : list.getValue()){
				if (event == null) continue;
				JSONObject e = new JSONObject();
				e.put("type", event.type.name());
				if (event.type == EventType.CAN_SHOW)
					e.put("return_canshow", event.canShow);
				if (event.adUnitId != null)
					e.put("ad_unit_id", event.adUnitId);
				// time elapsed since the event was created
				e.put("timestamp", System.currentTimeMillis() - event.timestamp); 
				content.put(e);
			}
		}
		
		ret.put("content", content);
		return ret;
	}

	public static synchronized void addEvent(AdEvent event) {
		if (Settings2.getInstance().isEnabled() && eventsByAdUnit != null && event != null &&
		    event.adUnitId != null){
			// skip an event repeating the previous one, except SHOW
			if (eventsByAdUnit.containsKey(event.adUnitId)){
				ArrayList<AdEvent> events = eventsByAdUnit.get(event.adUnitId);
				if (events == null)
					return;
				// The check is "> 20", so a list can still grow from 20 to 21 entries before later
				// events are dropped.
				if (events.size() > 20) return; // cap the events kept per ad unit
				// The size check short-circuits before get(size - 1). With a previous LOAD, a new
				// LOAD is dropped; a previous CAN_SHOW true followed by CAN_SHOW false is kept;
				// SHOW is always kept while under the cap.
				if (events.size() == 0 ||
						(event.type == EventType.CAN_SHOW && (events.get(events.size() - 1).type != EventType.CAN_SHOW ||
								event.canShow != events.get(events.size() - 1).canShow)) || // a CAN_SHOW is kept only when its result changed
						event.type == EventType.SHOW || event.type != events.get(events.size() - 1).type
					){ 
				events.add(event);
				}
			}
			else {
				// The first event for an ad unit is stored without any repeat check.
				ArrayList<AdEvent> events = new ArrayList<AdEvent>();
				events.add(event);
				eventsByAdUnit.put(event.adUnitId, events);
			}
		}
	}


	public static class AdEvent {
		/**
		 * Creation time in milliseconds, set by both constructors.
		 */
		long timestamp = 0;
		EventType type = null;
		boolean canShow = false;
		String adUnitId;

		public AdEvent(EventType type, String adUnitId) {
			this.timestamp = System.currentTimeMillis();
			this.type = type;
			this.adUnitId = adUnitId;
		}

		// CAN_SHOW event carrying its result
		public AdEvent(boolean canShow, String adUnitId) {
			this.timestamp = System.currentTimeMillis();
			this.type = EventType.CAN_SHOW;
			this.canShow = canShow;
			this.adUnitId = adUnitId;
		}
		
		@Override
		public String toString(){
			return "[" + this.timestamp + "][" + this.type.name() + "][" + this.adUnitId + "]" + this.canShow;
		}
	}

	public enum EventType {
		LOAD, CAN_SHOW, SHOW
	}
}
