/*
 * Describes one advert floor: an id, name, description and template code. It also holds an
 * ExtraInfo with jump type, link, link name and floor background, and the floor's list of AdvV2
 * adverts.
 */
package com.zalvolio.sitech.model.bean.adv_recommend;

import java.io.Serializable;
import java.util.List;

/**
 * One advert floor: its template, title and adverts.
 */
public class AdvBeanV2 implements Serializable {
    private int id;
    private String name;
    private String descriptipon;
    private String templateCode;
    /**
     * This is the only public field and the only one without accessors, so it is read and written
     * directly. It defaults to 0.
     */
    public int gridTag;
    private ExtraInfo extraInfo;
    private List<AdvV2> advs;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getDescriptipon() { return descriptipon; }
    public String getTemplateCode() { return templateCode; }
    public ExtraInfo getExtraInfo() { return extraInfo; }
    public List<AdvV2> getAdvs() { return advs; }

    /**
     * The floor's extra settings are all strings, and the whole object is null when the response
     * leaves it out.
     */
    public static class ExtraInfo implements Serializable {
        private String jumpType;
        private String link;
        private String linkName;
        private String floorBg;

        public String getJumpType() { return jumpType; }
        public String getLink() { return link; }
        public String getLinkName() { return linkName; }
        public String getFloorBg() { return floorBg; }
    }
}
