/*
 * Holds one access token string, which stays null until setToken is called.
 */
package com.sellevel.Shift.transports;

public class Token {

	private String access_token;
	
	public String getToken(){
		return access_token;
	}
	
	public void setToken(String token){
		this.access_token = token;
	}
	
}
