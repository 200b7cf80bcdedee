// Stand-in for the AMap SDK (its native renderer and servers can't run here).
package com.amap.api.services.help;

public class Tip {

    private final String name;

    Tip(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
