// Stand-in for the Facebook SDK (sign-in and Graph service, not to be had here): see README.md.
package com.facebook.model;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.json.JSONObject;

public interface GraphObject {

	JSONObject getInnerJSONObject();

	final class Factory {

		// The given interface over the JSON object: getName() reads "name", getId() reads "id";
		// toString, equals and hashCode are the JSON object's.
		public static <T extends GraphObject> T create(final JSONObject json, Class<T> graphObjectClass) {
			return graphObjectClass.cast(Proxy.newProxyInstance(graphObjectClass.getClassLoader(),
					new Class<?>[] { graphObjectClass }, (proxy, method, args) -> {
						String name = method.getName();
						if (name.equals("getInnerJSONObject")) {
							return json;
						}
						if (name.startsWith("get")) {
							// This only lowercases, so getFirstName reads "firstname", unlike the
							// Facebook SDK, which reads "first_name".
							Object value = json.opt(name.substring(3).toLowerCase(Locale.US));
							return value == null ? null : value.toString();
						}
						return method.invoke(json, args);
					}));
		}
	}
}
