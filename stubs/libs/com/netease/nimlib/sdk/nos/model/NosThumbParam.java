// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.nos.model;

public class NosThumbParam {
    public enum ThumbType {
        Crop
    }
}
