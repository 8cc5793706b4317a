/*
 * Holds one payment's order, product, server and role details as plain strings with getters and
 * setters. Nothing is validated or converted, so each field stays null until it is set.
 */
package com.gartavia.utils;

public class JuHePayInfo {
	private String juHeOrderId;
	private String productId;
	private String productName;
	/**
	 * Kept as text, so any numeric parsing or formatting is left to the code that reads it.
	 */
	private String productPrice;
	private String serverId;
	private String roleId;
	private String roleName;
	private String roleLevel;

	public String getJuHeOrderId() {
		return juHeOrderId;
	}

	public void setJuHeOrderId(String juHeOrderId) {
		this.juHeOrderId = juHeOrderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
}
