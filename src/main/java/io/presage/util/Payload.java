/*
 * A named message with an optional parameter map, built only through the static factories. of
 * leaves params null, and only the name is exposed.
 */
package io.presage.util;

import java.util.Map;

public class Payload {
	private String name;
	private Map<String, Object> params;
	
	private Payload(String name, Map<String, Object> params){
		this.name = name;
		this.params = params;
	}

	public static Payload of(String name) {
		return ofWithParams(name, null);
	}


	public static Payload ofWithParams(String name, Map<String, Object> params) {
        return new Payload(name, params);
	}

	public String getName() {
		return this.name;
	}
}
