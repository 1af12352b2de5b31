/*
 * Holds integer resource identifier constants, with string resource ids grouped in a nested class.
 */
package app.res;

import cn.jiajixin.nuwa.Hack;

public final class ResIds {
    public ResIds() {
        Class<Hack> hackClass = Hack.class;
    }

    public static final class StringIds {
        public static final int app_name = 2131165307;

        public StringIds() {
            Class<Hack> hackClass = Hack.class;
        }
    }
}
