/*
 * Holds a single Config for the whole process: a SimpleConfig built once, when the class loads,
 * from five Defaults.create() results and returned unchanged by getInstance.
 */
package client.callbacks;

import common.Defaults;

public abstract class ConfigHolder {

    private static final Config instance=new SimpleConfig(
            Defaults.create(),
            Defaults.create(),
            Defaults.create(),
            Defaults.create(),
            Defaults.create()
        );

    public static final Config getInstance() {
        return instance;
    }
}
