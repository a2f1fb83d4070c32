/*
 * Holds point, status, completion and title strings plus a list of Result entries, each a set of
 * public string fields.
 */
package com.veltania.sdk.bean;

import java.util.List;

public class PD_Chengjiu {

	
	public String point;
	public String status;
	public String completion;
	public String title;
	public List<Result> result;
	

	public class Result{
		
		public  String status;
		public  String name;
		public  String maxNum;
		public  String point;
		public  String num;
		public  String description;
		public  String icon;
		
		}
	
	
}
