// Stand-in for the drama-content SDK's drama record (one drama of the "csj" catalogue, at one episode).
package com.bytedance.sdk.dp;

public class DPDrama {
    public long id;
    public String title;
    public String coverImage;
    public int status;
    public int total;
    public String type;
    public String desc;
    public int index;
    String category;

    DPDrama at(int episode) {
        DPDrama d = new DPDrama();
        d.id = id; d.title = title; d.coverImage = coverImage; d.status = status; d.total = total;
        d.type = type; d.desc = desc; d.category = category; d.index = episode;
        return d;
    }
}
