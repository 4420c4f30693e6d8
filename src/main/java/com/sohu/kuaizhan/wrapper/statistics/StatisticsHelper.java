/*
 * Reports install and daily-activity events for the current site id at application start, using
 * two local files to decide whether each event is new. onApplicationCreate checks the install file
 * first, which holds one site id per line, and then the active file, which holds "siteId millis"
 * records; each check may update its file. Each report enqueues two asynchronous postStatics
 * calls, one keyed by the site id and one to a total trace with a fixed key. A ResultCallback
 * receives their results. An IOException in either check makes it answer true.
 */
package com.sohu.kuaizhan.wrapper.statistics;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.PvApi;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;
import com.sohu.kuaizhan.wrapper.utils.FileUtils;
import com.sohu.kuaizhan.wrapper.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;

public class StatisticsHelper implements AppLifeCycleCallback {
    /**
     * Fixed keys sent to the total trace to tell new installs from activity.
     */
    private static final String STATISTICS_TRACE_KEY_TOTAL_NEW = "new";
    private static final String STATISTICS_TRACE_KEY_TOTAL_ACTIVE = "active";
    private static final String STATISTICS_SITE_ACTIVE_TRACE_ID = "active_android_wrapper";
    private static final String STATISTICS_SITE_NEW_TRACE_ID = "new_android_wrapper";
    private static final String STATISTICS_TOTAL_TRACE_ID = "total_android_wrapper";

    @Override
    public void onApplicationCreate() {
        // With no stored record for this site, both checks return true and both reports are sent.
        if (shouldSendNewInstall()) {
            sendNewInstall();
        }
        if (shouldSendNewPv()) {
            sendNewPv();
        }
    }

    private void sendNewPv() {
        // The site-level active report carries the site id; the total report carries the fixed
        // "active" key.
        ApplicationService applicationService = PvApi.getHttpClient().getService(ApplicationService.class);
        Call<Void> siteNewPvCall = applicationService.postStatics(STATISTICS_SITE_ACTIVE_TRACE_ID,
                KZApplication.getInstance().getSiteId());
        siteNewPvCall.enqueue(new ResultCallback<Void>());
        Call<Void> totalNewPv = applicationService.postStatics(STATISTICS_TOTAL_TRACE_ID,
                STATISTICS_TRACE_KEY_TOTAL_ACTIVE);
        totalNewPv.enqueue(new ResultCallback<Void>());
    }

    private boolean shouldSendNewInstall() {
        boolean shouldSend = true;
        try {
            boolean haveInstalled = false;
            // A site counts as installed if any line equals the current id exactly.
            List<String> installSiteIdList = FileUtils.readLines(FileUtils.getInstallFile(), "utf-8");
            for (String siteId : installSiteIdList) {
                LogUtils.d("installed site:" + siteId);
            }
            for (String siteId : installSiteIdList) {
                if (siteId.equals(KZApplication.getInstance().getSiteId())) {
                    haveInstalled = true;
                }
            }
            // The id is recorded before true is returned, so only the first launch per site
            // reports an install. If reading throws, nothing is appended and true is returned.
            if (!haveInstalled) {
                FileUtils.appendLine(FileUtils.getInstallFile(), "utf-8", KZApplication.getInstance().getSiteId());
            }
            if (haveInstalled) {
                shouldSend = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return shouldSend;
    }

    private boolean shouldSendNewPv() {
        boolean shouldSend = true;
        String siteId = KZApplication.getInstance().getSiteId();
        long now = System.currentTimeMillis();
        try {
            File activeFile = FileUtils.getActiveFile();
            List<String> openList = FileUtils.readLines(activeFile, "utf-8");
            long lastTime = 0;
            String[] record;
            // Takes the timestamp of the first "siteId millis" line for this site. Lines that do
            // not split into exactly two parts are skipped.
            for (String s : openList) {
                record = s.split(" ");
                if (record.length != 2) {
                    continue;
                }
                if (record[0].equals(siteId)) {
                    lastTime = Long.valueOf(record[1]);
                    break;
                }
            }
            // The current launch is written before the comparison, so the next call compares
            // against this time.
            FileUtils.writeLine(activeFile, "utf-8", (siteId + " " + now));

            // No matching record, or a stored 0, counts as first activity and is reported.
            if (lastTime == 0) {
                return true;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.setTimeInMillis(lastTime);
            int lastDay = calendar.get(Calendar.DAY_OF_MONTH);

            // Within 24 hours, activity is reported only when the day of month differs. A last
            // launch at 23:00 and now at 01:00 the next day gives a 2-hour gap and different days,
            // so true. Launches at 09:00 and 17:00 on the same day give false. A gap of 24 hours
            // or more keeps true.
            if (now - lastTime < 24 * 60 * 60 * 1000) {
                shouldSend = nowDay != lastDay;
            }
        } catch (IOException e) {

        }
        return shouldSend;
    }

    private void sendNewInstall() {
        LogUtils.d("statistic new install " + KZApplication.getInstance().getSiteId());
        ApplicationService applicationService = PvApi.getHttpClient().getService(ApplicationService.class);
        // Follows the same pair pattern as sendNewPv, using the new-install trace ids and the
        // "new" total key.
        Call<Void> siteNewInstallCall = applicationService.postStatics(STATISTICS_SITE_NEW_TRACE_ID, KZApplication
                .getInstance().getSiteId());
        siteNewInstallCall.enqueue(new ResultCallback<Void>());
        Call<Void> totalNewInstallCall = applicationService.postStatics(STATISTICS_TOTAL_TRACE_ID,
                STATISTICS_TRACE_KEY_TOTAL_NEW);
        totalNewInstallCall.enqueue(new ResultCallback<Void>());
    }
}
