/*
 * Process-wide store that files single objects under their hash code, so they can be fetched later
 * by that number alone.
 */
package us.renbenix.edit.sdk.core.resource;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ObjectCache {

	private static final ObjectCache instance = new ObjectCache();
	
	// objects are stored under their hashCode
	private Map cache = new HashMap();
	
	private ObjectCache(){}
	
	public static ObjectCache getInstance() {
		return instance;
	}
	
	public Object get(int key){
		// The int is boxed to the same Integer key that put stored.
		return cache.get(key);
	}
	
	public void put(Object v){
		if(v instanceof Collection) {
			throw new IllegalArgumentException("Do not support collection structure!");
		}
		
		if(v instanceof Map) {
			throw new IllegalArgumentException("Do not support map structure!");
		}
		
		// Objects with equal hash codes replace each other, and a null value throws when hashCode
		// is called.
		cache.put(v.hashCode(), v);
	}
	
	public void clear(){
		cache.clear();
	}
}
