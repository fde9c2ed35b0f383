/* Stand-in for Umeng social's SSO handler: there is no SSO, the config hands out none. */
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
