package com.mato.sdk.proxy;

/** Stand-in for the network-acceleration SDK's proxy: there is none, so getAddress() is null. */
public class Proxy {

    public static Address getAddress() {
        return null;
    }

    public interface Address {
        String getHost();

        int getPort();
    }
}
