package com.quaravex.admin;

/**
 * Holds page state written by AdminItem: nowp is the 1-based pager page, sum_p is the number of
 * picture pages, and path is the current video.
 */
public class AdminHelper {
	private static AdminHelper instance;
	private int position;
	private int nowp;
	private int type;
	private int sum_p;
	private String path; 
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Created on first use. Every caller shares this one instance.
	 */
	public static AdminHelper getInstance(){   
		if(instance==null) {   
			 instance=new AdminHelper();   
		}   
		return instance;   
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return the nowp
	 */
	public int getNowp() {
		return nowp;
	}

	/**
	 * @param nowp the nowp to set
	 */
	public void setNowp(int nowp) {
		this.nowp = nowp;
	}

	/**
	 * @return the sum_p
	 */
	public int getSum_p() {
		return sum_p;
	}

	/**
	 * @param sum_p the sum_p to set
	 */
	public void setSum_p(int sum_p) {
		this.sum_p = sum_p;
	}
	
	
}
