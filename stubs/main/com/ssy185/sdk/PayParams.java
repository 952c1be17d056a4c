/* Stand-in for the channel SDK's order data: holds what its setters are given. */
package com.ssy185.sdk;

public class PayParams {

	private String serverId, serverName, roleId, roleName, vip;
	private String productId, productName, productDesc, extension;
	private int roleLevel, coinNum, buyNum;
	private float price;

	public void setServerId(String serverId) { this.serverId = serverId; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
	public void setVip(String vip) { this.vip = vip; }
	public void setProductId(String productId) { this.productId = productId; }
	public void setProductName(String productName) { this.productName = productName; }
	public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
	public void setCoinNum(int coinNum) { this.coinNum = coinNum; }
	public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
	public void setPrice(float price) { this.price = price; }
	public void setExtension(String extension) { this.extension = extension; }
	public String getProductId() { return productId; }
	public float getPrice() { return price; }

	@Override
	public String toString() {
		return "product " + productId + " (" + productName + ", " + productDesc + ") x" + buyNum
				+ " at " + price + " for role " + roleId + " " + roleName + " level " + roleLevel
				+ " vip " + vip + " coins " + coinNum + " on server " + serverId + " " + serverName
				+ ", extension " + extension;
	}
}
