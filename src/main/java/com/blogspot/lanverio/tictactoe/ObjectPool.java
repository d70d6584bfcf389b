/*
 * Reuses objects: obtain returns the most recently recycled one or a new one from the factory, and
 * recycle keeps a returned object only while fewer than capacity are stored.
 */
package com.blogspot.lanverio.tictactoe;

import java.util.ArrayList;
import java.util.List;

public class ObjectPool<T> {
	public interface Factory<T>{
		T create();
	}
	private final List<T> items;
	private final Factory<T> factory;
	private final int capacity;
	
	public ObjectPool(Factory<T> factory,int capacity){
		this.factory = factory;
		this.capacity = capacity;
		this.items = new ArrayList<T>(capacity);
	}
	
	public T obtain(){
		T result = null;
		if(items.size() == 0){
			result = factory.create();
		}else{
			result = items.remove(items.size() - 1);
		}	
		return result;
	}
	
	public void recycle(T object){
		if(items.size() < capacity){
			items.add(object);
		}
	}
}
