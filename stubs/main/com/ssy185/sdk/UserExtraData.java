/* Stand-in for the channel SDK's role data: holds what its setters are given. */
package com.ssy185.sdk;

public class UserExtraData {

	private int dataType, serverID, moneyNum;
	private String serverName, roleID, roleName, roleLevel, vip;
	private long roleCreateTime, roleLevelUpTime;

	public void setDataType(int dataType) { this.dataType = dataType; }
	public void setServerID(int serverID) { this.serverID = serverID; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public void setRoleID(String roleID) { this.roleID = roleID; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
	public void setMoneyNum(int moneyNum) { this.moneyNum = moneyNum; }
	public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
	public void setRoleLevelUpTime(long roleLevelUpTime) { this.roleLevelUpTime = roleLevelUpTime; }
	public void setVip(String vip) { this.vip = vip; }

	@Override
	public String toString() {
		return "type " + dataType + ", server " + serverID + " " + serverName + ", role " + roleID
				+ " " + roleName + " level " + roleLevel + " vip " + vip + " money " + moneyNum
				+ " created " + roleCreateTime + " levelled up " + roleLevelUpTime;
	}
}
