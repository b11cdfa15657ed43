// Stand-in for the common SDK's log manager: once initialised, keeps the page events XMLogAgent reports.
package com.xm.xmlog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XMLogManager {
    private static final XMLogManager INSTANCE = new XMLogManager();
    private volatile boolean inited;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static XMLogManager getInstance() { return INSTANCE; }

    public void init() { inited = true; }

    void record(String event) { if (inited) events.add(event); }

    public List<String> getEvents() { return new ArrayList<>(events); }
}
