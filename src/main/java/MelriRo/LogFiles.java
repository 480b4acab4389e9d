package MelriRo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log file paths.
 */
public class LogFiles {

    /**
     * Indexed by scheme; slot 0 is never formatted because scheme 0 returns first. YYYY is the
     * week year, paired with ww.
     */
    private static final String[] STAMPS = { null, "yyyyMMdd", "YYYY'W'ww", "yyyyMM" };

    /**
     * The log file path. Without a file the daemon logs to RemotingDaemon.log in the temporary directory.
     * The rotation scheme puts a stamp before the extension: 0 none, 1 daily, 2 weekly, 3 monthly.
     */
    public static String getPath(String logFile, int scheme) {
        String path = DriverUtil.isEmpty(logFile) ? new File(System.getProperty("java.io.tmpdir"), "RemotingDaemon.log").getPath() : logFile;
        // Any scheme outside 1 to 3 means no rotation, so the path is returned unchanged.
        if (scheme < 1 || scheme > 3) {
            return path;
        }
        String ext = DriverUtil.getFileExtension(path);
        String stamp = new SimpleDateFormat(STAMPS[scheme]).format(new Date());
        // The stamp goes before the extension: app.log with scheme 1 gives app_<yyyyMMdd>.log.
        return path.substring(0, path.length() - ext.length()) + "_" + stamp + ext;
    }
}
