/*
 * Holds a client name and two flags. The fields default the flags to true, but the only
 * constructor overwrites both from its arguments.
 */
package com.talsara.fluiido.call;

public class ClientProfile {
    public String name;
    public boolean askPermission = true;
    public boolean askLocation = true;

    public ClientProfile(String name, boolean askPermission, boolean askLocation) {
        this.name = name;
        this.askPermission = askPermission;
        this.askLocation = askLocation;
    }

    public String getName() {
        return name;
    }
}
