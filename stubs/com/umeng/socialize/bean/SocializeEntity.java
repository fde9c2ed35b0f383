/* Stand-in for Umeng social's entity type: a parameter type only, carries nothing. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
