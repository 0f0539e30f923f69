/*
 * Tracks a page number for paged loading, starting at 1 and returned as a String. Callers step it
 * up or down, set it, or jump it to 2 with setPageStart.
 */
package com.zalveren.live.surface.dao;

public class Page {
	private int page = 1;
	private int contentMutiPages;
	/**
	 * A public flag that starts true and is left to callers to read and clear.
	 */
	public boolean contentFirstPage = true;
	public void addPage(){
		page++;
	}
	public String getCurrentPage(){
		return page+"";
	}
	public void reducePage(){
		page--;
	}
	public void setPage(int num){
		page = num;
	}
	public void setPageStart(){
		page = 2;
	}
	
}
