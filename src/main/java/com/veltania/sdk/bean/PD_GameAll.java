/*
 * Wraps a list of result entries, each carrying appid, name and type strings.
 */
package com.veltania.sdk.bean;

import java.util.List;

public class PD_GameAll {

	
	public List<result> result;

	public class result{
	
		public String appid;
		public String name;
		public String type;
	
	}
	
}
