package com.blankj.utilcode.util;

/**
 * The project's @BusUtils.Bus methods. AndroidUtilCode's bus plugin writes these registrations into
 * BusUtils.init() at build time; the Maven build has no such plugin, so they are made here, once,
 * through the package-private entry BusUtils keeps for registering without it. Call init() before the
 * first BusUtils.register of a listed class (BusUtils reads a class's tags at its first register).
 * Arguments: tag, class, method, parameter type, parameter name, sticky, thread mode, priority.
 */
public final class BusRegistrar {
    static {
        BusUtils.registerBus4Test("SHOW_CARE", "com.solnevik.healthcare.ui.activity.MainActivity", "showCare",
                "com.solnevik.healthcare.bean.HomeJumpWrapper", "wrapper", false, "MAIN", 0);
        BusUtils.registerBus4Test("WALL_PAPER", "com.solnevik.healthcare.ui.fragment.HomeFragment", "showWallPaper",
                "com.solnevik.healthcare.bean.WallPaperWrapper", "param", false, "POSTING", 0);
    }

    private BusRegistrar() {
    }

    /** Loads this class, which registers the buses above the first time only. */
    public static void init() {
    }
}
