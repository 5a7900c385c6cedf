// Stand-in for the core mod's com.alvevo.authcore.api.AutoLogs: diagnostics through the caller's logger.
package com.alvevo.authcore.api;

import org.slf4j.Logger;

public final class AutoLogs {
    private AutoLogs() {}

    public static void info(Logger logger, String format, Object... args) { logger.info(format, args); }
}
