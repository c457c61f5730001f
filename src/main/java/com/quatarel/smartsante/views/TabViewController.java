/*
 * Contract for a content panel hosted by an activity: it builds and tears down its views, receives
 * the user, handles the menu key and takes activity results forwarded by the host.
 */
package com.quatarel.smartsante.views;

import android.content.Intent;

import com.quatarel.smartsante.model.pojo.User;

public interface TabViewController {

	public void setView();
	
	public void unsetView();
	
	public void setUser(User user);
	
	public void destroyView();
	
	public void onMenu();
	
	public void onResult(int requestCode, int resultCode, Intent data);
	
}
