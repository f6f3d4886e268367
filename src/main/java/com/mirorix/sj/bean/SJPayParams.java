package com.mirorix.sj.bean;

/**
 * 支付参数：游戏填写商品与角色信息，SDK下单后填入orderID与sj_extension
 */
public class SJPayParams {
    private String productId;
    private String productName;
    private String productDesc;
    private float price;
    private String roleId;
    private String roleName;
    private String zoneId;
    private String serverId;
    private String serverName;
    private String extension;
    private String orderID;
    private String sj_extension;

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

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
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

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setSj_extension(String sj_extension) {
        this.sj_extension = sj_extension;
    }

    @Override
    public String toString() {
        return "SJPayParams{productId=" + productId + ", productName=" + productName
                + ", productDesc=" + productDesc + ", price=" + price + ", roleId=" + roleId
                + ", roleName=" + roleName + ", zoneId=" + zoneId + ", serverId=" + serverId
                + ", serverName=" + serverName + ", extension=" + extension
                + ", orderID=" + orderID + ", sj_extension=" + sj_extension + "}";
    }
}
