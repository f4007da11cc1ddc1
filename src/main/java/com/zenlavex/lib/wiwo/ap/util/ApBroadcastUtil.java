package com.zenlavex.lib.wiwo.ap.util;

import com.zenlavex.lib.wiwo.util.BroadcastUtil;

/**
 * The broadcasts of the AP setup: the same as BroadcastUtil, under the name the ap/ classes use.
 */
public class ApBroadcastUtil extends BroadcastUtil {
}
