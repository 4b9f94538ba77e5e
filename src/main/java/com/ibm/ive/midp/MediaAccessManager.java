package com.ibm.ive.midp;

import java.util.Hashtable;

/**
 * Manager class used to associate an IMediaAccessor accessor with
 * an object.
 */
public class MediaAccessManager 
{
	/**
	 * Created lazily on the first addAccessor; until then every lookup returns null. Hashtable
	 * accepts no null keys or values.
	 */
	private static Hashtable gTable;
	
	public static void addAccessor(Object obj, IMediaAccessor accessor)
	{
		if (gTable == null)
			gTable = new Hashtable();
		gTable.put(obj, accessor);
	}

	public static IMediaAccessor getAccessor(Object obj)
	{
		if (gTable == null)
			return null;
		if (gTable.containsKey(obj))
			return (IMediaAccessor)gTable.get(obj);
		return null;
	}	
}
