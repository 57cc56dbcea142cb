/*
 * Holds reservation categories and pickup points, both lists starting empty.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class ReserveCategoryFrom implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public List<ReserveCategoryInfo> category = new ArrayList<>();
	public List<ReserveDQInfo> dq = new ArrayList<>();
	
	public static class ReserveCategoryInfo implements ResponseObject {

		private static final long serialVersionUID = 1L;
		
		/**
		 * parent starts with a fixed non-empty label instead of an empty string.
		 */
		public String parent = "测试";
		public String pl_id = "";
		
		public List<String> son = new ArrayList<>();
		
		/**
		 * Replaces the contents of son in place and keeps the same list object; passing null makes
		 * addAll throw.
		 */
		public void setSon(List<String> son_list) {
			son.clear();
			son.addAll(son_list);
		}
	}
}
