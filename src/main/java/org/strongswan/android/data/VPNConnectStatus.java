package org.strongswan.android.data;

/**
 * Carries the outcome of a VPN connection attempt.
 */
public class VPNConnectStatus {

    public VPNConnectStatus(boolean isConnectSuccess){
        this.isConnectSuccess  = isConnectSuccess;
    }

    //是否为连接成功   (true  成功  false 失败)
    public boolean isConnectSuccess;
}
