// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;
import java.util.Map;

public class AudioAttachment extends FileAttachment {
    private final long duration;

    public AudioAttachment(File file, long duration) {
        super(file);
        this.duration = duration;
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }

    @Override
    protected Map<String, Object> values(boolean send) {
        Map<String, Object> v = super.values(send);
        v.put("dur", duration);
        return v;
    }
}
