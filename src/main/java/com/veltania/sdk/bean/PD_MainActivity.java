/*
 * Wraps a list of result entries, each with title, showTime, description, url and id strings.
 */
package com.veltania.sdk.bean;

import java.util.List;

public class PD_MainActivity {

	public List<result> result;
	
	

	public class result {
		
		public String title;
		public String showTime;
		public String description;
		public String url;
		public String id;
	}
	
}
