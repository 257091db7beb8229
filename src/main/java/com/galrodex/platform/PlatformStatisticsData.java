/*
 * Mutable holder for the role and server details the game reports through
 * PlatformInterface.DealMessage. Every field is kept as a string. Text fields default to "无" and
 * count-like fields default to "0".
 */
package com.galrodex.platform;

public class PlatformStatisticsData {
	public String m_gender 			= "无";
	public String m_areaID			= "0";
	public String m_areaName		= "无";
	public String m_roleID			= "0";	//角色id
	public String m_roleName		= "无";	//角色名字
	public String m_roleLevel		= "0";	//角色等级
	public String m_roleJob			= "无";	//角色职业
	public String m_gameUnionName	= "无";	//游戏工会名字
	
	public String m_gameGoldBalance = "0";	//gold数量
	public String m_fightVal 		= "0";	//战斗力
	public String m_rmbVal 			= "0";	//充值的人民币数量
	public String m_vipLv 			= "0";	//vip等级
	public String m_roleCreateTime 	= "0";
	
	/**
	 * Restores exactly the field initializer values. A new field needs the same default in both
	 * places, or it will keep its old value after a logout or init.
	 */
	public void ClearData() {
		m_gender 		= "无"; 
		m_areaID		= "0";	
		m_areaName		= "无";	
		m_roleID		= "0";	
		m_roleName		= "无";	
		m_roleLevel		= "0";	
		m_roleJob		= "无";	
		m_gameUnionName	= "无";	
		
		m_gameGoldBalance 	= "0";	
		m_fightVal 			= "0";	
		m_rmbVal 			= "0";	
		m_vipLv 			= "0";	
		m_roleCreateTime 	= "0";
	}
}
