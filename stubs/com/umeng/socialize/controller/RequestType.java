/* Stand-in for Umeng social's request type. */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
