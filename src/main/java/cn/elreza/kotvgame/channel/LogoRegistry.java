/*
 * Looks up drawable resource ids by string key from a static map filled once at class load;
 * getLogoResId returns the mapped id for a known key and -1 for any other key, null included.
 */
package cn.elreza.kotvgame.channel;

import cn.elreza.PokemonEmerald.R;
import cn.elreza.common.log.Logger;

import java.util.HashMap;

public class LogoRegistry {

    private static final Logger log = Logger.getLogger(LogoRegistry.class);

    private static HashMap logoResIds = new HashMap();

    static {
        logoResIds.put("dangbei", R.drawable.logo_dangbei);
        logoResIds.put("shafa", R.drawable.logo_shafa);
        logoResIds.put("7po", R.drawable.logo_qipo);
        logoResIds.put("360TV", R.drawable.logo_360);
    }

    public static int getLogoResId(String key) {
        int ret = -1;
        if (logoResIds.containsKey(key)) {
            ret = (Integer) logoResIds.get(key);
        }
        return ret;
    }
}
