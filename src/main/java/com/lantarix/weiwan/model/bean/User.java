/*
 * Holds a signed-in user's profile as public strings; every value, counts and flags included, is
 * text and may be null. The no-argument constructor leaves all fields unset, while the
 * two-argument one fills only username and password, which suits building a login request.
 */
package com.lantarix.weiwan.model.bean;

/**
 * 用户登录成功后获取的实体类
 * */
public class User extends BaseBean{

	public String message; //提示信息	
	public String userid; 
	public String username;
	public String invitedCode; //用户注册时使用的邀请码
	public String invitationCode; //用户自己的邀请码
	public String modelid; //模型ID
	public String groupid; //分组编号
	public String icon; //用户头像
	public String email;
	public String mobile;//手机号码
	public String zipCode;//邮编
	public String address;
	public String backupAddress; //备用地址
	public String amount;
	public String point;
	public String nickname;//昵称
	public String vip;//vip等级
	public String overduedate;
	public String regdate;
	public String lastdate;
	public String regip;
	public String lastip;
	public String loginnum;
	public String encrypt;
	public String areaid;
	public String realName;//真实姓名
	public String islock;
	public String siteid;
	public String connectid;
	public String from;
	public String phpssouid ;

	/**
	 * Filled only by the two-argument constructor.
	 */
	public String password;
	/**
	 * Leaves every field null.
	 */
	public User(){
		super();
	}
	/**
	 * Sets only these two fields, so for example new User("a", "b") has a null userid and icon;
	 * BaseBean's no-argument constructor still runs implicitly first.
	 */
	public User(String username,String password){
		this.username = username;
		this.password = password;
		
	}
}
